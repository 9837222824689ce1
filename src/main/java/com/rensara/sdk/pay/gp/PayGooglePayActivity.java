/*
 * Hosts the Google Play purchase for a pay request. onCreate configures GGPay and starts setup,
 * GGPay calls startbuy once the inventory is ready, and the listener maps each result to a PayMgr
 * final result and finishes the activity. onActivityResult forwards the purchase-flow result to
 * GGPay.
 */
package com.rensara.sdk.pay.gp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rensara.sdk.api.EGPay;
import com.rensara.sdk.pay.PayMgr;
import com.rensara.sdk.pay.util.Config;

import java.util.Map;

/*
 * Wraper of the Google Pay Activity
 * 
 */
public class PayGooglePayActivity extends Activity {
	private static final String TAG = "PayGooglePayActivity";

	private Activity mActivity = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = this; 
		
		GGPay.getInstance().init(Config.GOOGLE_PUBLIC_KEY, Config.GOOGLE_EG_NOTIFY, mGGPayListener);
		GGPay.getInstance().setupAndHandlePaid(mActivity);
	}
	
	/**
	 * Reads SKU, Uid and ExtraData from PayMgr's pay info and does nothing when that is null. With
	 * Uid "42" and ExtraData "abc" the payload becomes "42-abc". pay runs on the UI thread because
	 * the inventory listener calls this method.
	 */
	public void startbuy(){
		Map<String, String> payInfo = PayMgr.getInstance().mPayInfo;
		
		if(payInfo != null){
			final String productId = payInfo.get("SKU");
			final String payDescription = payInfo.get("Uid")+"-"+payInfo.get("ExtraData"); 
			
			mActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					GGPay.getInstance().pay(productId, payDescription);
				}
			});  
		}
	}
	
	/**
	 * An already-owned item is reported as a cancel. Every result finishes the activity, including
	 * the extra results from owned purchases found at inventory time.
	 */
	private GGPay.GGPayListener mGGPayListener = new GGPay.GGPayListener() {
		@Override
		public void onResult(int code, boolean initQuery) {
			if(code == GGPay.GGPayListener.GGPAY_SUCCESS){ 
				PayMgr.getInstance().notifyPayFinalResult(EGPay.CODE_PAY_SUCCESS); 
			} else if(code == GGPay.GGPayListener.GGPAY_FAIL){ 
				PayMgr.getInstance().notifyPayFinalResult(EGPay.CODE_PAY_FAIL); 
			} else if(code == GGPay.GGPayListener.GGPAY_OWN){ 
				PayMgr.getInstance().notifyPayFinalResult(EGPay.CODE_PAY_CANCEL); 
			}
			
			mActivity.finish();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Pass on the activity result to the helper for handling
		super.onActivityResult(requestCode, resultCode, data);

		// Only the request code from the purchase flow is forwarded to the helper.
		if (GGPay.RC_REQUEST ==  requestCode) {
			GGPay.getInstance().handleActivityResult(requestCode, resultCode,
					data);
		}
	}

}
