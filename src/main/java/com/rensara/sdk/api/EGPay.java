/*
 * Gives the game a lazily created payment singleton whose calls forward to EGPayImpl, which holds
 * the activity, keys and channel id given to init. The two pay entry points differ in where they
 * send the player: pay always takes the gateway flow, while payGG chooses a flow from a locally
 * stored flag. Because payGG reads preferences through the stored activity, init or setActivity
 * must supply an activity before it runs.
 */
package com.rensara.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.rensara.sdk.pay.ThirdPay;

import java.util.Map;

public class EGPay {
	private static EGPay mEGPay;
	public final static int CODE_PAY_SUCCESS = 0;
	public final static int CODE_PAY_CANCEL = 1;
	public final static int CODE_PAY_FAIL = 2;
	public interface PayCallback{
		void onPayResult(int code);
	}
	public static EGPay getInstance(){
		if(mEGPay == null){
			mEGPay = new EGPay();
		}
		return mEGPay;
	}
	public void init(Activity activity, String appId, String clientAppKey, String channelId){
		EGPayImpl.getInstance().init(activity, appId, clientAppKey, channelId);
	}
	public void destroy(){
		EGPayImpl.getInstance().destroy();
	}
	public void setActivity(Activity activity){
		EGPayImpl.getInstance().setActivity(activity);
	}
	
	public void pay(Map<String, String> payInfo, PayCallback payCallback){
		EGPayImpl.getInstance().pay(payInfo, payCallback);
	}
	
	/**
	 * Reads "thirdpay" from the private "eg_ol_cfg" preferences; only the exact string "yes" opens
	 * ThirdPay, while a missing key (default "no") or any other value goes through EGPayImpl to
	 * the PayGooglePayActivity route.
	 */
	public void payGG(Map<String, String> payInfo, PayCallback payCallback){
		Activity activity = EGPayImpl.getInstance().getContext();
		SharedPreferences olCfg = activity.getSharedPreferences("eg_ol_cfg", Context.MODE_PRIVATE);
		String thirdpay = olCfg.getString("thirdpay", "no");
		if("yes".equals(thirdpay)){
			ThirdPay.showThirdPay(activity, payInfo, payCallback);
		}else{
			EGPayImpl.getInstance().payGG(payInfo, payCallback);
		}
	}
	
	public void setDbgLogEnabled(boolean enable){
		EGPayImpl.getInstance().setDbgLogEnabled(enable);
	}
}
