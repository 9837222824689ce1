package com.rensara.sdk.pay.gp;

import android.app.Activity;

import com.rensara.sdk.pay.util.UiUtil;

public class Util {

	/** Shows the message; callable from any thread. */
	public static void showErr(Activity activity, String msg) {
		UiUtil.showToast(activity, msg);
	}
}
