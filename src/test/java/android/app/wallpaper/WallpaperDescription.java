// Empty on purpose: Robolectric 4.18.1's wallpaper shadow names this Android 16 class, which SDK 35
// lacks; without it WallpaperManager cannot initialise under the test host.
package android.app.wallpaper;

public class WallpaperDescription {
}
