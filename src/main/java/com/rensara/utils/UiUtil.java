package com.rensara.utils;

import android.app.Activity;

/**
 * The SDK's toasts and loading dialog; callable from any thread.
 */
public class UiUtil {

	/**
	 * No null check here, unlike the resource-id overload below.
	 */
	public static void showToast(Activity activity, String info) {
		com.rensara.egapp.fb.UiUtil.showToast(activity, info);
	}

	public static void showToast(Activity activity, int resId) {
		// With no activity the string cannot be resolved, so nothing is shown.
		if (activity != null) {
			showToast(activity, activity.getString(resId));
		}
	}

	public static void showLoading(Activity activity, String text) {
		com.rensara.egapp.fb.UiUtil.showLoading(activity, text);
	}

	public static void dissmissLoading(Activity activity) {
		com.rensara.egapp.fb.UiUtil.hideLoading(activity);
	}
}
