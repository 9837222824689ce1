/*
 * Hosts the Unity player inside a NativeActivity and passes lifecycle callbacks, input events and
 * activity results to the player and to the AppsFlyer, Chartboost, TalkingData and EGSDK/EGPay
 * SDKs. onCreate builds the player view first and then starts each SDK. The EGSDK login callback
 * sends login and logout results to Unity through Connector, and it restarts login through GameSdk
 * when login is cancelled or fails. The field mUnityPlayer is created only in onCreate, and every
 * later override uses it.
 */
package com.dornelia.mhsy;

import android.app.NativeActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import cn.branefen.unity3d.GameSdk;

import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.rensara.sdk.api.EGPay;
import com.rensara.sdk.api.EGSDK;
import com.zalvovia.sdkconnector.ChartboostDelegateImp;
import com.zalvovia.sdkconnector.Connector;
import com.tendcloud.tenddata.TalkingDataGA;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

public class UnityPlayerNativeActivity extends NativeActivity 
{
	/**
	 * Assigned only in onCreate, so the later callbacks and input overrides depend on onCreate
	 * having run first.
	 */
	protected UnityPlayer mUnityPlayer; 
	
	/**
	 * Log tag used by the login callback.
	 */
	private static String TAG = "SDK";

	// Setup activity layout
	@Override protected void onCreate (Bundle savedInstanceState)
	{
		// Window features must be requested before any content view is set, so this call comes
		// before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// Passing null stops NativeActivity from taking the window surface, which leaves drawing
		// to the Unity player view.
		getWindow().takeSurface(null);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		// Sets a 32-bit surface format with no alpha channel.
		getWindow().setFormat(PixelFormat.RGBX_8888);

		mUnityPlayer = new UnityPlayer(this);
		// The Unity setting defaults to true, so the window goes fullscreen unless the setting is
		// explicitly false.
		if (mUnityPlayer.getSettings ().getBoolean ("hide_status_bar", true))
			getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN,
								   WindowManager.LayoutParams.FLAG_FULLSCREEN);
				
		// The player becomes the whole content view and takes focus so that key events reach it.
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		

		// ---------af------------------------
		
		AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_DEV_KEY");
		// Tracking is sent with the key set just above, so the two calls must stay in this order.
		AppsFlyerLib.sendTracking(this.getApplicationContext());
		
		// ---------chartboost------------------------
		
        // Configure Chartboost
        Chartboost.startWithAppId(this, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");
        // The delegate is set before Chartboost.onCreate. The onStart, onResume, onPause, onStop
        // and onDestroy overrides below mirror this call.
        Chartboost.setDelegate(new ChartboostDelegateImp());
        Chartboost.onCreate(this);
        
        // ---------talkingdata------------------------
        
        TalkingDataGA.init(UnityPlayer.currentActivity, "YOUR_TALKINGDATA_APP_ID", "mhsyyn");
        
        
        //---------rensara----------------------------
        
		EGSDK.getInstance().init(UnityPlayer.currentActivity,"YOUR_EG_APP_ID","YOUR_EG_APP_KEY","gamefg");
		// EGPay is initialised with the same app id, key and channel as EGSDK.
		EGPay.getInstance().init(UnityPlayer.currentActivity,"YOUR_EG_APP_ID", "YOUR_EG_APP_KEY","gamefg");
		// Restores SDK state from the bundle that onSaveInstanceState fills at the bottom of this
		// class.
		EGSDK.getInstance().onCreate(savedInstanceState);
		// The callback checks four result codes, and any other code is ignored.
		EGSDK.getInstance().setLoginCallback(new EGSDK.LoginCallback() {
			@Override
			public void onLoginResult(int code, EGSDK.UserInfo userInfo) {

				if(code == EGSDK.CODE_USER_LOGOUT){
					Log.d(TAG,"用户注销成功!");
					// Tells the Unity side about the logout, with no payload.
					Connector.unity3dSendMessageToMain("CBDidLogout",null);
				}else if(code == EGSDK.CODE_USER_LOGIN_SUCCESS){
					Log.d(TAG,"SDK登录成功！");
					// The uid and token go to Unity as a map under the message CBUserLoginSuccess.
					HashMap<String,String> userData = new HashMap<String,String>();
					userData.put("uid",userInfo.uid);
					userData.put("token",userInfo.token);
					Connector.unity3dSendMessageToMain("CBUserLoginSuccess", userData);
					// The uid is stored on the GameSdk singleton after Unity has been notified.
					GameSdk.getInstance().uid = userInfo.uid;
				}else if(code == EGSDK.CODE_USER_LOGIN_CANCEL){
					Log.d(TAG,"用户取消登录!");
					// A cancelled login is not reported to Unity. It calls GameSdk login again.
					GameSdk.getInstance().login();
				}else if(code == EGSDK.CODE_USER_LOGIN_FAIL){
					Log.d(TAG,"SDK登录失败！");
					// A failed login is handled the same way as a cancelled one.
					GameSdk.getInstance().login();
				}
			}
		});

        //------------------------------------------------

	}

