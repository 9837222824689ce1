// Stand-in for the AppsFlyer analytics SDK: it logs what it is given and keeps it for inspection.
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    public static final List<String> calls = new ArrayList<String>();

    private static void record(String call) {
        Log.i("AppsFlyer", call);
        calls.add(call);
    }

    public static void setAppsFlyerKey(String key) { record("setAppsFlyerKey " + key); }

    /**
     * Sends nothing, unlike AppsFlyer, which reports to its servers.
     */
    public static void sendTracking(Context context) { record("sendTracking"); }

    public static void onActivityPause(Activity activity) { record("onActivityPause"); }

    public static void onActivityResume(Activity activity) { record("onActivityResume"); }

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        record("trackEvent " + eventName + " " + eventValues);
    }
}
