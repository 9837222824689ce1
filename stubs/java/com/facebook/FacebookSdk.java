// Stand-in for the Facebook SDK (a sign-in service that cannot be reached here). Nobody is signed
// in: a login ends as cancelled unless a test has called LoginManager.signInForTest. As the SDK
// does, it keeps the signed-in user across starts.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public class FacebookSdk {
    private static final String SAVED_USER = "facebook_stand_in";

    /** Brings back the user signed in at an earlier start, or nobody. */
    public static void sdkInitialize(Context context) {
        SharedPreferences saved = context.getSharedPreferences(SAVED_USER, Context.MODE_PRIVATE);
        String userId = saved.getString("userId", null);
        AccessToken.setCurrentAccessToken(userId == null ? null : new AccessToken(userId));
        Profile.setCurrentProfile(userId == null ? null : new Profile(saved.getString("name", null)));
    }

    /** Signs the user in and keeps them for the next start. */
    public static void keepSignedIn(Context context, String userId, String name) {
        context.getSharedPreferences(SAVED_USER, Context.MODE_PRIVATE).edit()
                .putString("userId", userId).putString("name", name).apply();
        sdkInitialize(context);
    }
}
