/*
 * Holds process-wide support-chat settings in a lazily created singleton: init stores the host
 * activity, appId and platformId, which later calls depend on. openFb adds a CsUid role entry for
 * logged-in users, then starts either the center screen or a separate activity, and fails with a
 * toast when no CsUid is available. The SDK's role-info map supplies the uuid and role fields that
 * getSendMsgParam turns into message post parameters. It also keeps the last seen reply id in the
 * host activity's private preferences and finds the largest reply id in a loaded list.
 */
package com.rensara.egapp.fb;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.rensara.egapp.fb.DataType.Item;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDK.UserInfo;
import com.rensara.sdk.user.Center;
import com.rensara.sdk.user.GeneralFullActivity;
import com.rensara.sdk.user.LoginMgr;
import com.rensara.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * @ClassName: FbMgr
 * @Description: 客服管理类，用于客服的初始化，更新角色信息，接收响应等。
 */
@TargetApi(Build.VERSION_CODES.CUR_DEVELOPMENT)
public class FbMgr {

	private static final String TAG = "Cs";
	private static FbMgr mInstance ;
	private Activity mActivity;
	private FbResultListener mFbResultListener;//结果回调

	public String appId;
	public String platformId;

	/**
	 * 获取实例
	 * @return
	 */
	public static FbMgr getInstance() {
		// Created on the first call. init must run before any method that uses mActivity, appId or
		// platformId.
		if (mInstance == null) {
			mInstance = new FbMgr();
		}
		return mInstance;
	}

	/**
	 * 初始化之。
	 */
	public void init(Activity activity, String appId, String platformId) {
		mActivity = activity;
		this.appId = appId;
		this.platformId = platformId;
	}

	/**
	 * 登录成功后即可调用之，打开客服界面。
	 * 
	 * @return 是否成功打开
	 */
	public boolean openFb() {
		UserInfo userInfo = LoginMgr.getInstance().getUserInfo();
		if (userInfo != null && userInfo.isLogined()) {
			Map<String, String> roleInfo = new HashMap<String, String>();
			// The uid gets the _eg suffix and is stored as CsUid, so getUuid succeeds for
			// logged-in users.
			roleInfo.put("CsUid", userInfo.uid + "_eg");
			EGSDK.getInstance().updateRoleInfo(roleInfo);
		}

		// Users who are not logged in, or who are logged in but need a bind, open the separate
		// activity and rely on a CsUid the host set earlier.
		if (userInfo == null || !userInfo.isLogined() || userInfo.needBind()) {
			return openFbFor3rd();
		}
		return openFbInCenter();
	}
	
	private boolean openFbFor3rd() {
		//检查参数是否有效
		if( getUuid() == null ){
			UiUtil.showToast(mActivity,mActivity.getString(mActivity.getResources().getIdentifier("eg_fb_cs_params_invalid", "string", mActivity.getPackageName())));
			return false;
		}
		GeneralFullActivity.startCsActivity(mActivity);
		return true;
	}
	
	private boolean openFbInCenter() {
		//检查参数是否有效
		if( getUuid() == null ){
			UiUtil.showToast(mActivity,mActivity.getString(mActivity.getResources().getIdentifier("eg_fb_cs_params_invalid", "string", mActivity.getPackageName())));
			return false;
		} else {
			// 启动中心页面
			Intent intent = new Intent(mActivity, Center.class);
			intent.putExtra("Tab", "Cs");
	        mActivity.startActivity(intent);
	        return true;
		}
	}

	public int getLastCsId(){
		// getPreferences is scoped to the activity given to init, and -1 is returned when nothing
		// has been saved.
		SharedPreferences pref = mActivity.getPreferences(Context.MODE_PRIVATE);
		int lastCsId = pref.getInt("last_cs_id", -1);
		return lastCsId;
	}

	public void saveLastCsId(int csId){
		SharedPreferences pref = mActivity.getPreferences(Context.MODE_PRIVATE);
		pref.edit().putInt("last_cs_id", csId).commit();
	}
	
	public long parseMaxCsId(List<Item> list ){
		long maxId = -1 ;
		
		if( list != null ){
			for( Item item : list ){
				// For example, ids 4 (type 1) and 3 (type 2) give 3, and a null or empty list
				// gives -1.
				if( item.mId > maxId && item.mType != 1 ){ //跳过类型为1的消息
					maxId = item.mId ;
				}
			}
		}
		
		return maxId ;
	}
	
	public String getUuid() {
		String uuid = EGSDK.getInstance().getRoleInfo().get("CsUid");
		if (uuid == null) {
			LogUtils.d(TAG, "CsUid not set. Call EGSDK.getInstance().updateRoleInfo() firstly.");
		}
		return uuid;
	}
	
	public List<NameValuePair> getSendMsgParam(String msgText, String imgKey){
		
		Map<String, String> roleInfo = EGSDK.getInstance().getRoleInfo();
		String uuid = roleInfo.get("CsUid");
		if (uuid == null) {
			LogUtils.d(TAG, "CsUid not set. Call EGSDK.getInstance().updateRoleInfo() firstly.");
			// Without a uuid, no parameters are built and null is returned.
			return null;
		}

		String serverId = roleInfo.get("ServerId");
		String roleId = roleInfo.get("RoleId");
		String roleName = roleInfo.get("RoleName");
		String vipLvl = roleInfo.get("VipLevel");
		
		int msgType ;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String deviceInfo = "OsVer="+DevUtil.getDeviceOsVer()+";AppVer="+Build.VERSION.CODENAME ;
		
		//确定消息类型
		if( imgKey != null && imgKey.length() > 0 ){//包含图片
			if( msgText != null && msgText.length() > 0 ){
				msgType = 30 ;//文字+图片
			}else{
				msgType = 20 ;//仅图片
			}
		}else{
			msgType = 10 ;//仅文字
		}
		
		//构造参数
		params.add(new BasicNameValuePair("appId", appId));
		params.add(new BasicNameValuePair("uuid", uuid));
		// Optional role fields are added only when they are present in the role-info map.
		if (platformId != null) {
			params.add(new BasicNameValuePair("platform", platformId));
		}
		if (serverId != null) {
			params.add(new BasicNameValuePair("serverId", serverId));
		}
		if (roleId != null) {
			params.add(new BasicNameValuePair("roleId", roleId));
		}
		if (roleName != null) {
			params.add(new BasicNameValuePair("roleName", roleName));
		}
		if (vipLvl != null) {
			params.add(new BasicNameValuePair("vipLvl", vipLvl));
		}
		params.add(new BasicNameValuePair("device", "Android"));
		params.add(new BasicNameValuePair("deviceModel", DevUtil.getDeviceType()));
		params.add(new BasicNameValuePair("deviceExt", deviceInfo));
		params.add(new BasicNameValuePair("msgType", String.valueOf(msgType)));
		if( msgText != null && msgText.length() > 0 ){
			params.add(new BasicNameValuePair("text", msgText));//内容
		}
		if( imgKey != null && imgKey.length() > 0 ){
			params.add(new BasicNameValuePair("imgKey", imgKey));//图片
		}
		
		return params;
	}


	/**
	 * @ClassName: FbResultListener
	 * @Description: 客服结果回调接口
	 */
	public interface FbResultListener{
		public void onResult(int status);
	}

}
