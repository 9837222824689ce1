package com.rensara.sdk.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.third.fbv4.Fb;
import com.rensara.sdk.widget.FloatViewWelcome;
import com.rensara.utils.Config;
import com.rensara.utils.EGPreference;
import com.rensara.utils.HttpUtil;
import com.rensara.utils.LogUtils;
import com.rensara.utils.TurAsyncTask;
import com.rensara.utils.UiUtil;
import com.rensara.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The account session: signs in (device, account, Facebook), registers, binds and changes the
 * account on the server, and reports every login result to the callback given to login. Network
 * work runs off the UI thread; results are delivered on the UI thread.
 */
public class LoginMgr {
	private static final String TAG = "EGSDK.LoginMgr";

	public static final int LOGIN_TYPE_ACCOUNT = 0;
	public static final int LOGIN_TYPE_DEVICE = 1;
	public static final int LOGIN_TYPE_FB = 2;

	public static final int CODE_CHGPWD_OK = 1010;
	public static final int CODE_CHGPWD_FAIL = 1011;
	public static final int CODE_CHGPWD_WRONG_PWD = 1012;
	public static final int CODE_SMS_OK = 1020;
	public static final int CODE_SMS_FAIL = 1021;
	public static final int CODE_BIND_FAIL = 1023;
	public static final int CODE_RESET_OK = 1024;
	public static final int CODE_RESET_FAIL = 1025;

	public interface LoginMgrCallback {
		void onCallback(int code, String msg);
	}

	/** The game's hook for phone binding: code 0 bound, else failed. */
	public interface BindPhoneCallback {
		void onBindPhoneResult(int code, String phone);
	}

	/** The game's hook for email binding: code 0 bound, else failed. */
	public interface BindEmailCallback {
		void onBindEmailResult(int code, String email);
	}

	private static LoginMgr mInstance;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final EGSDK.UserInfo mUserInfo = new EGSDK.UserInfo();
	/**
	 * Every entry point replaces it; logins, logout and the screens all report to the latest one.
	 */
	private EGSDK.LoginCallback mLoginCallback;

	/**
	 * destroy drops the instance, so the next call builds a fresh one with no user signed in.
	 */
	public static LoginMgr getInstance() {
		if (mInstance == null) {
			mInstance = new LoginMgr();
		}
		return mInstance;
	}

	private LoginMgr() {
		mUserInfo.clear();
	}

	private Activity getContext() {
		return EGSDKImpl.getInstance().getContext();
	}

	/* ---------------- entry points ---------------- */

	public void login(EGSDK.LoginCallback cb) {
		mLoginCallback = cb;
		Context ctx = getContext();
		// Written by setAutoLogin; 0 when never set.
		boolean auto = EGPreference.readInt(ctx, EGPreference.EG_PREF_LOGIN_DIRECTLY, 0) == 1;
		int type = getLastLoginType();
		AccountMgr.AccountInfo acc = AccountMgr.getInstance().getDefault();
		if (auto && type == LOGIN_TYPE_DEVICE) {
			loginFastDeviceInternal(mAutoLoginCallback);
		} else if (auto && type == LOGIN_TYPE_ACCOUNT && acc != null && acc.md5Pwd != null && acc.md5Pwd.length() > 0) {
			doLogin(acc.name, acc.md5Pwd, mAutoLoginCallback);
		} else if (auto && type == LOGIN_TYPE_FB && Fb.getInstance().mLastUser != null) {
			loginFastFbInternal(mAutoLoginCallback);
		} else {
			showLoginView(cb);
		}
	}

	/** A saved session that no longer signs in falls back to the login screen. */
	private final EGSDK.LoginCallback mAutoLoginCallback = new EGSDK.LoginCallback() {
		@Override
		public void onLoginResult(int code, EGSDK.UserInfo user) {
			if (code == EGSDK.CODE_USER_LOGIN_SUCCESS) {
				notifyLoginDone(code, user);
			} else {
				// Auto login is turned off, so the next start shows the screen instead of
				// retrying.
				setAutoLogin(false);
				// The screen reports to the callback login was given.
				showLoginView(mLoginCallback);
			}
		}
	};