	// Quit Unity
	@Override protected void onDestroy ()
	{
		// The player quits before super.onDestroy, which is the reverse of the superclass-first
		// order used in onPause and onResume.
		mUnityPlayer.quit();
		super.onDestroy();
		
        // ---------chartboost------------------------
        Chartboost.onDestroy(this);
		// Releases both EG singletons that were initialised in onCreate.
		EGSDK.getInstance().destroy();
		EGPay.getInstance().destroy();

	}

	// Pause Unity
	@Override protected void onPause()
	{
		super.onPause();
		// The player pauses after the superclass, and the SDKs pause after the player.
		mUnityPlayer.pause();

		AppsFlyerLib.onActivityPause(this);
		
		// ---------chartboost------------------------
        Chartboost.onPause(this);
        EGSDK.getInstance().onPause();
        // --------talkingdata-------------------------
		TalkingDataGA.onPause(this);
	}

	// Resume Unity
	@Override protected void onResume()
	{
		super.onResume();
		// The player resumes before the SDKs, mirroring onPause.
		mUnityPlayer.resume();
		
		AppsFlyerLib.onActivityResume(this);
		
		// ---------chartboost------------------------
        Chartboost.onResume(this);
		EGSDK.getInstance().onResume();
		// ---------talkingdata-------------------------
		TalkingDataGA.onResume(this);
		
		// Player info is pushed to GameSdk on every resume, after all SDKs have resumed.
		GameSdk.getInstance().SetPlayerInfo();
	}
	
	@Override public void onStart()
	{
		super.onStart();

		// ---------chartboost------------------------
        Chartboost.onStart(this);
		EGSDK.getInstance().onStart();
	}

	@Override public void onStop()
	{
		super.onStop();
		
		// ---------chartboost------------------------
        Chartboost.onStop(this);
		EGSDK.getInstance().onStop();
	}
	
    // ---------chartboost------------------------
	@Override public void onBackPressed() {
		// If an interstitial is on screen, close it. Otherwise continue as normal.
		if (Chartboost.onBackPressed())
			return;
		else
			super.onBackPressed();
	}

	@Override public void onConfigurationChanged(final Configuration configuration) {
		super.onConfigurationChanged(configuration);
		// Forwards the new configuration so the player can adapt to rotation or size changes.
		mUnityPlayer.configurationChanged(configuration);
	}

	@Override public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The player pauses or resumes rendering depending on focus.
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	// Pass any events not handled by (unfocused) views straight to UnityPlayer
	@Override public boolean dispatchKeyEvent(final KeyEvent event) { if (event.getAction() == KeyEvent.ACTION_MULTIPLE) return mUnityPlayer.injectEvent(event); return super.dispatchKeyEvent(event); }
	/**
	 * Every key up, key down, touch and generic motion event goes to the player, and its result is
	 * returned without calling the superclass handler.
	 */
	@Override public boolean onKeyUp(final int keyCode, final KeyEvent event) { return mUnityPlayer.injectEvent(event); }
	@Override public boolean onKeyDown(final int keyCode, final KeyEvent event) { return mUnityPlayer.injectEvent(event); }
	@Override public boolean onTouchEvent(final MotionEvent event) { return mUnityPlayer.injectEvent(event); }
	@Override public boolean onGenericMotionEvent(final MotionEvent event) { return mUnityPlayer.injectEvent(event); }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Activity results go to EGSDK after the superclass has handled them.
		EGSDK.getInstance().onActivityResult(requestCode,resultCode,data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The SDK adds its state to the same bundle that onCreate later passes back to it.
		EGSDK.getInstance().onSaveInstanceState(outState);
	}

}
