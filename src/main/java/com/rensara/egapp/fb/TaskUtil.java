/*
 * Shares one fixed pool of 20 threads across the package through inst(). destroy only clears the
 * reference, so the next inst() builds a fresh pool.
 */
package com.rensara.egapp.fb;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskUtil {
	
	private static TaskUtil mSelf;
	
    private ExecutorService mExecutorService;

	public TaskUtil(){
		mExecutorService = Executors.newFixedThreadPool(20);
	}
	
	public static TaskUtil inst(){
		if(mSelf == null){
			mSelf = new TaskUtil();
		}
		return mSelf;
	}
	
	public static void destroy(){
		mSelf = null;
	}
	
	public void excute(Runnable runnable){
		mExecutorService.execute(runnable);
	}
	
}
