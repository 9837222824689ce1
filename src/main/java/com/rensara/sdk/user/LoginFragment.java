/*
 * Runs the account and password login screen, prefilled from the default entry in AccountMgr.
 * setLoginEditContent fills the password field with one space per stored character, not the
 * password itself, and keeps the stored md5 in uiAccount. mPwdInputed records whether the user has
 * since typed a real password. The login button starts a device fast login when both fields are
 * empty; otherwise doLogin checks the input and passes the account and md5 to LoginMgr.
 * mLoginCallback handles account logins, and mFastLoginCallback handles device and fb fast logins.
 */
package com.rensara.sdk.user;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDK.UserInfo;
import com.rensara.sdk.user.AccountMgr.AccountInfo;
import com.rensara.sdk.user.center.BaseFragment;
import com.rensara.sdk.widget.AccountSelectPop;
import com.rensara.utils.Cfg;
import com.rensara.utils.LogUtils;
import com.rensara.utils.UiUtil;
import com.rensara.utils.Util;

public class LoginFragment extends BaseFragment

{
	protected static final String TAG = "EGSDK.RegFragment";
	private View mRootView;
	private Activity mActivity;
	EditText mAccountEdit;
	EditText mPwdEdit;
	ImageButton mSelectAccountButton;
	/**
	 * Account name of the login sent by doLogin. The 1002 handler drops the stored password only
	 * when the default account still has this name.
	 */
	private String mLoginAccount;
	private Button loginButton;

	/**
	 * Name, md5 and length sent by doLogin. setLoginEditContent rebuilds it from the default
	 * account, doLogin overwrites it from the typed text once mPwdInputed is true, and it becomes
	 * the default account after a successful login.
	 */
	private AccountInfo uiAccount = new AccountInfo(null, null);
	/**
	 * False while the password field holds the mock spaces or is untouched. The first real edit
	 * sets it, and it is kept across state saves.
	 */
	private boolean mPwdInputed = false;