	public void showLoginView(EGSDK.LoginCallback cb) {
		mLoginCallback = cb;
		Activity act = getContext();
		Intent intent = new Intent(act, NewMainLoginActivity.class);
		// Until "nofirst" is saved, the screen gets Action=Loginentry.
		if (!"nofirst".equals(EGPreference.readString(act, EGPreference.EG_SDK_ISFIRST))) {
			intent.putExtra("Action", "Loginentry");
		}
		act.startActivity(intent);
	}

	public void showRegWithUidView(EGSDK.LoginCallback cb, String thirdUid, String type) {
		mLoginCallback = cb;
		GeneralActivity.startBindAccountActivity(getContext(), type, thirdUid);
	}

	public void loginFastDevice(EGSDK.LoginCallback cb) {
		mLoginCallback = cb;
		// Saved before the login runs, so even a failed attempt changes the remembered type.
		setLastLoginType(LOGIN_TYPE_DEVICE);
		loginFastDeviceInternal(mNoUiCallback);
	}

	public void loginFastFb(EGSDK.LoginCallback cb) {
		mLoginCallback = cb;
		setLastLoginType(LOGIN_TYPE_FB);
		loginFastFbInternal(mNoUiCallback);
	}

	private final EGSDK.LoginCallback mNoUiCallback = new EGSDK.LoginCallback() {
		@Override
		public void onLoginResult(int code, EGSDK.UserInfo user) {
			// Auto login follows the outcome: on after success, off after failure or cancel.
			setAutoLogin(code == EGSDK.CODE_USER_LOGIN_SUCCESS);
			onUiLoginDone(code, user);
		}
	};

	/** Signs in a third-party id with no screen and no binding asked; the result goes to cb alone. */
	public void loginFastSilent(final String uid3rd, final String type3rd, final EGSDK.LoginCallback cb) {
		// No account or password: the server binds or signs in the third-party id alone.
		bindThirdParty(null, null, uid3rd, type3rd, new EGSDK.LoginCallback() {
			@Override
			public void onLoginResult(int code, EGSDK.UserInfo user) {
				if (code == EGSDK.CODE_USER_LOGIN_SUCCESS) {
					// Stored as a silent sign-in; mLoginCallback is not told.
					user.silent = true;
					setUser(user);
				}
				// cb may be null; the user is stored regardless.
				if (cb != null) {
					cb.onLoginResult(code, user);
				}
			}
		});
	}

	/**
	 * Clears the user even when no callback is set; the callback hears CODE_USER_LOGOUT with a
	 * null user.
	 */
	public void doLogout() {
		mUserInfo.clear();
		mUserInfo.silent = false;
		if (mLoginCallback != null) {
			mLoginCallback.onLoginResult(EGSDK.CODE_USER_LOGOUT, null);
		}
	}

	public void setAutoLogin(boolean auto) {
		EGPreference.saveInt(getContext(), EGPreference.EG_PREF_LOGIN_DIRECTLY, auto ? 1 : 0);
	}

	public void setLastLoginType(int type) {
		EGPreference.saveInt(getContext(), EGPreference.EG_PREF_LOGIN_TYPE, type);
	}

	public int getLastLoginType() {
		return EGPreference.readInt(getContext(), EGPreference.EG_PREF_LOGIN_TYPE, LOGIN_TYPE_ACCOUNT);
	}

	public EGSDK.UserInfo getUserInfo() {
		return mUserInfo;
	}

	public void destroy() {
		// The stored user goes with the old instance.
		mLoginCallback = null;
		mInstance = null;
	}

	public void showWelcome(int code, EGSDK.UserInfo user) {
		// Needs a success, a user and a current activity.
		if (code == EGSDK.CODE_USER_LOGIN_SUCCESS && user != null && getContext() != null) {
			FloatViewWelcome.showWelcome(getContext(), user);
		}
	}

	/* ---------------- results from the screens ---------------- */

	public void onUiLoginDone(int code, EGSDK.UserInfo user) {
		notifyLoginDone(code, user);
	}

