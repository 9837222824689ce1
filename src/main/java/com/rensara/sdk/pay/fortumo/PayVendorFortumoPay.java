/*
 * Adapts Fortumo to PayVendorBase. startPayVendor keeps the callback, hands the pay info and
 * callback to FortumoWrapActivity, and returns 0 at once, before any result exists.
 */
package com.rensara.sdk.pay.fortumo;

import android.app.Activity;

import com.rensara.sdk.api.EGPay;
import com.rensara.sdk.pay.PayVendorBase;

import java.util.Map;

public class PayVendorFortumoPay extends PayVendorBase {

	public PayVendorFortumoPay(Activity activity){
		super(activity);
	}
	
	@Override
	public int startPayVendor(Map<String, String> payInfo, EGPay.PayCallback payCallbackFromUi) {
		mPayCallback = payCallbackFromUi;
		FortumoWrapActivity.startPayActivity(mActivity, payInfo, payCallbackFromUi);
		return 0;
	}


}
