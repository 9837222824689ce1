/*
 * Vendor adapter that starts MolpayActivity for an order and returns 0 at once; the payment result
 * reaches the caller later through the EGPay callback.
 */
package com.rensara.sdk.pay.mol;

import android.app.Activity;

import com.rensara.sdk.api.EGPay;
import com.rensara.sdk.pay.PayVendorBase;

import java.util.Map;

public class PayVendorMol extends PayVendorBase {
	
	public PayVendorMol(Activity act) {
		super(act);
	}

	@Override
	public int startPayVendor(Map<String, String> payInfo, EGPay.PayCallback payCallbackFromUi) {
		// The callback is stored in the inherited mPayCallback and also passed to the activity,
		// which is the part that reports the result.
		mPayCallback = payCallbackFromUi;
		MolpayActivity.startPayActivity(mActivity, payInfo, payCallbackFromUi);
		return 0;
	}
}