	/** The callback hears EGSDK's codes only: the screens' own codes (1001, 1002, ...) are a failure. */
	public void notifyLoginDone(int code, EGSDK.UserInfo user) {
		// Only a success with a user replaces the stored one.
		if (code == EGSDK.CODE_USER_LOGIN_SUCCESS && user != null) {
			setUser(user);
		}
		if (mLoginCallback != null) {
			// On success the callback gets mUserInfo, the object getUserInfo returns, not user; on
			// failure or cancel it gets user as passed, possibly null.
			mLoginCallback.onLoginResult(code == EGSDK.CODE_USER_LOGIN_SUCCESS || code == EGSDK.CODE_USER_LOGIN_CANCEL
					? code : EGSDK.CODE_USER_LOGIN_FAIL, code == EGSDK.CODE_USER_LOGIN_SUCCESS ? mUserInfo : user);
		}
	}

	private void setUser(EGSDK.UserInfo user) {
		// mUserInfo passed back in needs no copy.
		if (user == mUserInfo) {
			return;
		}
		// Copied field by field, so every holder of mUserInfo sees the new user; a field added to
		// UserInfo must be added here too.
		mUserInfo.account = user.account;
		mUserInfo.uid = user.uid;
		mUserInfo.token = user.token;
		mUserInfo.isnew = user.isnew;
		mUserInfo.phonebound = user.phonebound;
		mUserInfo.emailBound = user.emailBound;
		mUserInfo.code = user.code;
		mUserInfo.silent = user.silent;
		mUserInfo.thirdUid = user.thirdUid;
		mUserInfo.thirdAccountType = user.thirdAccountType;
		mUserInfo.thirdNickName = user.thirdNickName;
	}

	/* ---------------- server calls ---------------- */

	/** Guest login of this device; the device id is the third-party id a later binding uses. */
	public void loginFastDeviceInternal(final EGSDK.LoginCallback cb) {
		// Read on the calling thread, before the work moves to a worker.
		final String deviceId = getDeviceId();
		post(Config.USER_FAST_URL, new Parser() {
			public EGSDK.UserInfo parse(String result) {
				EGSDK.UserInfo info = EGProtocol.parseFastRegister(result);
				// The device id is attached only on success.
				if (info.code == EGSDK.CODE_USER_LOGIN_SUCCESS) {
					info.thirdUid = deviceId;
					info.thirdAccountType = "device";
				}
				return info;
			}
		}, cb, "deviceId", deviceId);
	}

	/** Facebook sign-in, then the Facebook id is bound to a platform uid. */
	public void loginFastFbInternal(final EGSDK.LoginCallback cb) {
		Fb.getInstance().login(new Fb.FbLoginCallback() {
			@Override
			public void onFbLoginResult(int code, Fb.FbUser user) {
				if (code != Fb.CODE_SUCCESS) {
					// Facebook's cancel becomes CODE_USER_LOGIN_CANCEL and any other failure
					// CODE_USER_LOGIN_FAIL, with a null user.
					cb.onLoginResult(code == Fb.CODE_CANCEL ? EGSDK.CODE_USER_LOGIN_CANCEL : EGSDK.CODE_USER_LOGIN_FAIL, null);
					return;
				}
				bindThirdParty(null, null, user.Id, "fb", cb);
			}
		});
	}

	public void doLogin(final String account, String md5Pwd, EGSDK.LoginCallback cb) {
		post(Config.USER_LOGIN_URL, new Parser() {
			public EGSDK.UserInfo parse(String result) {
				return EGProtocol.parseLoginInfo(account, result);
			}
		}, cb, "account", account, "pwd", md5Pwd);
	}

	public void doRegister(final String account, String md5Pwd, EGSDK.LoginCallback cb) {
		post(Config.USER_REG_URL, new Parser() {
			public EGSDK.UserInfo parse(String result) {
				return EGProtocol.parseRegInfo(account, result);
			}
		}, cb, "account", account, "pwd", md5Pwd);
	}

	/** Binds the third-party id to a new account; with keepUserInfoInSDK the signed-in user gets it. */
	public void doRegisterWithUid(final String account, String md5Pwd, String thirdUid, String type,
			final EGSDK.LoginCallback cb, final boolean keepUserInfoInSDK) {
		bindThirdParty(account, md5Pwd, thirdUid, type, new EGSDK.LoginCallback() {
			@Override
			public void onLoginResult(int code, EGSDK.UserInfo user) {
				if (code == EGSDK.CODE_USER_LOGIN_SUCCESS && keepUserInfoInSDK) {
					// Only the account name of the stored user changes; its uid and token stay.
					mUserInfo.account = account;
				}
				cb.onLoginResult(code, user);
			}
		});
	}

