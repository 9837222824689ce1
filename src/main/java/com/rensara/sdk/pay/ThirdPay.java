package com.rensara.sdk.pay;

import android.app.Activity;
import android.content.Intent;

import com.rensara.sdk.api.EGPay;

import java.util.Map;

/**
 * The vendor gateway for an order that came through payGG.
 */
public class ThirdPay {

	public static void showThirdPay(Activity activity, Map<String, String> payInfo, EGPay.PayCallback payCallback) {
		if (PayMgr.getInstance().preparePay(payInfo, payCallback) == 0) {
			activity.startActivity(new Intent(activity, PayGatewayActivity.class));
		}
	}
}
