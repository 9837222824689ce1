/*
 * Keeps the payment state behind EGPay in a lazily created singleton: the host activity, the app
 * id and key, the channel id and the LanreVan handle. Each pay call asks PayMgr to prepare the
 * order, and only when that returns 0 does it start an activity from the stored activity, so init
 * or setActivity must run first. destroy drops the singleton, yet the static app id and key carry
 * over into the next instance.
 */
package com.rensara.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.lanrevan.pay.LanreVan;
import com.rensara.sdk.pay.PayGatewayActivity;
import com.rensara.sdk.pay.PayMgr;
import com.rensara.sdk.pay.gp.PayGooglePayActivity;

import java.util.Map;

public class EGPayImpl {
	private static final String TAG = "EGPayImpl";
	private static String APPID = null;
	private static String APPKEY = null;
	/**
	 * Stays "Default" unless init receives a non-empty channel id; a new instance after destroy
	 * starts from "Default" again.
	 */
	public String CHANNEL_ID = "Default";
	private static EGPayImpl mInstance;
	private Activity mActivity;
	private LanreVan lanreVan = null; 
	private boolean mIsDbgLogEnabled = true;
	
	public static EGPayImpl getInstance(){
		if(mInstance == null){
			mInstance = new EGPayImpl();
		}
		return mInstance;
	}
	
	public void init(Activity activity, String appId, String clientAppKey, String channelId){
		APPID = appId;
		APPKEY = clientAppKey;
		mActivity = activity;
		if(channelId != null && channelId.length() > 0){
			CHANNEL_ID = channelId;
			getInstance().logDbg(TAG, "SDK Channel ID:" + CHANNEL_ID);
		}
		lanreVan = LanreVan.getInstance();
	}
	
	/**
	 * Fetches the LanreVan instance on demand so callers get one even if init never ran.
	 */
	public LanreVan getLanreVan(){
		if(lanreVan == null){
			lanreVan = LanreVan.getInstance();
		}
		return lanreVan;
	}
	
	public void destroy(){
		mInstance = null;
	}
	
	public void setActivity(Activity activity){
		mActivity = activity;
	}
	
	/**
	 * A nonzero code from preparePay means no activity is started here.
	 */
	public void pay(Map<String, String> payInfo, EGPay.PayCallback payCallback){
		int code = PayMgr.getInstance().preparePay(payInfo, payCallback);
		if(code == 0){
			Intent intent = new Intent(mActivity, PayGatewayActivity.class);
			mActivity.startActivity(intent);	
		}
	}
	/**
	 * Same contract as pay, but prepares through prepareGGPay and opens PayGooglePayActivity.
	 */
	public void payGG(Map<String, String> payInfo, EGPay.PayCallback payCallback){
		int code = PayMgr.getInstance().prepareGGPay(payInfo, payCallback);
		if(code == 0){
			Intent intent = new Intent(mActivity, PayGooglePayActivity.class);
			mActivity.startActivity(intent);	
		}
	}

	
	public Activity getContext(){
		return mActivity;
	}
	
	public String getAppId(){
		return APPID;
	}
	
	/**
	 * Prefixes the tag, so a tag of "EGPayImpl" logs under "EGPayLog.EGPayImpl"; logging stays on
	 * until setDbgLogEnabled(false).
	 */
	public void logDbg(String TAG, String info){
		if(mIsDbgLogEnabled){
			Log.d("EGPayLog." + TAG, info);
		}
	}
	
	public void setDbgLogEnabled(boolean enable){
		mIsDbgLogEnabled = enable;
	}
}
