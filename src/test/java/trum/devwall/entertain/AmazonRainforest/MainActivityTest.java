/*
 * Drives MainActivity under Robolectric and judges it only by what it leaves behind: the bitmap in
 * backgroundPreview, the latest dialog and toast, the next started intent, the wallpaper manager's
 * stored bitmap, and StartAppAd log lines counted by name. Every test shares controller and
 * activity, which launch replaces after pausing the earlier launch. Setting the wallpaper finishes
 * off the main thread, so those tests poll with short sleeps.
 */
package trum.devwall.entertain.AmazonRainforest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.startapp.android.publish.StartAppAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    // Each launch pauses the one before, and the last is paused after the test, so that no ad timer
    // of one launch posts into another.
    void launch() {
        leave();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void leave() {
        if (controller != null) controller.pause();
    }

    void press(int id) {
        activity.findViewById(id).performClick();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Matches by prefix because init logs its name followed by its ids; the names used here never
     * prefix one another, so counts do not mix.
     */
    static long calls(String name) {
        return ShadowLog.getLogsForTag(StartAppAd.TAG).stream().filter(l -> l.msg.startsWith(name)).count();
    }

    /**
     * Consumes the intent, so a second call returns the next started one or null.
     */
    String opened() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getAction() + " " + intent.getDataString();
    }

    /**
     * Looks the drawable up by the name backg plus n, so n must name an existing resource; sameAs
     * then compares pixels, not identity.
     */
    Bitmap background(int n) {
        return BitmapFactory.decodeResource(activity.getResources(),
                activity.getResources().getIdentifier("backg" + n, "drawable", activity.getPackageName()));
    }

    void assertShows(int n) {
        Bitmap shown = ((BitmapDrawable) activity.backgroundPreview.getDrawable()).getBitmap();
        assertTrue("backg" + n, shown.sameAs(background(n)));
    }

    /**
     * java.util.Timer throws IllegalStateException when scheduling on a cancelled timer, so a
     * successful schedule fails the test.
     */
    static void assertCancelled(Timer timer) {
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
    }

    @Test
    public void launchShowsFirstBackgroundAndStartsAds() {
        launch();
        assertShows(1);
        assertEquals(1, calls("init"));
        assertEquals(1, calls("showSplash"));
    }

    @Test
    public void ratePromptShowsOnFirstAndEveryFifthLaunch() {
        AlertDialog last = null;
        String shown = "";
        for (int i = 0; i < 6; i++) {
            launch();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // A prompt counts only if it is a new dialog that is showing; a stale dialog from an
            // earlier launch reads as n.
            shown += dialog != last && dialog.isShowing() ? "Y" : "n";
            if (i == 0) {
                // The negative button must dismiss the prompt without starting any activity.
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
                idle();
                assertFalse(dialog.isShowing());
                assertNull(opened());
            }
            last = dialog;
        }
        // Y at the first and sixth of six launches.
        assertEquals("YnnnnY", shown);
        last.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Intent.ACTION_VIEW + " market://details?id=trum.devwall.entertain.AmazonRainforest", opened());
    }

    @Test
    public void nextStepsForwardWrapsAndAsksForAdsOnEvenIndices() {
        launch();
        press(R.id.next);
        assertShows(2);
        assertEquals(1, calls("showAd"));
        press(R.id.next);
        assertShows(3);
        assertEquals(1, calls("showAd"));
        // Twenty-nine more presses bring the total to 31 and the shown image to backg32; the next
        // press wraps to backg1.
        for (int i = 3; i < 32; i++) press(R.id.next);
        assertShows(32);
        press(R.id.next);
        assertShows(1);
        // Thirty-two presses in all log loadAd on every other step, giving 16.
        assertEquals(16, calls("loadAd"));
    }

    @Test
    public void previousStepsBackAndWrapsFromFirst() {
        launch();
        press(R.id.previous);
        assertShows(32);
        press(R.id.previous);
        assertShows(31);
    }

    @Test
    public void setAsWallpaperSetsShownBackground() throws Exception {
        launch();
        press(R.id.previous);
        press(R.id.set_wallpaper);
        assertEquals("Setting...", ShadowToast.getTextOfLatestToast());
        // Counts every showAd since launch, across both presses.
        assertEquals(2, calls("showAd"));
        WallpaperManager manager = WallpaperManager.getInstance(activity);
        // Waits at most 100 rounds of 50 ms, about five seconds, for the system bitmap to appear.
        for (int i = 0; i < 100 && shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM) == null; i++) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM).sameAs(background(32)));
    }

    /**
     * Makes every setBitmap call throw, so the activity takes its failure path.
     */
    @Implements(WallpaperManager.class)
    public static class FailingWallpaperManager extends ShadowWallpaperManager {
        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect visibleCrop, boolean allowBackup) throws IOException {
            throw new IOException("No space left on device");
        }
    }

    @Test
    @Config(shadows = FailingWallpaperManager.class)
    public void setAsWallpaperTellsWhenItFails() throws Exception {
        launch();
        press(R.id.set_wallpaper);
        // The failure toast is second, after Setting..., and is posted to the main looper, so each
        // round idles it before checking the count again.
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() < 2; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("Failed to set wallpaper", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreAppsOpensDeveloperPage() {
        launch();
        press(R.id.more_apps);
        assertEquals(Intent.ACTION_VIEW + " https://play.google.com/store/apps/developer?id=Sample Studio", opened());
    }

    // Waits out the app's 50 s ad period once, in real time.
    @Test
    public void oneAdTimerRunsOnlyWhileResumed() throws Exception {
        launch();
        Timer first = activity.adTimer;
        // Pausing must cancel the timer from this launch; resume then starts a new one.
        controller.pause();
        assertCancelled(first);
        controller.resume();
        // Half a second past the 50 s period lets exactly one tick fire; idle runs what it posted
        // to the main thread.
        Thread.sleep(50500);
        idle();
        assertEquals(1, calls("showAd"));
        assertEquals(1, calls("loadAd"));
        // Back must cancel the current timer, pass the press to the ad object once and finish the
        // activity.
        activity.onBackPressed();
        assertCancelled(activity.adTimer);
        assertEquals(1, calls("onBackPressed"));
        assertTrue(activity.isFinishing());
    }
}