	private void bindThirdParty(final String account, String md5Pwd, final String thirdUid, final String type,
			EGSDK.LoginCallback cb) {
		post(Config.USER_REG_WITH_UID, new Parser() {
			public EGSDK.UserInfo parse(String result) {
				// The answer is trimmed before parsing.
				EGSDK.UserInfo info = EGProtocol.parseRegisterWithUid(result.trim());
				if (info.code == EGSDK.CODE_USER_LOGIN_SUCCESS) {
					// Without an account, the name comes from a second blocking request on this
					// worker thread; null when the id is bound to none.
					info.account = account != null ? account : boundAccount(thirdUid, type);
					info.thirdUid = thirdUid;
					info.thirdAccountType = type;
				}
				return info;
			}
		}, cb, "account", account, "pwd", md5Pwd, "thirdUid", thirdUid, "type", type);
	}

	/** isBinding.action answers the name of the account the third-party id is bound to, or nothing. */
	private String boundAccount(String thirdUid, String type) {
		// Blocking; runs only inside parse, off the UI thread.
		String name = HttpUtil.post(Config.USER_URL_IS_BOUND, params("thirdUid", thirdUid, "type", type)).trim();
		return name.length() > 0 ? name : null;
	}

	public void doChgPwd(final String account, String pwd, String newPwd, final EGSDK.LoginCallback cb) {
		request(Config.USER_CHG_URL, new LoginMgrCallback() {
			@Override
			public void onCallback(int error, String msg) {
				// e.g. error 0 gives CODE_CHGPWD_OK, 102 CODE_CHGPWD_WRONG_PWD, 106 or -1
				// CODE_CHGPWD_FAIL; the callback gets the stored user.
				cb.onLoginResult(error == 0 ? CODE_CHGPWD_OK : error == 102 ? CODE_CHGPWD_WRONG_PWD : CODE_CHGPWD_FAIL, mUserInfo);
			}
		}, "account", account, "pwd", Util.md5(pwd + account), "newPwd", Util.md5(newPwd + account));
	}

	public void requestSmsCode(String phone, final LoginMgrCallback cb) {
		// Sent for the signed-in account.
		request(Config.USER_URL_GET_BIND_PHONE_CODE, mapCodes(cb, CODE_SMS_OK, CODE_SMS_FAIL),
				"account", mUserInfo.account, "phone", phone);
	}

	public void requestBind(final Activity activity, final View button, final String phone, String code,
			final BindPhoneCallback cb) {
		// Disabled until the answer comes, so the code can't be sent twice; enabled again on both
		// outcomes.
		button.setEnabled(false);
		request(Config.USER_URL_DO_BIND_PHONE, new LoginMgrCallback() {
			@Override
			public void onCallback(int error, String msg) {
				button.setEnabled(true);
				((TextView) button).setText(activity.getResources().getIdentifier("eg_ucenter_bind_phone", "string",
						activity.getPackageName()));
				if (error == 0) {
					mUserInfo.phonebound = true;
					showBound(activity, "eg_ucenter_bind_phone_already");
				} else {
					// The failure text is followed directly by the server's message.
					UiUtil.showToast(activity, activity.getString(activity.getResources().getIdentifier(
							"eg_ucenter_bind_phone_get_failed", "string", activity.getPackageName())) + msg);
				}
				if (cb != null) {
					cb.onBindPhoneResult(error == 0 ? 0 : CODE_BIND_FAIL, phone);
				}
			}
		}, "account", mUserInfo.account, "phone", phone, "code", code);
	}

	public void requestBindEmail(final Activity activity, final String email, final BindEmailCallback cb) {
		request(Config.USER_URL_DO_BIND_EMAIL, new LoginMgrCallback() {
			@Override
			public void onCallback(int error, String msg) {
				// The caller shows the loading dialog; it is closed here on both outcomes.
				UiUtil.dissmissLoading(activity);
				if (error == 0) {
					mUserInfo.emailBound = true;
					showBound(activity, "eg_ucenter_bind_email_already");
				} else {
					UiUtil.showToast(activity, msg);
				}
				if (cb != null) {
					cb.onBindEmailResult(error == 0 ? 0 : CODE_BIND_FAIL, email);
				}
			}
		}, "account", mUserInfo.account, "email", email);
	}