	private EGSDK.LoginCallback mLoginCallback = new EGSDK.LoginCallback()
	{

		@Override
		public void onLoginResult(int code, UserInfo user)
		{
			NewMainLoginActivity.getInstance().mLastCode = code;
			LogUtils.d(TAG, "loginInUI:code=" + code);
			UiUtil.dissmissLoading(mActivity);
			if (code == EGSDK.CODE_USER_LOGIN_SUCCESS)
			{
				// Hands uiAccount, with the name and md5 this login used, to AccountMgr as the
				// default entry.
				AccountMgr.getInstance().addDefault(uiAccount);
				mActivity.finish();
				LoginMgr.getInstance().onUiLoginDone(code, user);
			}
			else
			{
                // wrong password: forget the stored one for this account
                if (code == 1002)
				{
				// The reset writes to mPwdEdit, so it is posted through runOnUiThread.
				mActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						AccountInfo acc = AccountMgr.getInstance()
								.getDefault();
						if (acc != null && acc.name != null 
						&& mLoginAccount != null 
						&& acc.name.contentEquals(mLoginAccount))
						{
							// With pwdLen 0 and no md5, setLoginEditContent no longer prefills
							// mock spaces for this account.
							acc.pwdLen = 0;
							acc.md5Pwd = null;
							acc.pwd =null;
							AccountMgr.getInstance().save();
						}
						mPwdEdit.setText(null);
					}
				});
				}
                // Same code-to-message mapping as the fast callback: 1002 means wrong password,
                // 1001 means unknown user, and any other code gives the generic failure.
                if (mActivity != null)
                    showHint(
                        (code == 1002 
                            ? mActivity.getResources()
                                .getIdentifier("eg_string_user_login_fail_pwd_invalid",
                                               "string",
                                                mActivity.getPackageName()) 
                            : (code == 1001 
                                      ? mActivity.getResources()
                                              .getIdentifier("eg_string_user_login_fail_user_inexist",
                                                             "string",
                                                mActivity.getPackageName()) 
                                      : mActivity.getResources()
                                        .getIdentifier("eg_string_user_login_fail",
                                                            "string",
                                                mActivity.getPackageName()))));
			}

		}
	};

    /**
     * Serves the device and fb fast logins and does not touch AccountMgr. Success turns auto-login
     * on and failure turns it off, while mLoginCallback leaves it unchanged on failure.
     */
    private EGSDK.LoginCallback mFastLoginCallback = new EGSDK.LoginCallback()
	{

		@Override
		public void onLoginResult(int code, UserInfo user)
		{
			NewMainLoginActivity.getInstance().mLastCode = code;
			LogUtils.d(TAG, "loginInUI:code=" + code);
			UiUtil.dissmissLoading(mActivity);
			if (code == EGSDK.CODE_USER_LOGIN_SUCCESS)
			{
				LoginMgr.getInstance().setAutoLogin(true);
				mActivity.finish();
				LoginMgr.getInstance().onUiLoginDone(code, user);
			}
			else 
			{
				LoginMgr.getInstance().setAutoLogin(false);
                if (mActivity != null)
                    showHint((code == 1002
                                ? 
                                mActivity.getResources()
                                    .getIdentifier("eg_string_user_login_fail_pwd_invalid",
                                                   "string",
                                                   mActivity.getPackageName()) 
                                : 
                                (code == 1001
                                          ? 
                                          mActivity.getResources()
                                            .getIdentifier("eg_string_user_login_fail_user_inexist",
                                                           "string",
                                                           mActivity.getPackageName()) 
                                          : 
                                          mActivity.getResources()
                                            .getIdentifier("eg_string_user_login_fail", "string",
                                                           mActivity.getPackageName()))));
			}

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// mActivity is captured before setupViews, because every resource lookup and handler below
		// uses its package name.
		mActivity = getActivity();

		View view = inflater.inflate(
				getResources().getIdentifier("eg_user_login_inc", "layout",
						mActivity.getPackageName()), null);
		mRootView = view;
		setupViews(view);
		return view;

	}

	private void setupViews(View view)
	{

		mAccountEdit = (EditText) mRootView.findViewById(getResources()
				.getIdentifier("eg_user_edittext_account", "id",
						mActivity.getPackageName()));
		mPwdEdit = (EditText) mRootView.findViewById(getResources()
				.getIdentifier("eg_user_edittext_pwd", "id",
						mActivity.getPackageName()));

		mAccountEdit.setHint(getResources().getString(
				getResources().getIdentifier("eg_string_user_guest", "string",
						mActivity.getPackageName())));
		mPwdEdit.setHint(getResources().getString(
				getResources().getIdentifier(
						"eg_string_general_passwordwarn", "string",
						mActivity.getPackageName())));

		mSelectAccountButton = (ImageButton) mRootView.findViewById(
                                getResources().getIdentifier("eg_user_select_account",
                                                                    "id",
                                                        mActivity.getPackageName()));
        // The forgot-password link is wired and shown only when mail or phone reset is enabled in
        // Cfg.
        if (Cfg.enableRstPwdByMail
				|| Cfg.enableRstPwdByPhone)
		{
			View resetBtn = mRootView
					.findViewById(getResources().getIdentifier(
							"eg_user_login_forget", "id",
							mActivity.getPackageName()));
			resetBtn.setVisibility(View.VISIBLE);
			resetBtn.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					GeneralActivity.startResetPwdActivity(mActivity);
				}
			});
		}

		loginButton = (Button) mRootView.findViewById(getResources()
				.getIdentifier("eg_user_login_btn", "id",
						mActivity.getPackageName()));
		loginButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Both fields empty matches the guest hints, so the click sends a device fast
				// login instead of doLogin.
				if (TextUtils.isEmpty(mAccountEdit.getText())
						&& TextUtils.isEmpty(mPwdEdit.getText()))
				{
					LoginMgr.getInstance().setLastLoginType(1);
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
				else
				{
					LoginMgr.getInstance().setLastLoginType(0);
					doLogin();
				}
			}
		});

		Button regBtn = (Button) mRootView.findViewById(getResources()
				.getIdentifier("eg_user_login_toreg_btn", "id",
						mActivity.getPackageName()));
		regBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				NewMainLoginActivity.getInstance().showRegView();
			}
		});

		Button fastLoginFBButton = (Button) mRootView.findViewById(getResources()
				.getIdentifier("eg_user_login_tofb_btn", "id",
						mActivity.getPackageName()));
		fastLoginFBButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				LoginMgr.getInstance().setLastLoginType(2);
				LoginMgr.getInstance().loginFastFbInternal(mFastLoginCallback);
			}
		});

        // After a device fast login (type 1) the fields stay empty with the guest hints. Any other
        // last type prefills the default account.
        if (LoginMgr.getInstance().getLastLoginType() == 1)
		{
			mAccountEdit.setHint(getResources().getString(
					getResources().getIdentifier(
							"eg_string_user_guest", "string",
							mActivity.getPackageName())));
			mPwdEdit.setHint(getResources()
					.getString(
							getResources()
									.getIdentifier(
											"eg_string_general_passwordwarn",
											"string",
											mActivity.getPackageName())));
		}
		else
		{
			setLoginEditContent(false);

		}

		mAccountEdit.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence text, int start, int before,
					int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start,
					int count, int after)
			{
					// This runs on every account edit, so any change switches the password hint to
					// the empty-password prompt. afterTextChanged puts the general hint back once
					// the account field is empty again.
					mPwdEdit.setHint(
						getResources()
							.getString(
								getResources()
									.getIdentifier("eg_string_user_hint_pwd_empty",
                                                   "string",
                                            mActivity.getPackageName())));
			}

			@Override
			public void afterTextChanged(Editable text)
			{
				if (TextUtils.isEmpty(mAccountEdit.getText()))
				{
					mPwdEdit.setHint(
						getResources()
						.getString(
							getResources()
								.getIdentifier("eg_string_general_passwordwarn",
                                               "string",
                                               mActivity.getPackageName())));
				}
			}

		});

		mPwdEdit.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence c, int start, int before,
					int count)
			{

				LogUtils.d(TAG, "onTextChanged" + ": start:" + start
						+ " before:" + before + " count:" + count);

				// first edit of a prefilled (mock) password replaces it
				if (before != count && !mPwdInputed)
				{
					// The flag is set before the setText below, because setText fires this watcher
					// again, and the true flag makes that nested call skip.
					mPwdInputed = true;
					// Typing after a mock of 6 spaces gives start 6, count 1 and a length of 7.
					// Only the inserted characters are kept, so a pasted password stays whole.
					// Deleting gives count 0, so the field is cleared. An edit at start 0 only
					// sets the flag.
					if (start > 0)
					{
						if (count > 0 && c.length() > 0)
						{
							String pwd = c.subSequence(start, start + count).toString();
							mPwdEdit.setText(pwd);
							mPwdEdit.setSelection(mPwdEdit.length());
						}
						else
						{
							mPwdEdit.setText("");
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start,
					int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable text)
			{ 
			}
		});

		if (mSelectAccountButton != null)
		{
		mSelectAccountButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// onSel with index -1 clears both fields back to the guest hints. Any other index
				// becomes the default account and refills the fields from it.
				AccountSelectPop.getInstance().show(mActivity, 
                                                    mAccountEdit, 
                                    new AccountSelectPop.AccountSelectCB()
				{
					@Override
					public void onSel(int index)
					{
						if (index == -1)
						{
							mAccountEdit.setText(null);
							mPwdEdit.setText(null);
							mAccountEdit.setHint(getResources()
									.getString(getResources()
											.getIdentifier("eg_string_user_guest",
                                                           "string",
                                            mActivity.getPackageName())));
							mPwdEdit.setHint(
                                getResources()
                                    .getString(
                                        getResources()
                                            .getIdentifier("eg_string_general_passwordwarn",
                                                           "string",
                                                           mActivity.getPackageName())));
						}
						else
						{
							AccountMgr.getInstance().setDefault(index);
							setLoginEditContent(false);
						}
					}

					@Override
					public void onDel(int index)
					{
						// After the removal, deleting index 0 clears the fields, and any other
						// index refills them from the current default.
						AccountMgr.getInstance().removeAt(index);
						setLoginEditContent(index == 0);
					}
				});
			}
		});
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// mPwdInputed is saved so a restored screen still knows whether the password field holds
		// typed text or the mock spaces.
		if (outState != null)
		{
			outState.putBoolean("mPwdInputed", mPwdInputed);
		}

	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState)
	{
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null)
		{
			mPwdInputed = savedInstanceState.getBoolean("mPwdInputed");
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

	}

	private void doLogin()
	{
		// Auto-login is switched on before the request, and mLoginCallback does not switch it off
		// on failure.
		LoginMgr.getInstance().setAutoLogin(true);
		String account = mAccountEdit.getText().toString();
		String pwd = mPwdEdit.getText().toString();
		// Only a typed password updates uiAccount. Otherwise the md5 kept by setLoginEditContent
		// is sent, and the mock spaces are ignored.
		if (mPwdInputed)
		{
			uiAccount.setNamePwd(account, pwd);
		}
		String md5Pwd = uiAccount.md5Pwd;
		int pwdLen = uiAccount.pwdLen;
		LogUtils.d(TAG, "doLogin: account:" + account);

        // a stored password is validated with a placeholder of valid length
        pwd = (mPwdInputed
              ? pwd
              : (pwdLen > 0 ? "ppppppp" : null));
        // Example: a prefilled account with pwdLen 8 and an untouched field checks "ppppppp" and
        // sends the stored md5. With pwdLen 0 and an untouched field, the check gets null.
        String inputValidErr = Util.checkNamePwd(mActivity, account,
                                                                  pwd);

		if (inputValidErr != null)
		{
			UiUtil.showToast(mActivity, inputValidErr);
		}
		else
		{
			UiUtil
					.showLoading(
							mActivity,
							getResources()
									.getString(
											getResources()
													.getIdentifier(
															"eg_string_user_login_loading",
															"string",
															mActivity.getPackageName())));
			// Recorded only when a request is actually sent, for the name match in the 1002
			// handler.
			mLoginAccount = account;
            LoginMgr.getInstance().doLogin(account, md5Pwd, mLoginCallback);
		}

	}

	private void showHint(int info)
	{
		UiUtil.showToast(mActivity, info);
	}

	/**
	 * A clear flag or a missing default account empties both fields and uiAccount. Otherwise the
	 * name is shown, and when the stored md5 is non-empty and pwdLen > 0 the password field gets
	 * pwdLen spaces; for example, pwdLen 6 gives six spaces.
	 */
	private void setLoginEditContent(boolean clear)
	{

		AccountInfo acc = AccountMgr.getInstance().getDefault();

		if (clear || acc == null)
		{
			uiAccount = new AccountInfo(null, null,0);
			 
			mAccountEdit.setText(null);
			mPwdEdit.setText(null);

		}
		else
		{
			mAccountEdit.setText(acc.name);
			mPwdEdit.setText(null);
            int len = acc.pwdLen;
            String md5Pwd = acc.md5Pwd;
            if (md5Pwd != null && md5Pwd.length() > 0 && len > 0)
            {
                String mockPwd = new String();
                for (int i = 0; i < len; i++)
                {
                    mockPwd += ' ';
                }
                mPwdEdit.setText(mockPwd);
            }

            uiAccount = new AccountInfo(acc.name, acc.md5Pwd,acc.pwdLen);		
           // Reset after both setText calls, because the first call fires the password watcher and
           // can set mPwdInputed to true.
           mPwdInputed = false;
			LogUtils.d(
                TAG,
                "setLoginEditContent name:" + acc.name + ",pwdLen:" + acc.pwdLen);
		}

	}

}
