/*
 * Holds the account SDK's state behind EGSDK: the host activity, app id and key, channel id,
 * orientation, role info and the game's login callback. init sets these, starts the Fb helper and
 * builds mLoginCallbackHook, which the LoginMgr login and view calls here receive in place of the
 * game's callback, loginFastSilent excepted. Activity lifecycle events are passed on to Fb.
 * destroy tears down the welcome view, LoginMgr and Fb and drops the singleton, so the next
 * getInstance starts without a callback or role info, while the static app id and key remain.
 */
package com.rensara.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rensara.sdk.third.fbv4.Fb;
import com.rensara.sdk.user.Center;
import com.rensara.sdk.user.LoginMgr;
import com.rensara.sdk.widget.FloatViewWelcome;
import com.rensara.utils.Config;
import com.rensara.utils.LogUtils;
import com.rensara.utils.UiUtil;
import com.rensara.utils.Util;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class EGSDKImpl {
	private static final String TAG = "EGSDKImpl";
	private static String APPID = null;
	private static String APPKEY = null;
	public String CHANNEL_ID;
	private static EGSDKImpl mInstance;
	private Activity mActivity;
	private int mOrientation = EGSDK.ORIENTATION_PORTRAIT;
	
	
	
	private static final int RC_SIGN_IN = 9001;
	public boolean mAutoLogin = true;
	/**
	 * The game's callback; in this class it is only called from mLoginCallbackHook.
	 */
	private EGSDK.EGSDKCallback mLoginCallback;
	private boolean mIsDbgLogEnabled = true;
    private EGSDK.LoginCallback mLoginCallbackHook;
    private Map<String, String> mRoleInfo = new HashMap<String, String>();
	
	public static EGSDKImpl getInstance(){
		if(mInstance == null){
			mInstance = new EGSDKImpl();
		}
		return mInstance;
	}
	
	public void init(Activity activity, String appId, String channelId, String clientAppKey){
		APPID = appId;
		APPKEY = clientAppKey;
		mActivity = activity;
		CHANNEL_ID = channelId;
		// A host containing "test" only adds a toast; nothing else changes.
		if(Config.EG_HOST.contains("test")){//test in test mode
			UiUtil.showToast(activity, "EGSDK in test env");
		}
		Fb.getInstance().init(mActivity);
		
		// Must exist before login, showLoginView or the fast logins run, since they pass it to
		// LoginMgr.
		mLoginCallbackHook = new EGSDK.LoginCallback(){
			@Override
			public void onLoginResult(int code, EGSDK.UserInfo user) {
				// With no game callback set, results are dropped and no welcome view shows. For fb
				// users the nickname comes from the last Fb user, or stays null if there is none.
				if(mLoginCallback != null){
					if(user != null && user.thirdAccountType != null && user.thirdAccountType.contentEquals("fb")){
						user.thirdNickName = Fb.getInstance().mLastUser == null ? null : Fb.getInstance().mLastUser.Name;
					}
					LoginMgr.getInstance().showWelcome(code, user);
					mLoginCallback.onLoginResult(code, user);
				}
			}};
	}
	
	
	public void setActivity(Activity activity){
		mActivity = activity;
		Fb.getInstance().setActivity(activity);
	}
	
	
	public void onCreate(Bundle savedInstanceState){
		Fb.getInstance().onCreate(savedInstanceState);
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		Fb.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	public void onSaveInstanceState(Bundle outState) {	
		Fb.getInstance().onSaveInstanceState(outState);
	}
	public void onPause(){
		Fb.getInstance().onPause();
		
	}
	public void resumeIcon(){
		LogUtils.d(TAG, "Float icon hided for EG. Open float by openUCenter()");
	}
	
    public void onResume(){
    	Fb.getInstance().onResume();
    }
    
    public void destroy(){
    	FloatViewWelcome.exit();
    	LoginMgr.getInstance().destroy();
    	mInstance = null;
    	// Fb keeps its own singleton, so its teardown still works after mInstance is cleared.
    	Fb.getInstance().onDestroy();
    }

    public void setOrientation(int orientation){
    	mOrientation = orientation;
    }
    
    public int getOrientation(){
    	return mOrientation;
    }
    
    public void setLoginCallback(EGSDK.LoginCallback loginCallback){
    	mLoginCallback = loginCallback;
    }
    
    public void login(){
    	LoginMgr.getInstance().login(mLoginCallbackHook);	
    }
    
    public void loginFastDevice(){
    	LoginMgr.getInstance().loginFastDevice(mLoginCallbackHook);
    }
    public void loginFastFb(){
    	LoginMgr.getInstance().loginFastFb(mLoginCallbackHook);
    }
    public void loginFastSilent(String uid3rd, String accountType3rd, EGSDK.LoginCallback loginCallback){
    	LoginMgr.getInstance().loginFastSilent(uid3rd, accountType3rd, loginCallback);
    }
    

    public void switchAccount(){
    	logOut();
    	login();
    }
    public void showLoginView(){
    	LoginMgr.getInstance().showLoginView(mLoginCallbackHook);
    }
    
    public void showRegWithUidView(String thirdUid, String thirdAccountType){
    	LoginMgr.getInstance().showRegWithUidView(mLoginCallbackHook, thirdUid, thirdAccountType);
    }
    
    public boolean isLogined(){
    	EGSDK.UserInfo userInfo = LoginMgr.getInstance().getUserInfo();
    	return (userInfo != null && userInfo.uid != null);
    }
    
    public boolean needBind(){
    	EGSDK.UserInfo userInfo = LoginMgr.getInstance().getUserInfo();
    	return (userInfo != null && userInfo.needBind());
    }
    
    /**
     * Merges into the stored map: existing keys are overwritten, others are kept, and nothing is
     * removed.
     */
    public void updateRoleInfo(Map<String, String> info){
    	for(String key : info.keySet()){
    		mRoleInfo.put(key, info.get(key));
    	}
    }
    public Map<String, String> getRoleInfo(){
    	return mRoleInfo;
    }
    public void logOut(){
    	LoginMgr.getInstance().doLogout();
    	LoginMgr.getInstance().setAutoLogin(false);
    }
    public EGSDK.UserInfo getUserInfo(){
    	return LoginMgr.getInstance().getUserInfo();
    }
    
	public Activity getContext(){
		return mActivity;
	}
	
	public String getAppId(){
		return APPID;
	}
	
	/**
	 * For a logged-in user with no account name, the bind view opens with the stored third-party
	 * uid and type instead of the Center screen.
	 */
	public void floatOpenItemUCenter(){
		if(!isLogined()){
			UiUtil.showToast(mActivity, "Not logined yet");
		}else if(needBind()){
			EGSDK.UserInfo user = LoginMgr.getInstance().getUserInfo();
			showRegWithUidView(user.thirdUid, user.thirdAccountType);
		}else{
			Intent intent = new Intent(mActivity, Center.class);
			mActivity.startActivity(intent);
		}
	}

	/**
	 * Sorts params by name in place, reordering the caller's list, then joins name=value pairs and
	 * signs the values concatenated in that order plus APPKEY with md5. For b=2 and a=1 it returns
	 * "?a=1&b=2&sign=" plus md5 of "12" followed by the key; an empty list gives "?sign=" plus md5
	 * of the key alone.
	 */
	private String toUrlParams(List<NameValuePair> params){
		String urlParams = "?";
		Collections.sort(params, new Comparator<NameValuePair>() {
			@Override
			public int compare(NameValuePair v1, NameValuePair v2) {
				return v1.getName().compareTo(v2.getName());
			}
		});
		String toSign = "";
		
		int i = 0;
		for(NameValuePair p : params){
			toSign += p.getValue();
			if(i > 0){
				urlParams += "&";
			}
			urlParams += p.getName() + "=" + p.getValue();
			i++;
		}
		toSign += (APPKEY == null ? "" : APPKEY);
		// The separator before sign is added only when at least one pair came first.
		if(i > 0){urlParams += "&";}
		urlParams += "sign=" + Util.md5(toSign);
		return urlParams;
	}

	public void setDbgLogEnabled(boolean enable){
		mIsDbgLogEnabled = enable;
	}
}
