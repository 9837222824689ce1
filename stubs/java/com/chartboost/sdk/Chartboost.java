// Stand-in for the Chartboost ads SDK: it logs the calls it gets and never shows an interstitial.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Chartboost {
    public static final List<String> calls = new ArrayList<String>();

    private static void record(String call) {
        Log.i("Chartboost", call);
        calls.add(call);
    }

    /**
     * Starts no session and loads no ads, unlike Chartboost.
     */
    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        record("startWithAppId " + appId);
    }

    public static void setDelegate(ChartboostDelegate delegate) {
        record("setDelegate");
    }

    public static void onCreate(Activity activity) { record("onCreate"); }

    public static void onStart(Activity activity) { record("onStart"); }

    public static void onResume(Activity activity) { record("onResume"); }

    public static void onPause(Activity activity) { record("onPause"); }

    public static void onStop(Activity activity) { record("onStop"); }

    public static void onDestroy(Activity activity) { record("onDestroy"); }

    /** No interstitial is ever on screen, so Back is never taken here. */
    public static boolean onBackPressed() {
        record("onBackPressed");
        return false;
    }
}
