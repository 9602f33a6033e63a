/*
 * Lets the user browse wallpapers and set one as the device wallpaper, with StartApp ads shown
 * along the way. The activity previews drawables named backg1 to backg32, steps through them in
 * either direction with wrap-around, and applies the shown one on a worker thread. Ads appear as a
 * splash in onCreate, on every even-numbered step, on each wallpaper set, and from a repeating
 * timer that exists only between onResume and onPause. A run counter kept in the activity's
 * private preferences decides on each launch whether a rate prompt appears.
 */
package trum.devwall.entertain.AmazonRainforest;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity
{
    /**
     * Created in onCreate on the main thread, so every runnable posted to it (timer ads, failure
     * toast) runs on the UI thread.
     */
    static Handler handler;
    /**
     * Checked by the timer's posted runnable, so an ad tick already queued when the activity
     * pauses does nothing.
     */
    static boolean isPaused;
    private StartAppAd startAppAd = new StartAppAd(this);
    final int initialCount = 2, timerDelay = 50;
    /**
     * Static copy of this activity, used as the dialog's context and for the package name in the
     * store link.
     */
    static Context activityContext;
    Timer adTimer;
    ImageView backgroundPreview;
    /**
     * One-based index into backg1..backg32; every navigation method keeps it in that range.
     */
    int backgroundIndex = 1, appRunCount;
    String devId = "YOUR_DEVELOPER_ID", appId = "YOUR_APP_ID";
    int rateInterval = 5;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activityContext = this;
        isPaused = false;
        handler = new Handler();

        StartAppSDK.init(this, devId, appId, true);

        StartAppAd.showSplash(this, savedInstanceState);

        setContentView(R.layout.activity_main);

        backgroundPreview = findViewById(R.id.bgpicprev);
        Bitmap backgroundBitmap = BitmapFactory.decodeResource(getResources(), getDrawableId("backg" + backgroundIndex));
        backgroundPreview.setImageBitmap(backgroundBitmap);

        // Reads the stored count before incrementing, so the first launch (count 0) always shows
        // the prompt.
        checkRateDialog();

    }

    @Override
    public void onBackPressed() {
        startAppAd.onBackPressed();
        // Stops the ad timer before the activity finishes so no more ticks are scheduled.
        isPaused = true;adTimer.cancel();
        super.onBackPressed();
    }

    void checkRateDialog() {
        appRunCount = getPreferences(MODE_PRIVATE).getInt("appruncount", 0);
        // With rateInterval 5, stored counts 0, 5, 10... trigger the dialog, meaning launches 1,
        // 6, 11.
        if(appRunCount%rateInterval == 0) showRateDialog();
        appRunCount = incrementRunCount();
    }

    public void dlSomeMore(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Sample Studio"));
        startActivity(intent);
    }

    void showRateDialog() {
        new AlertDialog.Builder(activityContext)
                .setTitle("Rate?")
                .setMessage("Rate?")
                .setNegativeButton("NO Thanks",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Opens this app's own store page by its package name.
                        intent.setData(Uri.parse("market://details?id=" + activityContext.getPackageName()));
                        startActivity(intent);
                    }
                })
                .show();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Each onResume builds a new Timer, so the old one is cancelled here; onStop cancelling
        // again is harmless because Timer.cancel may be called repeatedly.
        isPaused = true;adTimer.cancel();
        startAppAd.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        isPaused = true;adTimer.cancel();
        startAppAd.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        isPaused = false;
        scheduleAdTimer();
        startAppAd.onResume();
    }

    public void tits(final View v) {
        // Decoding and setting the wallpaper run off the UI thread; only the failure toast is
        // posted back through handler.
        new Thread() {
            public void run() {
                WallpaperManager wallpaperManager =
                        WallpaperManager.getInstance(getApplicationContext());

                Bitmap backgroundBitmap = BitmapFactory.decodeResource(getResources(), getDrawableId("backg" + backgroundIndex));

                try {
                    wallpaperManager.setBitmap(backgroundBitmap);
                } catch (IOException e) {
                    handler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Failed to set wallpaper", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }.start();

        // Shown at once, before the worker thread finishes, so it does not confirm success.
        Toast.makeText(getApplicationContext(), "Setting...", Toast.LENGTH_LONG).show();
        refreshAd();
    }

    private int getDrawableId(String name)
    {
        // Resolves a drawable name such as "backg7" to its resource id at runtime; getIdentifier
        // returns 0 when no such drawable exists.
        return getResources().getIdentifier(name, "drawable", getPackageName());
    }

    // Shows an ad every 50 seconds while the activity is not paused
    void scheduleAdTimer() {
        adTimer = new Timer();
        // First tick and every later one fire 50000 ms apart, on the timer's own thread, hence the
        // post to handler.
        adTimer.scheduleAtFixedRate(new TimerTask()
        {
            @Override
            public void run()
            {
                try {
                    handler.post(new Runnable() {
                        public void run() {
                            if(!isPaused) {
                                try {
                                    startAppAd.showAd();
                                    startAppAd.loadAd();
                                }
                                catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });
                } catch (Exception t) {
                }
            }
        }, 50000, 50000);
    }

    void refreshAd() {
        startAppAd.showAd();
        startAppAd.loadAd();
    }

    public void zooit(View v) {
        // Pre-increment then wrap: from 32 the index becomes 33, which resets to 1.
        if(++backgroundIndex > 32) backgroundIndex = 1;
        Bitmap backgroundBitmap = BitmapFactory.decodeResource(getResources(), getDrawableId("backg" + backgroundIndex));
        backgroundPreview.setImageBitmap(backgroundBitmap);
        // Shows an ad on every even index, so on every second step.
        if(backgroundIndex%2 == 0) refreshAd();
    }

    public void peeps(View v) {
        // Pre-decrement then wrap: from 1 the index becomes 0, which resets to 32.
        if(--backgroundIndex < 1) backgroundIndex = 32;
        Bitmap backgroundBitmap = BitmapFactory.decodeResource(getResources(), getDrawableId("backg" + backgroundIndex));
        backgroundPreview.setImageBitmap(backgroundBitmap);
        if(backgroundIndex%2 == 0) refreshAd();
    }

    int incrementRunCount() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        int localCount = prefs.getInt("appruncount", 0);
        final int newValue = localCount + 1;
        // commit writes synchronously, so the new count is stored before the returned value is
        // used.
        prefs.edit().putInt("appruncount", newValue).commit();
        return newValue;
    }
}
