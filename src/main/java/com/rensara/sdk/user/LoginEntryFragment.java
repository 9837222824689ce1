/*
 * Shows the first login screen, with a device fast login, a switch to the account login view, an
 * fb fast login and a link to the disclaimers screen. Each login button stores a last-login type
 * in LoginMgr: 1 for device, 0 for account, 2 for fb. Both fast logins share mFastLoginCallback.
 * That callback writes the result code into NewMainLoginActivity and dismisses the loading dialog.
 * On success it finishes the activity before reporting to LoginMgr. Building the views turns
 * auto-login off, and only a successful fast login turns it back on.
 */
package com.rensara.sdk.user;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDK.UserInfo;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.user.center.BaseFragment;
import com.rensara.utils.EGPreference;
import com.rensara.utils.LogUtils;
import com.rensara.utils.UiUtil;

public class LoginEntryFragment extends BaseFragment

{
	protected static final String TAG = "EGSDK.RegFragment";
	private View mRootView;
	private Activity mActivity;

	/**
	 * Shared by the device and fb buttons. Any failure code other than 1001 and 1002 falls through
	 * to the generic login-failure string.
	 */
	private EGSDK.LoginCallback mFastLoginCallback = new EGSDK.LoginCallback()
	{

		@Override
		public void onLoginResult(int code, UserInfo user)
		{
			NewMainLoginActivity.getInstance().mLastCode = code;
			LogUtils.d(TAG, "loginInUI:code=" + code);
			UiUtil.dissmissLoading(mActivity);
			// Success marks the app as no longer first run, turns on auto-login, closes the
			// screen, then reports the result to LoginMgr.
			if (code == EGSDK.CODE_USER_LOGIN_SUCCESS)
			{
				EGPreference.saveString(EGSDKImpl.getInstance().getContext(),
						EGPreference.EG_SDK_ISFIRST, "nofirst");
				LoginMgr.getInstance().setAutoLogin(true);
				// The activity is finished before onUiLoginDone, so LoginMgr handles the result
				// while the login screen is already closing.
				mActivity.finish();
				LoginMgr.getInstance().onUiLoginDone(code, user);
			}
			else
			{
				LoginMgr.getInstance().setAutoLogin(false);
				// 1002: wrong password, 1001: user does not exist
				showHint(code == 1002 ? getResources()
						.getIdentifier(
								"eg_string_user_login_fail_pwd_invalid",
								"string", mActivity.getPackageName())
						: (code == 1001 ? getResources()
								.getIdentifier(
										"eg_string_user_login_fail_user_inexist",
										"string", mActivity.getPackageName())
								: getResources()
										.getIdentifier(
												"eg_string_user_login_fail",
												"string",
												mActivity.getPackageName())));
			}

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// mActivity is captured here and used by the callback and every click handler, so they
		// rely on onCreateView having run first.
		mActivity = getActivity();

		View view = inflater
				.inflate(
						getResources().getIdentifier("eg_user_loginentry_inc",
								"layout", mActivity.getPackageName()), null);
		mRootView = view;
		setupViews(view);
		return view;

	}

	private void setupViews(View view)
	{
		// Opening this screen resets auto-login, so it stays off until a fast login succeeds.
		LoginMgr.getInstance().setAutoLogin(false);
		Button fastLoginButton = (Button) mRootView.findViewById(getResources()
				.getIdentifier("eg_user_login_fast_btn", "id",
						mActivity.getPackageName()));
		fastLoginButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				LoginMgr.getInstance().setLastLoginType(1);
				// The loading dialog stays up until mFastLoginCallback dismisses it. The fb button
				// below shows none, but it goes through the same dismiss call.
				UiUtil.showLoading(
						mActivity,
						getResources()
								.getString(
										getResources()
												.getIdentifier(
														"eg_string_user_login_loading",
														"string",
														mActivity.getPackageName())));
				LoginMgr.getInstance().loginFastDeviceInternal(
						mFastLoginCallback);
			}
		});

		Button regBtn = (Button) mRootView.findViewById(getResources()
				.getIdentifier("eg_user_login_tologin_btn", "id",
						mActivity.getPackageName()));
		regBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Choosing account login also marks the app as no longer first run before asking
				// the host activity to show the login view.
				EGPreference.saveString(EGSDKImpl.getInstance().getContext(),
						EGPreference.EG_SDK_ISFIRST, "nofirst");
				LoginMgr.getInstance().setLastLoginType(0);
				NewMainLoginActivity.getInstance().showLoginView();

			}
		});

		Button fbLoginButton = (Button) mRootView.findViewById(getResources()
				.getIdentifier("eg_user_login_tofb_btn", "id",
						mActivity.getPackageName()));
		fbLoginButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				LoginMgr.getInstance().setLastLoginType(2);
				LoginMgr.getInstance().loginFastFbInternal(mFastLoginCallback);
			}
		});

		View linkView = mRootView.findViewById(getResources().getIdentifier(
				"eg_reg_txt_privacy_link", "id", mActivity.getPackageName()));
		// The privacy link is made visible here, whatever its state in the layout.
		linkView.setVisibility(View.VISIBLE);
		linkView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				try
				{
					Intent intent = new Intent(mActivity,
							DisclaimersActivity.class);
					mActivity.startActivity(intent);
				}
				catch (Exception e)
				{
				}
			}
		});

	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState)
	{
		super.onViewStateRestored(savedInstanceState);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Takes a string resource id, here the one chosen from the failure code in mFastLoginCallback.
	 */
	private void showHint(int info)
	{
		UiUtil.showToast(mActivity, info);
	}
}
