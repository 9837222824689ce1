/*
 * Shows the account registration form in one of two modes: plain registration inside
 * NewMainLoginActivity, or registration bound to a third-party uid inside GeneralActivity, with
 * the uid and account type taken from the fragment arguments. doReg checks the input and the
 * agreement checkbox, hashes the password and calls the matching LoginMgr register method with a
 * RegCallback. On success, RegCallback saves the account as the default, enables auto login and
 * closes the host. In binding mode it then logs in again and opens the user center; otherwise it
 * reports through onUiLoginDone. On failure it shows a message chosen by the result code.
 */
package com.rensara.sdk.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.user.center.BaseFragment;
import com.rensara.utils.Cfg;
import com.rensara.utils.EGPreference;
import com.rensara.utils.LogUtils;
import com.rensara.utils.UiUtil;
import com.rensara.utils.Util;

public class RegFragment extends BaseFragment {
    private static final String TAG = "EGSDK.RegFragment";

    private Activity mActivity;
    private View mRootView;
    EditText mAccountEdit, mPwdEdit;
    /**
     * Both come from the arguments and stay null without them; binding needs both to be present.
     */
    private String mThirdUid,mThirdUidAccountType;
    /**
     * Filled by each doReg call and read again by the binding login in RegCallback.
     */
    private String account,pwd;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
          mThirdUid = arg.getString("ThirdUid");
          mThirdUidAccountType = arg.getString("ThirdAccountType");
          LogUtils.d(TAG, "RegFragment mThirdUid:"+mThirdUid);
          LogUtils.d(TAG, "RegFragment mThirdUidAccountType:"+mThirdUidAccountType);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // mActivity is assigned only in onCreateView, so if no view was created it is still null
        // here and the detach notice is skipped.
        if (mActivity instanceof NewMainLoginActivity) {
            NewMainLoginActivity.getInstance().getFragClickListener().onClick("RegFragment", "Detach");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mActivity = getActivity();
        int id = getResources().getIdentifier("eg_user_reg_inc", "layout", mActivity.getPackageName());
        // The view is inflated without a parent, so the container's layout parameters are not
        // applied to it.
        mRootView = inflater.inflate(id, null);
        setupViews(mRootView);
        return mRootView;
    }

