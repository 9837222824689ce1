package com.rensara.sdk.pay;

import android.app.Activity;

import com.rensara.sdk.api.EGPay;
import com.rensara.sdk.api.EGPayImpl;

import java.util.Map;

/**
 * The vendor gateway for an order that came through payGG; the activity is the one EGPay was
 * given, from which the gateway opens.
 */
public class ThirdPay {

	public static void showThirdPay(Activity activity, Map<String, String> payInfo, EGPay.PayCallback payCallback) {
		// The order and the callback go on unchanged to EGPayImpl.
		EGPayImpl.getInstance().pay(payInfo, payCallback);
	}
}