	/** Tells the user and goes back to the user center, which shows the binding. */
	private void showBound(Activity activity, String textName) {
		UiUtil.showToast(activity, activity.getResources().getIdentifier(textName, "string", activity.getPackageName()));
		// With no user center open, only the toast shows.
		if (Center.getInstance() != null) {
			Center.getInstance().getFragClickListener().onClick("bind", "close");
		}
	}

	public void resetPwd(String acc, String phone, LoginMgrCallback cb) {
		request(Config.USER_URL_RESET_PWD, mapCodes(cb, CODE_RESET_OK, CODE_RESET_FAIL), "account", acc, "phone", phone);
	}

	public void resetPwdMail(String acc, String mail, LoginMgrCallback cb) {
		request(Config.USER_URL_RESET_PWD_EMAIL, mapCodes(cb, CODE_RESET_OK, CODE_RESET_FAIL), "account", acc, "email", mail);
	}

	/**
	 * Server error 0 becomes ok with no message; any other, including -1 for an unreadable answer,
	 * becomes fail with the message.
	 */
	private static LoginMgrCallback mapCodes(final LoginMgrCallback cb, final int ok, final int fail) {
		return new LoginMgrCallback() {
			@Override
			public void onCallback(int error, String msg) {
				cb.onCallback(error == 0 ? ok : fail, error == 0 ? null : msg);
			}
		};
	}

	/* ---------------- transport ---------------- */

	private interface Parser {
		EGSDK.UserInfo parse(String result);
	}

	/**
	 * kvs are key, value pairs; the request and parse run on a parallel worker, cb on the UI
	 * thread.
	 */
	private void post(final String url, final Parser parser, final EGSDK.LoginCallback cb, final String... kvs) {
		TurAsyncTask.runAsyncParallel(new Runnable() {
			public void run() {
				// parse must return a UserInfo; its code is what cb hears.
				final EGSDK.UserInfo info = parser.parse(HttpUtil.post(url, params(kvs)));
				LogUtils.d(TAG, url + " -> code " + info.code);
				mMainHandler.post(new Runnable() {
					public void run() {
						// cb gets the parsed info on success and failure alike.
						cb.onLoginResult(info.code, info);
					}
				});
			}
		});
	}

	/**
	 * The account endpoints without a parser of their own answer {"error":N,"msg":"..."}: 0 done,
	 * 102 wrong password, 106 no such user, other values failed. cb gets N and the message.
	 */
	private void request(final String url, final LoginMgrCallback cb, final String... kvs) {
		TurAsyncTask.runAsyncParallel(new Runnable() {
			public void run() {
				String result = HttpUtil.post(url, params(kvs));
				// Stays -1 when the answer isn't JSON or has no "error" field.
				int error = -1;
				String msg = "";
				try {
					JSONObject obj = new JSONObject(result);
					error = obj.getInt("error");
					msg = obj.optString("msg");
				} catch (Exception e) {
					LogUtils.e(TAG, url + " bad answer: " + result);
				}
				final int code = error;
				final String text = msg;
				mMainHandler.post(new Runnable() {
					public void run() {
						cb.onCallback(code, text);
					}
				});
			}
		});
	}

	/**
	 * appid always comes first.
	 */
	private List<NameValuePair> params(String... kvs) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appid", EGSDKImpl.getInstance().getAppId()));
		// A pair with a null value is dropped and an odd trailing key is ignored, e.g.
		// ("account","bob","pwd",null) sends appid and account only.
		for (int i = 0; i + 1 < kvs.length; i += 2) {
			if (kvs[i + 1] != null) {
				params.add(new BasicNameValuePair(kvs[i], kvs[i + 1]));
			}
		}
		return params;
	}

	private String getDeviceId() {
		String id = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		// With no ANDROID_ID, every such device signs in under this same id.
		return id == null ? "unknown-device" : id;
	}
}
