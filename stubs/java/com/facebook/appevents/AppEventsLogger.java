// Stand-in for the Facebook SDK (a sign-in service that cannot be reached here); see LoginManager.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Context context) {
        // Only logs, unlike the SDK, which reports the launch.
        Log.d("Facebook", "activateApp");
    }

    public static void deactivateApp(Context context) {
        Log.d("Facebook", "deactivateApp");
    }
}
