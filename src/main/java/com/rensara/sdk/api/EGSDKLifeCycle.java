/*
 * Lists the host activity callbacks EGSDK implements so the game can relay them; the interface is
 * package-private.
 */
package com.rensara.sdk.api;

import android.content.Intent;
import android.os.Bundle;

interface EGSDKLifeCycle {
	 public void onCreate(Bundle savedInstanceState);
	 public void onActivityResult(int requestCode, int resultCode, Intent data);
	 public void onStop();
	 public void onStart();
	 public void onSaveInstanceState(Bundle outState);
	 public void onPause();
	 public void onResume();
}