    private void setupViews(View rootView) {
        mAccountEdit = (EditText) mRootView.findViewById(getResources().getIdentifier("eg_user_edittext_account", "id", mActivity.getPackageName()));
        mPwdEdit = (EditText) mRootView.findViewById(getResources().getIdentifier("eg_user_edittext_pwd", "id", mActivity.getPackageName()));
        String user = mAccountEdit.getText().toString();
        if (Cfg.enableRegRandomName) {
            // Yields 0 to 999999, and %06d zero-pads it, so 42 becomes the name "eg000042".
            int random = (int) (Math.random() * 1000000);
            String digits = String.format("%06d", random);
            user = "eg" + digits;
        }
        mAccountEdit.setText(user);
        Button btn = (Button) mRootView.findViewById(getResources().getIdentifier("eg_user_reg_btn", "id", mActivity.getPackageName()));
        btn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doReg();
            }
        });
        View privacy = mRootView.findViewById(getResources().getIdentifier("eg_reg_txt_privacy_link", "id", mActivity.getPackageName()));
        privacy.setVisibility(View.VISIBLE);
        privacy.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                Intent intent = new Intent(mActivity, DisclaimersActivity.class);
                mActivity.startActivity(intent);} catch (Exception e) { }
            }
        });

        // The binding mode changes the title, shows the bind hint, replaces the hint text for "fb"
        // accounts, clears the account field even if a random name was set, and hides the
        // agreement row.
        if (mActivity instanceof GeneralActivity) {
            GeneralActivity a = (GeneralActivity)(mActivity);
            a.setTitle(getResources().getIdentifier("eg_user_register_with_uid_title", "string", mActivity.getPackageName()));
            mRootView.findViewById(getResources().getIdentifier("eg_user_reg_bind_hint_textview", "id", mActivity.getPackageName())).setVisibility(View.VISIBLE);
            if (mThirdUidAccountType!=null && mThirdUidAccountType.contentEquals("fb")) {
                TextView tv = (TextView)mRootView.findViewById(getResources().getIdentifier("eg_user_reg_bind_hint_textview", "id", mActivity.getPackageName()));
                if (tv!=null) {
                    tv.setText(getResources().getIdentifier("eg_user_register_with_fbuid_hint", "string", mActivity.getPackageName()));
                }
            }
            mAccountEdit.setText("");
            // The confirm label is used only when both binding values were passed in.
            if (mThirdUid!=null && mThirdUidAccountType!=null) {
                btn.setText(getResources().getIdentifier("eg_user_register_with_uid_confirm", "string", mActivity.getPackageName()));
            }
            mRootView.findViewById(getResources().getIdentifier("eg_reg_agree_layout", "id", mActivity.getPackageName())).setVisibility(View.GONE);
        }
    }

    private void doReg() {
        account = mAccountEdit.getText().toString();
        pwd = mPwdEdit.getText().toString();
        // A non-null result is an error message, and registration stops after showing it.
        String tips = Util.checkNamePwd(mActivity, account, pwd);
        if (tips != null) {
            UiUtil.showToast(mActivity, tips);
            return;
        }
        CheckBox cb = (CheckBox)mRootView.findViewById(getResources().getIdentifier("eg_reg_agree_checkbox", "id", mActivity.getPackageName()));
        // The same checkbox is tested in both modes, including binding mode, where its row is
        // hidden.
        if (!cb.isChecked()) {
            UiUtil.showToast(mActivity, getResources().getIdentifier("eg_string_user_reg_not_checked_hint", "string", mActivity.getPackageName()));
            return;
        }
        UiUtil.showLoading(mActivity, getResources().getString(getResources().getIdentifier("eg_string_user_login_loading", "string", mActivity.getPackageName())));
        // Only this hash is sent, taken over the password followed by the account: password "abc"
        // with account "eg1" hashes "abceg1". RegCallback keeps just the hash and the password
        // length.
        String md5 = Util.md5(pwd + account);
        if (mActivity instanceof GeneralActivity) {
            if (mThirdUid!=null && mThirdUidAccountType!=null) {
                EGSDK.UserInfo info = LoginMgr.getInstance().getUserInfo();
                // The current user info is kept in the SDK only when it still needs binding and
                // its third-party type and uid match this fragment's arguments.
                boolean keepUserInfoInSDK = (info!=null && info.needBind() && info.thirdAccountType.contentEquals(mThirdUidAccountType) && info.thirdUid.contentEquals(mThirdUid));
                LoginMgr.getInstance().doRegisterWithUid(account, md5, mThirdUid, mThirdUidAccountType, new RegCallback(account, md5, pwd.length(), true), keepUserInfoInSDK);
            } else {
                // No request is sent on this branch, so no callback will close the loading dialog;
                // it has to be dismissed here.
                UiUtil.dissmissLoading(mActivity);
                UiUtil.showToast(mActivity, "Binding info not valid");
            }
        } else {
            LoginMgr.getInstance().doRegister(account, md5, new RegCallback(account, md5, pwd.length(), false));
        }
    }
    /**
     * Carries the account, hashed password, password length and mode into the asynchronous result,
     * so the success path can store the account without reading the form again.
     */
    private class RegCallback implements EGSDK.LoginCallback {
        private String mAcc,mMd5Pwd;
        private int mPwdLen;
        private boolean mIsBinding;
        public RegCallback(String acc, String md5Pwd, int pwdLen, boolean isBinding) {
            mAcc = acc;
            mMd5Pwd = md5Pwd;
            mPwdLen = pwdLen;
            mIsBinding = isBinding;
        }
        @Override
        public void onLoginResult(int code, EGSDK.UserInfo userInfo) {
            if (!mIsBinding) {
                // In plain mode the host's mLastCode is set: success stops onDestroy from
                // reporting again, and a failure code is what gets reported if the user then
                // closes the screen.
                NewMainLoginActivity.getInstance().mLastCode = code;
            }
            LogUtils.d(TAG, "doRegister:" + "code=" + code + " " + userInfo);
            UiUtil.dissmissLoading(mActivity);
            if (code == EGSDK.CODE_USER_LOGIN_SUCCESS) {
                AccountMgr.AccountInfo i = new AccountMgr.AccountInfo(mAcc, mMd5Pwd, mPwdLen);
                AccountMgr.getInstance().addDefault(i);
                LoginMgr.getInstance().setLastLoginType(LoginMgr.LOGIN_TYPE_ACCOUNT);
                LoginMgr.getInstance().setAutoLogin(true);
                // The host is finished before the follow-up steps, which still use mActivity for
                // toasts and preferences.
                mActivity.finish();
                if (mIsBinding) {
                    showHint(getResources().getIdentifier("eg_string_user_reg_bind_account_success", "string", mActivity.getPackageName()));
                    // Logs in again with the account and password fields from the latest doReg,
                    // hashed the same way as the registration request.
                    LoginMgr.getInstance().doLogin(account, Util.md5(pwd + account), new EGSDK.LoginCallback() {
                        @Override
                        public void onLoginResult(int code, EGSDK.UserInfo userInfo) {
                            // For code 1002, the saved password is cleared and the login-directly
                            // flag is reset to 0 before the result is passed on.
                            if (code == 1002) {
                                EGPreference.saveString(mActivity, EGPreference.EG_PREF_PWD, "");
                                EGPreference.saveInt(mActivity, EGPreference.EG_PREF_LOGIN_DIRECTLY, 0);
                            }
                            LoginMgr.getInstance().notifyLoginDone(code, userInfo);
                            EGSDK.getInstance().openUCenter();
                        }
                    });
                } else {
                    LoginMgr.getInstance().onUiLoginDone(code, userInfo);
                }
            } else {
                LoginMgr.getInstance().setAutoLogin(false);
                // 1006, 1007 and 1008 each select their own registration failure string, and any
                // other code falls back to the generic failure message.
                showHint(code == 1006 ?
                    getResources().getIdentifier("eg_string_user_reg_fail_user_exist", "string", mActivity.getPackageName())
                    : (code == 1007 ? getResources().getIdentifier("eg_string_user_reg_fail_param_invalid", "string", mActivity.getPackageName())
                    : code == 1008 ? getResources().getIdentifier("eg_string_user_reg_fail_uid_exists", "string", mActivity.getPackageName()) : getResources().getIdentifier("eg_string_user_reg_fail", "string", mActivity.getPackageName())));
            }
        }
    }
    private void showHint(int resId) {
        UiUtil.showToast(mActivity, resId);
    }
}
