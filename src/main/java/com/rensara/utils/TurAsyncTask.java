package com.rensara.utils;

import com.rensara.egapp.fb.TaskUtil;

/**
 * Runs work off the UI thread, on the SDK's shared task pool.
 */
public class TurAsyncTask {

	/**
	 * Only delegates; threading and ordering are whatever TaskUtil.inst().excute provides.
	 */
	public static void runAsyncParallel(Runnable runnable) {
		TaskUtil.inst().excute(runnable);
	}
}
