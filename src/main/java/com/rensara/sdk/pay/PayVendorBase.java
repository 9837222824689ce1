package com.rensara.sdk.pay;

import android.app.Activity;

import com.rensara.sdk.api.EGPay;

import java.util.Map;

/**
 * A pay vendor: starts its own screen for the order; the result reaches mPayCallback.
 */
public abstract class PayVendorBase {

	protected Activity mActivity;
	protected EGPay.PayCallback mPayCallback;

	public PayVendorBase(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Returns 0 once its screen has started; only then does the gateway close.
	 */
	public abstract int startPayVendor(Map<String, String> payInfo, EGPay.PayCallback payCallbackFromUi);
}
