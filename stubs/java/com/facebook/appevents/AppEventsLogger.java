// Stand-in for the Facebook SDK (a sign-in service that cannot be reached here). Nobody is signed
// in: a login ends as cancelled unless a test has called LoginManager.signInForTest. As the SDK
// does, it keeps the signed-in user across starts.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Context context) {
        Log.d("Facebook", "activateApp");
    }

    public static void deactivateApp(Context context) {
        Log.d("Facebook", "deactivateApp");
    }
}
