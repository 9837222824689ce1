// Stand-in for the Facebook SDK (a sign-in service that cannot be reached here). Nobody is signed
// in: a login ends as cancelled unless a test has called LoginManager.signInForTest. As the SDK
// does, it keeps the signed-in user across starts.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager {
    private static LoginManager sInstance;
    private static String sTestUserId;
    private static String sTestUserName;
    private FacebookCallback<LoginResult> mCallback;

    public static LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    /** For tests only: the next login succeeds as this Facebook user. */
    public static void signInForTest(String userId, String name) {
        sTestUserId = userId;
        sTestUserName = name;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // callbackManager is ignored. Unlike the SDK, results come from logInWithReadPermissions
        // itself, not through onActivityResult.
        mCallback = callback;
    }

    public void logInWithReadPermissions(final Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (mCallback == null) {
                    return;
                }
                if (sTestUserId == null) {
                    mCallback.onCancel();
                    return;
                }
                FacebookSdk.keepSignedIn(activity, sTestUserId, sTestUserName);
                mCallback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
            }
        });
    }
}
