package com.rensara.sdk.pay.util;

import android.app.Activity;

/**
 * The pay screens' toasts and loading dialog; the dialog is never cancelable.
 */
public class UiUtil {

	public static void showLoading(Activity activity, String text) {
		com.rensara.utils.UiUtil.showLoading(activity, text);
	}

	public static void showLoading(Activity activity, String text, boolean cancelable) {
		// cancelable is not passed on, so the dialog stays non-cancelable as the class promises.
		showLoading(activity, text);
	}

	public static void dissmissLoading(Activity activity) {
		com.rensara.utils.UiUtil.dissmissLoading(activity);
	}

	public static void showToast(Activity activity, String info) {
		com.rensara.utils.UiUtil.showToast(activity, info);
	}
}
