/*
 * Runs a Runnable again and again on its own looper thread, with delays in seconds taken from a
 * waits array. The first run comes after waits[0]; after each run the next is scheduled with
 * waits[mTryCnt], and the index advances until it reaches the last entry, which then repeats. For
 * waits {5,10,30} the runs come at 5, 10, 20, 50 and 80 s, and so on. resetTimer sends the index
 * back to 0, and destroy stops the thread's looper.
 */
package com.rensara.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class EGScheduler {
	private static final String TAG = "EGScheduler";

	private static final int MSG_SEND = 0;
	
	private Handler mHandler;
	private int mTryCnt = 0;
	private SendThread mThread;
	private Runnable mRunnable;
	
	private int[] mWaits;

	/**
	 * waits must have at least one entry, since the thread reads waits[0] right after starting.
	 */
	public EGScheduler(int[] waits, Runnable runable) {
		mRunnable = runable;
		mWaits = waits;
		mThread = new SendThread();
		mThread.start();
	}

	public void resetTimer() {
		mTryCnt = 0;
	}
	/**
	 * mQuit covers a thread that has not prepared its looper yet; once the looper exists, quit
	 * drops pending messages and ends the loop.
	 */
	public void destroy() {
		if (mThread != null) {
			mThread.mQuit = true;
			if (mThread.mLooper != null) {
				mThread.mLooper.quit();
			}
		}
	}

	private class SendHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case MSG_SEND:
					LogUtils.d(TAG, "************************************fire at " + mTryCnt);
					try {
						if(mRunnable != null) {
							mRunnable.run();
						}
					} finally {
						// In finally, so the next run is still scheduled when the Runnable throws;
						// the outer catch then swallows the exception.
						mHandler.sendEmptyMessageDelayed(MSG_SEND, mWaits[mTryCnt]*1000L);
						if(mTryCnt < mWaits.length - 1) {
							mTryCnt++;
						}
					}
					break;
				default:
					break;
				}
			} catch (Exception ex) {
			}
		}
	};

	private class SendThread extends Thread {
		public volatile Looper mLooper;
		public volatile boolean mQuit;

		@Override
		public void run() {
			Looper.prepare();
			mLooper = Looper.myLooper();
			if (mQuit) {
				return;
			}
			// Built on this thread after Looper.prepare, so the handler and its messages are bound
			// to this looper.
			mHandler = new SendHandler();
			mHandler.sendEmptyMessageDelayed(MSG_SEND, mWaits[0]*1000L);
			Looper.loop();
		}
	}
}
