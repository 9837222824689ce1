/*
 * Hands out one lazily built, process-wide BitmapUtils, created under double-checked locking.
 */
package com.rensara.utils;

import android.content.Context;

import com.lidroid.turbo.BitmapUtils;

public class BitmapHelp {
	private BitmapHelp() {
	}

	private static volatile BitmapUtils bitmapUtils = null;

	/**
	 * Only the first caller's context is used; later calls return the same instance whatever
	 * context they pass.
	 */
	public static BitmapUtils getBitmapUtils(Context appContext) {
		if (bitmapUtils == null) {
			synchronized (BitmapHelp.class) {
				if (bitmapUtils == null) {
					bitmapUtils = new BitmapUtils(appContext);
				}
			}
		}
		return bitmapUtils;
	}

}
