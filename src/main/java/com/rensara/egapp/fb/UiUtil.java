package com.rensara.egapp.fb;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.TextView;
import android.widget.Toast;

public class UiUtil {
	
	/**
	 * Set before the dialog is actually shown, so a second call during the posted run is ignored.
	 */
	private static boolean isShowing = false;
	private static Dialog proDialog;
	private static TextView proDialogText;

    public static void showToast(final Activity mActivity,final String info) {
    	if(mActivity != null){
	    	mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(mActivity, info, Toast.LENGTH_SHORT).show();
				}
			});
    	}
    }
    
    public static void showLoading(final Activity mActivity,final String dialogString){
    	if(isShowing){
			return ;
		}
		if(mActivity != null){
			isShowing = true;
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					proDialog = ProgressDialog.show(mActivity, "",dialogString);
					proDialog.show();
				}
			});
		}
    }
    
    public static void hideLoading(final Activity mActivity){
    	// Does nothing when no loading is shown, so extra hide calls are harmless.
    	if(!isShowing || mActivity == null){
			return ;
		}
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (proDialog != null){
					proDialog.dismiss();
				}
			}
		});
		// Cleared right away, before the posted dismiss runs on the UI thread.
		isShowing = false;
    }
}
