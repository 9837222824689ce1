/*
 * Payment vendor adapter that passes an order to MimopayActivity; the result reaches the caller
 * later through the callback, not through the return value.
 */
package com.rensara.sdk.pay.mimopay;

import android.app.Activity;

import com.rensara.sdk.api.EGPay;
import com.rensara.sdk.pay.PayVendorBase;

import java.util.Map;

public class PayVendorMimopay extends PayVendorBase {
	
	public PayVendorMimopay(Activity act) {
		super(act);
		// Stores the activity in the inherited mActivity, which is used to launch the payment
		// screen.
		mActivity = act;
	}

	@Override
	public int startPayVendor(Map<String, String> payInfo, EGPay.PayCallback payCallbackFromUi) {
		mPayCallback = payCallbackFromUi;
		MimopayActivity.startPayActivity(mActivity, payInfo, payCallbackFromUi);
		// Returns 0 as soon as the screen is launched, before any payment has taken place.
		return 0;
	}
}
