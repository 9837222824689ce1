/*
 * Takes a Fortumo payment for one order and reports whether it was billed to the caller's
 * callback. startPayActivity stores the pay info and callback in static fields and launches this
 * activity. onCreate then registers for payment broadcasts, records itself in mActivity, builds a
 * PaymentRequest from the stored map and calls makePayment. PaymentStatusReceiver later passes the
 * billing status to setFinish, which reports the result and finishes the activity. Because the
 * state is static, a second startPayActivity before the first payment ends overwrites it.
 */
package com.rensara.sdk.pay.fortumo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rensara.sdk.api.EGPay;
import com.rensara.sdk.pay.util.Config;

import java.util.Map;

import mp.MpUtils;
import mp.PaymentActivity;
import mp.PaymentRequest;

public class FortumoWrapActivity extends PaymentActivity {
	
	/**
	 * Set in onCreate and finished by setFinish, so setFinish relies on onCreate having run first.
	 */
	private static Activity mActivity; 
	private static EGPay.PayCallback mPayCallbackFromUi;
	private static Map<String, String> mPayInfo; 
	
	/**
	 * The given activity is used only to start this one; startPay reads payInfo later from the
	 * static field.
	 */
	public static void startPayActivity(Activity activity, Map<String, String> payInfo, EGPay.PayCallback payCallbackFromUi){
		mPayInfo = payInfo;
		mPayCallbackFromUi = payCallbackFromUi;
		
		Intent intent = new Intent(activity, FortumoWrapActivity.class);
		activity.startActivity(intent);
	}
	
	public static void setFinish(int code){
		// A pending status is followed by the final one, which ends the payment.
		if(code == MpUtils.MESSAGE_STATUS_PENDING){
			return;
		}
		// Every status other than billed, once pending is filtered out, is reported as a failure.
		if(mPayCallbackFromUi != null){
			if(code == MpUtils.MESSAGE_STATUS_BILLED){
				mPayCallbackFromUi.onPayResult(EGPay.CODE_PAY_SUCCESS);
			}else{
				mPayCallbackFromUi.onPayResult(EGPay.CODE_PAY_FAIL);
			}
		}
		// The activity is finished even when no callback was given.
		mActivity.finish();
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		 
		// Registers this activity for status broadcasts under the given permission name, so that
		// PaymentStatusReceiver receives them.
		MpUtils.enablePaymentBroadcast(
           	 this,
                "com.rensara.pay.plugin.PAYMENT_BROADCAST_PERMISSION_GAMEFG");
        
		mActivity = this;
		startPay();

	} 

	private void startPay() {
		// The order id goes into the request as its product name, and the product name becomes the
		// display string.
		String orderId = mPayInfo.get("OrderId");
		String name = mPayInfo.get("ProductName");
		
		PaymentRequest.PaymentRequestBuilder builder = new PaymentRequest.PaymentRequestBuilder();
        builder.setService(Config.FORTUMO_SERVER_ID, Config.FORTUMO_INAPP_SECRET);
        builder.setDisplayString(name);
        builder.setProductName(orderId);
        builder.setType(0);
        
        PaymentRequest pr = builder.build();
        makePayment(pr);
	}

}
