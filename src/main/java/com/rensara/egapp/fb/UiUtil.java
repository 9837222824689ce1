/*
 * Shows toasts and a single progress dialog, posting the UI work to the activity's thread so any
 * thread may call them. isShowing keeps dialogs from stacking: showLoading is ignored while it is
 * set, and hideLoading acts only when it is.
 */
package com.rensara.egapp.fb;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.TextView;
import android.widget.Toast;

public class UiUtil {
	
	private static boolean isShowing = false;
	private static Dialog proDialog;
	private static TextView proDialogText;

    public static void showToast(final Activity activity,final String info) {
    	if(activity != null){
	    	activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
				}
			});
    	}
    }
    
    public static void showLoading(final Activity activity,final String dialogString){
    	if(isShowing){
			return ;
		}
		if(activity != null){
			isShowing = true;
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					proDialog = ProgressDialog.show(activity, "",dialogString);
					proDialog.show();
				}
			});
		}
    }
    
    public static void hideLoading(final Activity activity){
    	if(!isShowing || activity == null){
			return ;
		}
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (proDialog != null){
					proDialog.dismiss();
				}
			}
		});
		// The flag is cleared as soon as the dismiss is posted, before it actually runs on the UI
		// thread.
		isShowing = false;
    }
}
