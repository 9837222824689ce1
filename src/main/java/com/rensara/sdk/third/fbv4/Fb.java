package com.rensara.sdk.third.fbv4;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.rensara.utils.LogUtils;

import java.util.Arrays;

/**
 * Facebook sign-in for the SDK's login screens.
 */
public class Fb {
	private static final String TAG = "EGSDK.Fb";
	private static Fb mInstance;

	public static final int CODE_SUCCESS = 0;
	public static final int CODE_CANCEL = 1;
	public static final int CODE_FAIL = 2;

	public static class FbUser {
		public String Id;
		public String Name;
	}

	public interface FbLoginCallback {
		void onFbLoginResult(int code, FbUser user);
	}

	public FbUser mLastUser;
	private Activity mActivity;
	private CallbackManager mCallbackManager;
	private FbLoginCallback mPendingCallback;

	public static Fb getInstance() {
		if (mInstance == null) {
			mInstance = new Fb();
		}
		return mInstance;
	}

	/**
	 * Call before login: it sets the activity login uses and registers the one callback every
	 * login result goes through.
	 */
	public void init(Activity activity) {
		mActivity = activity;
		// Must come before AccessToken and CallbackManager are used.
		FacebookSdk.sdkInitialize(activity.getApplicationContext());
		// the SDK keeps the signed-in user across starts
		AccessToken current = AccessToken.getCurrentAccessToken();
		if (current != null) {
			// The name comes from the current Profile, which may not be loaded yet; it is then
			// null.
			mLastUser = userOf(current);
		}
		mCallbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				mLastUser = userOf(result.getAccessToken());
				finishLogin(CODE_SUCCESS, mLastUser);
			}

			@Override
			public void onCancel() {
				finishLogin(CODE_CANCEL, null);
			}

			@Override
			public void onError(FacebookException error) {
				LogUtils.e(TAG, "login error: " + error);
				finishLogin(CODE_FAIL, null);
			}
		});
	}

	private static FbUser userOf(AccessToken token) {
		Profile profile = Profile.getCurrentProfile();
		FbUser user = new FbUser();
		user.Id = token.getUserId();
		// The id always comes from the token; the name is null while no Profile is loaded.
		user.Name = profile == null ? null : profile.getName();
		return user;
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	public void login(FbLoginCallback callback) {
		// Only the latest callback is kept; an earlier pending one never hears its result.
		mPendingCallback = callback;
		// Uses the activity from init or setActivity; the answer arrives through onActivityResult.
		LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile"));
	}

	private void finishLogin(int code, FbUser user) {
		// Taken and cleared before the call, so each login is answered once.
		FbLoginCallback callback = mPendingCallback;
		mPendingCallback = null;
		if (callback != null) {
			callback.onFbLoginResult(code, user);
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		// Replaces mLastUser only when an id was saved.
		if (savedInstanceState != null && savedInstanceState.getString("eg_fb_id") != null) {
			mLastUser = new FbUser();
			mLastUser.Id = savedInstanceState.getString("eg_fb_id");
			mLastUser.Name = savedInstanceState.getString("eg_fb_name");
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		if (mLastUser != null) {
			outState.putString("eg_fb_id", mLastUser.Id);
			outState.putString("eg_fb_name", mLastUser.Name);
		}
	}

	/**
	 * Must be forwarded from the activity's onActivityResult, or the login callbacks are never
	 * called.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mCallbackManager != null) {
			mCallbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onResume() {
		if (mActivity != null) {
			AppEventsLogger.activateApp(mActivity);
		}
	}

	public void onPause() {
		if (mActivity != null) {
			AppEventsLogger.deactivateApp(mActivity);
		}
	}

	public void onDestroy() {
		// A login still open afterwards reports to no one.
		mPendingCallback = null;
	}
}
