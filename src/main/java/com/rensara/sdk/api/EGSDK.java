/*
 * Exposes the game-facing account SDK as a lazily created singleton whose methods mostly forward
 * to EGSDKImpl, with event, pay and role reporting and remote config going to EGAppImpl and openCs
 * going to FbMgr. init must come first: it hands the activity, app id, channel id and key to both
 * implementations. The host activity's lifecycle calls are relayed through the EGSDKLifeCycle
 * methods. Login results reach the game through the callback given to setLoginCallback, except for
 * loginFastSilent, which takes its own callback; UserInfo carries the resulting account state.
 */
package com.rensara.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rensara.egapp.EGAppImpl;
import com.rensara.egapp.fb.FbMgr;
import com.rensara.sdk.user.LoginMgr;
import com.rensara.sdk.user.center.BindEmailFragment;
import com.rensara.sdk.user.center.BindPhoneFragment;
import com.rensara.utils.Cfg;
import com.rensara.utils.LogUtils;
import com.rensara.utils.UiUtil;

import java.util.Map;

public class EGSDK implements EGSDKLifeCycle{
	public interface EGSDKCallback{
		void onLoginResult(int code, UserInfo user);
	};
	/**
	 * Only this subtype can be registered with setLoginCallback.
	 */
	public interface LoginCallback extends EGSDKCallback{
		void onLoginResult(int code, UserInfo user);
	};
	private static final String TAG = "EGSDK";
	public final static int CODE_USER_LOGIN_SUCCESS = 0;
	public final static int CODE_USER_LOGIN_CANCEL = 1;
	public final static int CODE_USER_LOGIN_FAIL = 2;
	public final static int CODE_USER_LOGOUT = 3;

	public final static int ORIENTATION_PORTRAIT = 0;
	public final static int ORIENTATION_LANDSCAPE = 1;
	
	
	private static EGSDK mEGSDK;
	
	/**
	 * Holds one login result: uid and code decide whether a user counts as logged in, and the
	 * third* fields describe the external account type and id used.
	 */
	public static class UserInfo{
		public boolean isnew = false;
		public boolean phonebound = false;
		public boolean emailBound = false;
		/**
		 * Starts as a failure, so a fresh UserInfo reports not logged in.
		 */
		public int code = CODE_USER_LOGIN_FAIL;
		public String account; //account *
		public String uid; //userId *
		public String token;
		/**
		 * When true, needBind stays false even for a login with no account name.
		 */
		public boolean silent = false;
		
		public String thirdUid = null;
		public String thirdAccountType = null; // fb, google etc
		public String thirdNickName = null; // fb, google etc
		/**
		 * Resets to the logged-out state; silent and thirdNickName keep their current values.
		 */
		public void clear(){
			account = null;
			uid = null;
			token = null;
			isnew = false;
			phonebound = false;
			emailBound = false;
			code = CODE_USER_LOGIN_FAIL;
			thirdAccountType = null;
			thirdUid = null;
		}
		public boolean isLogined(){
			return uid != null && code == CODE_USER_LOGIN_SUCCESS;
		}
		/**
		 * True only for a logged-in user with no account name who was not logged in silently; for
		 * example uid "42", code 0, account "" and silent false gives true.
		 */
		public boolean needBind(){
			return (isLogined() && (account == null || account.length() <= 0) && !silent);
		}
	}
	
	public void setBindPhoneCallback(LoginMgr.BindPhoneCallback phoneCallback){
		BindPhoneFragment.setBindPhoneCallback(phoneCallback);
	}
	public void setBindEmailCallback(LoginMgr.BindEmailCallback emailCallback){
		BindEmailFragment.setBindEmailCallback(emailCallback);
	}
	
	public static EGSDK getInstance(){
		if(mEGSDK == null){
			mEGSDK = new EGSDK();
		}
		return mEGSDK;
	}

	/**SDK需要和Activity绑定*/
	public void init(Activity activity, String appId, String clientAppKey, String channelId){
		LogUtils.d(TAG, "SDK Channel ID:" + channelId);
		// Both checks only warn with a toast and init goes on with the given value; a value
		// containing "REP_" is non-empty, so at most one toast shows.
		if(channelId == null || channelId.length() <= 0){
			UiUtil.showToast(activity, "WARNING: CHANNEL ID INVALID");
		}
		if(channelId != null && channelId.contains("REP_")){
			UiUtil.showToast(activity, "WARNING: CHANNEL ID INVALID!");
		}
		// The argument order here puts the channel id before the key, unlike this method's own
		// parameter order.
		EGSDKImpl.getInstance().init(activity, appId, channelId, clientAppKey);
		EGAppImpl.getInstance().init(activity, appId, channelId, clientAppKey);
	}

	
	public void setActivity(Activity activity){
		EGSDKImpl.getInstance().setActivity(activity);
	}
	
