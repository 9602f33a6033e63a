// Stand-in for the StartApp ad SDK, which is not to be had here: it logs the call and shows no ad.
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppSDK {
    public static void init(Context context, String devId, String appId, boolean returnAds) {
        Log.i(StartAppAd.TAG, "init " + devId + " " + appId);
    }
}
