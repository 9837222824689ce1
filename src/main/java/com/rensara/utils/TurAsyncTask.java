package com.rensara.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TurAsyncTask {

	private static final ExecutorService POOL = Executors.newCachedThreadPool();

	public static void runAsyncParallel(Runnable runnable) {
		POOL.execute(runnable);
	}
}