	public void onCreate(Bundle savedInstanceState){
		EGSDKImpl.getInstance().onCreate(savedInstanceState);
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data){
    	EGSDKImpl.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	public void onStop(){
	}
	public void onStart(){
	}

	public void onSaveInstanceState(Bundle outState) {	
		EGSDKImpl.getInstance().onSaveInstanceState(outState);
	}

	public void onPause(){
		EGSDKImpl.getInstance().onPause();
	}
    public void onResume(){
    	EGSDKImpl.getInstance().onResume();
    }
    
    public void destroy(){
    	EGSDKImpl.getInstance().destroy();
    }
    
    /**
     * Only the game's callback is stored; EGSDKImpl wraps it so each login result first gets the
     * fb nickname and the welcome view before reaching it.
     */
    public void setLoginCallback(LoginCallback loginCallback){
    	EGSDKImpl.getInstance().setLoginCallback(loginCallback);
    }

    public void login(){
    	EGSDKImpl.getInstance().login();
    }
    /**
     * 设备替代账号
     * */
    public void loginFast(){
    	EGSDKImpl.getInstance().loginFastDevice();
    }
    /**
     * Logs out, which also turns auto-login off, then starts a fresh login.
     */
    public void switchAccount(){
    	EGSDKImpl.getInstance().switchAccount();
    }
    /**显示注册/绑定界面*/
    public void showRegWithUidView(String thirdUid, String thirdAccountType){
    	EGSDKImpl.getInstance().showRegWithUidView(thirdUid, thirdAccountType);
    }
    /**
     * The callback goes straight to LoginMgr, skipping the hook used for setLoginCallback's
     * callback, so no welcome view or nickname fill happens here.
     */
    public void loginFastSilent(String uid3rd, String accountType3rd, LoginCallback loginCallback){
    	LoginMgr.getInstance().loginFastSilent(uid3rd, accountType3rd, loginCallback);
    }
    /** TW(TW版本需要调用此方法)*/
    public void loadTWCfg(){
    	// Turns four static Cfg switches off; nothing here turns them back on.
    	Cfg.enableBindPhone = false;
    	Cfg.enableRstPwdByPhone = false;
    	Cfg.enableRegIfNoAcc = false;
    	Cfg.enableRegRandomName = false;
    }
    
    /**
     * 上报玩家角色信息<br/>
     * */
    public void updateRoleInfo(Map<String, String> info){
    	// info must be non-null, since it is iterated before the try block; the merge stands even
    	// if reporting later fails.
    	EGSDKImpl.getInstance().updateRoleInfo(info);
    	//report roleinfo
    	try{
    		String serverId = info.get("ServerId");
    		String roleId = info.get("RoleId");
    		String roleName = info.get("RoleName");
    		String roleLv = info.get("RoleLv");
    		String exp = info.get("Exp");
    		String gold = info.get("Gold");
    		EGAppImpl.getInstance().reportRoleInfo(serverId, roleId, roleName, roleLv, exp, gold);
    	}catch(Exception e){
		
    	}

    }
    /**
     * Returns the live merged map, so the caller's changes show up in later reads.
     */
    public Map<String, String> getRoleInfo(){
    	return EGSDKImpl.getInstance().getRoleInfo();
    }
    public void openCs(){
    	FbMgr.getInstance().openFb();
    }
    public void openUCenter(){
    	EGSDKImpl.getInstance().floatOpenItemUCenter();
    }
    
    /**
     * True once a uid is set, whatever the result code, unlike UserInfo.isLogined.
     */
    public boolean isLogined(){
    	return EGSDKImpl.getInstance().isLogined();
    }
    
    public void logOut(){
    	EGSDKImpl.getInstance().logOut();
    }
    
    public UserInfo getUserInfo(){
    	return EGSDKImpl.getInstance().getUserInfo();
    }
    public void setOrientation(int orientation){
    	EGSDKImpl.getInstance().setOrientation(orientation);
    }
    
    public int getOrientation(){
    	return EGSDKImpl.getInstance().getOrientation();
    }
    
    public void setDbgLogEnabled(boolean enable){
    	EGSDKImpl.getInstance().setDbgLogEnabled(enable);
    }
    /**
     * Null until init has run, since EGSDKImpl stores the id there.
     */
    public String getChannelId(){
    	return EGSDKImpl.getInstance().CHANNEL_ID;
    }
    /**
     * A null or empty extra uses the one-argument report.
     */
    public void reportEvent(String eventId, String extra){
    	if(extra != null && extra.length() > 0){
    		EGAppImpl.getInstance().reportEvent(eventId, extra);
    	}else{
    		EGAppImpl.getInstance().reportEvent(eventId);
    	}
    }
    public void reportPay(String serverId, String roleId, String price, String productId){
    	EGAppImpl.getInstance().reportPay(serverId, roleId, price, productId);
    }
    
    public String getRemoteCfg(String key, String def){
    	return EGAppImpl.getInstance().getRemoteCfg(key, def);
    }
}
