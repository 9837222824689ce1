package com.rensara.sdk.pay;

import android.text.TextUtils;

import com.rensara.sdk.api.EGPay;
import com.rensara.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the order being paid and its callback. The game names its order id "ExtraData" and the
 * Google Play product "SKU"; the vendors read them as "OrderId" and "ProductName".
 */
public class PayMgr {
	private static final String TAG = "EGSDK.PayMgr";
	private static PayMgr mInstance;

	public Map<String, String> mPayInfo;
	private EGPay.PayCallback mPayCallback;

	/**
	 * Created on first use and kept for the life of the process.
	 */
	public static PayMgr getInstance() {
		if (mInstance == null) {
			mInstance = new PayMgr();
		}
		return mInstance;
	}

	/** 0 when the order can go to the vendor gateway; otherwise the callback has heard the failure. */
	public int preparePay(Map<String, String> payInfo, EGPay.PayCallback payCallback) {
		return prepare(payInfo, payCallback, false);
	}

	/** 0 when the order can go to Google Play; it needs a SKU. */
	public int prepareGGPay(Map<String, String> payInfo, EGPay.PayCallback payCallback) {
		return prepare(payInfo, payCallback, true);
	}

	/**
	 * The checks run in order and the first failure wins: order, Uid, OrderId or ExtraData, then
	 * SKU when needSku.
	 */
	private int prepare(Map<String, String> payInfo, EGPay.PayCallback payCallback, boolean needSku) {
		String err = null;
		if (payInfo == null) {
			err = "no order";
		} else if (TextUtils.isEmpty(payInfo.get("Uid"))) {
			err = "no Uid";
		} else if (TextUtils.isEmpty(payInfo.get("OrderId")) && TextUtils.isEmpty(payInfo.get("ExtraData"))) {
			err = "no order id";
		} else if (needSku && TextUtils.isEmpty(payInfo.get("SKU"))) {
			err = "no SKU";
		}
		if (err != null) {
			LogUtils.e(TAG, "order refused: " + err);
			if (payCallback != null) {
				payCallback.onPayResult(EGPay.CODE_PAY_FAIL);
			}
			return EGPay.CODE_PAY_FAIL;
		}
		// A copy, so the keys added below never reach the game's map.
		Map<String, String> order = new HashMap<String, String>(payInfo);
		if (TextUtils.isEmpty(order.get("OrderId"))) {
			// e.g. {ExtraData: "A17"} gains OrderId "A17"; an OrderId already given wins.
			order.put("OrderId", order.get("ExtraData"));
		}
		if (TextUtils.isEmpty(order.get("ProductName")) && !TextUtils.isEmpty(order.get("SKU"))) {
			order.put("ProductName", order.get("SKU"));
		}
		// Replaces any earlier order and callback; only one payment is held at a time.
		mPayInfo = order;
		mPayCallback = payCallback;
		return 0;
	}

	public EGPay.PayCallback getPayCallback() {
		return mPayCallback;
	}

	public void notifyPayFinalResult(int code) {
		LogUtils.d(TAG, "pay result " + code);
		// Before any accepted order there is no callback, and the result is only logged.
		if (mPayCallback != null) {
			mPayCallback.onPayResult(code);
		}
	}
}
