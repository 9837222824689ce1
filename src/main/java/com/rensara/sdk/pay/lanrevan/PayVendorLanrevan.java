package com.rensara.sdk.pay.lanrevan;

import android.app.Activity;

import com.rensara.sdk.api.EGPay;
import com.rensara.sdk.pay.PayVendorBase;

import java.util.Map;

public class PayVendorLanrevan extends PayVendorBase {

	/**
	 * Static, so the most recently constructed vendor's activity is used for every launch.
	 */
	private static Activity mActivity = null;
	public PayVendorLanrevan(Activity activity) {
		super(activity);
		mActivity = activity;
	}

	@Override
	public int startPayVendor(Map<String, String> payInfo, EGPay.PayCallback payCallbackFromUi) {
		// The callback is also stored on the base class. Results are delivered to it directly by
		// LanrevanActivity.
		mPayCallback = payCallbackFromUi;
		
		LanrevanActivity.startPayActivity(mActivity, payInfo, payCallbackFromUi);
		// Returns 0 as soon as the screen is launched. The payment result arrives later through
		// the callback.
		return 0;
	}
	
}
