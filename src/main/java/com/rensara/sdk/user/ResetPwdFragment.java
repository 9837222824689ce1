/*
 * Lets a user request a password reset by entering an account plus either a phone number or an
 * email address, on a screen whose layout, views and strings are all looked up by name at runtime.
 * setupViews wires the confirm button and builds hint texts from the reset channels that Cfg
 * enables. A click validates both fields, disables the button and calls LoginMgr with
 * mResetCallback. The callback runs on the UI thread and, on success, swaps the form for a success
 * message and turns the button into a close action through mReseted; on failure it shows a toast
 * and restores the button.
 */
package com.rensara.sdk.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rensara.sdk.user.center.BaseFragment;
import com.rensara.utils.Cfg;
import com.rensara.utils.LogUtils;
import com.rensara.utils.UiUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResetPwdFragment extends BaseFragment {

    /**
     * Filled in setupViews only to set its hint; the click handler reads the field through its own
     * local variable.
     */
    EditText phoneEdit;
    private View mRootView;
    private Button mConfirmBtn;
    private Activity mActivity;
    /**
     * Set only by a successful reset callback; once true, the next confirm click finishes the host
     * activity instead of sending another request.
     */
    private boolean mReseted = false;
    /**
     * Records which channel the pending request used, so the callback can pick the matching
     * success text; it is written just before the request is sent.
     */
    boolean mResetByMail = false;
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	// Assumes any tag set on a clicked view is a String.
        	String tag_v=(String) v.getTag();
        	// the header close button is recognised by its tag
        	if(tag_v!=null && tag_v.contains("eg_header_close")){
                Center.getInstance().getFragClickListener().onClick("resetpwd","close");
        	}else{
        		
            if (mReseted) {
                mActivity.finish();
            } else {
                // Both fields are looked up again from the root view on every click rather than
                // being cached.
                EditText accountEdit = (EditText) mRootView.findViewById(getResources()
                        .getIdentifier("eg_ucenter_resetpwd_acc", "id", mActivity.getPackageName()));
                EditText phoneEdit = (EditText) mRootView.findViewById(getResources()
                        .getIdentifier("eg_ucenter_resetpwd_phonenum", "id", mActivity.getPackageName()));
                String acc = accountEdit.getText().toString();
                String phone = phoneEdit.getText().toString();
                if (acc.length() <= 0 || phone.length() <= 0
                        || !(isValidPhone(phone) || isValidMail(phone))) {
                    UiUtil.showToast(mActivity, getResources()
                            .getIdentifier("eg_ucenter_reset_pwd_err_input_invalid",
                                    "string", mActivity.getPackageName()));
                    return;
                }
                // Disabling the button with in-progress text blocks a second request while one is
                // pending; the callback re-enables it on both outcomes.
                mConfirmBtn.setEnabled(false);
                mConfirmBtn.setText(getResources().getIdentifier(
                        "eg_ucenter_reset_pwd_btn_resetting", "string", mActivity.getPackageName()));
                // Input that is a valid mail goes to resetPwdMail; anything else already passed
                // the phone check above and goes to resetPwd.
                mResetByMail = isValidMail(phone);
                if (mResetByMail) {
                    LoginMgr.getInstance().resetPwdMail(acc, phone, mResetCallback);
                } else {
                    LoginMgr.getInstance().resetPwd(acc, phone, mResetCallback);
                }
            }
      	}
     }
    };
  
	/**
	 * Result of either reset call; CODE_RESET_OK is treated as success and any other code as
	 * failure.
	 */
	private LoginMgr.LoginMgrCallback mResetCallback = new LoginMgr.LoginMgrCallback() {

        @Override
        public void onCallback(final int code, final String msg) {
            // The result may arrive on any thread, so UI work is posted to the activity's UI
            // thread; with no activity captured, the result is dropped.
            if (mActivity != null) {

                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (code == LoginMgr.CODE_RESET_OK) {
                            mReseted = true;
                            // On success the form container is hidden and the hint view is reused
                            // for the success message, which differs for mail and phone resets.
                            mRootView.findViewById(
                                    mActivity.getResources().getIdentifier("eg_resetpwd_main", "id", mActivity.getPackageName()))
                                    .setVisibility(View.GONE);
                            if (mActivity != null) {
                                TextView textView = ((TextView) mRootView.findViewById(mActivity.getResources()
                                        .getIdentifier("eg_resetpwd_hint", "id", mActivity.getPackageName())));
                                textView.setText(mResetByMail ? mActivity.getResources().getIdentifier("eg_ucenter_reset_pwd_success_email",
                                                "string", mActivity.getPackageName()) : mActivity.getResources().getIdentifier(
                                        "eg_ucenter_reset_pwd_success", "string", mActivity.getPackageName()));
                                // The button now reads OK and, with mReseted true, closes the
                                // activity on its next click.
                                mConfirmBtn.setText(mActivity.getResources().getIdentifier("eg_string_general_ok",
                                                "string", mActivity.getPackageName()));
                            }
                        } else {
                            if (mActivity != null) {
                                // The server message is appended when present, so a null msg
                                // yields only the generic failure text.
                                UiUtil.showToast(mActivity, mActivity
                                        .getString(mActivity.getResources().getIdentifier(
                                                "eg_ucenter_reset_pwd_fail", "string", mActivity.getPackageName()))
                                        + (null == msg ? "" : msg));
                                mConfirmBtn.setText(mActivity.getResources().getIdentifier(
                                        "eg_ucenter_reset_pwd_btn_reset", "string", mActivity.getPackageName()));
                            }
                        }
                        // Runs on both branches, undoing the disable done when the request was
                        // sent.
                        mConfirmBtn.setEnabled(true);
                    }

                });
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every later resource lookup, including those in the click handler and callback, uses the
        // activity captured here, so onCreateView must run first.
        mActivity = getActivity();
        // The layout is inflated without a parent view.
        View fragmentView = inflater.inflate(
                getResources().getIdentifier("eg_ucenter_resetpwd", "layout",mActivity.getPackageName()),
                null);
        mRootView = fragmentView;
        setupViews(fragmentView);
        return fragmentView;
    }

    private void setupViews(View fragmentView) {
    	
        phoneEdit = (EditText) mRootView.findViewById(getResources()
                .getIdentifier("eg_ucenter_resetpwd_phonenum", "id", mActivity.getPackageName()));
        // The same view gets the click listener and is kept as mConfirmBtn, so the layout must
        // define it as a Button.
        View v = mRootView.findViewById(getResources()
                .getIdentifier("eg_ucenter_resetpwd_btn", "id", mActivity.getPackageName()));
        v.setOnClickListener(mOnClickListener);
        mConfirmBtn = (Button) v;
        mActivity.setTitle(getResources().getIdentifier("eg_ucenter_reset_pwd_title",
				"string", mActivity.getPackageName()));
        TextView hint = (TextView) mRootView.findViewById(getResources()
                .getIdentifier("eg_resetpwd_hint", "id", mActivity.getPackageName()));

        // list the enabled reset channels, e.g. "phone or email"
        String which = (Cfg.enableBindPhone ? mActivity.getString(getResources()
                .getIdentifier("eg_ucenter_reset_pwd_phone", "string", mActivity.getPackageName())) : "");
        // With both flags on, which becomes phone text + "or" text + email text; with only mail
        // enabled it is just the email text; with neither it is empty.
        which += (Cfg.enableBindPhone && Cfg.enableBindMail ? mActivity.getString(getResources()
                .getIdentifier("eg_ucenter_reset_pwd_or", "string", mActivity.getPackageName())) : "");
        which += (Cfg.enableBindMail ? mActivity.getString(getResources()
                .getIdentifier("eg_ucenter_reset_pwd_email", "string", mActivity.getPackageName())) : "");

        // The condition template receives which twice, so the string resource is formatted with
        // two arguments.
        String hintStr = String.format(mActivity.getString(getResources()
                .getIdentifier("eg_ucenter_reset_pwd_hint_condition", "string", mActivity.getPackageName())),
                which, which);

        // Logs the raw template and both derived strings under the zdbg tag.
        LogUtils.d("zdbg","aa:"+mActivity.getString(getResources()
                .getIdentifier("eg_ucenter_reset_pwd_hint_condition", "string", mActivity.getPackageName())));
        LogUtils.d("zdbg","which:"+which);
        LogUtils.d("zdbg","hintStr:"+hintStr);
		
        hint.setText(hintStr);
        // The phone field's hint names the same channels as the condition text.
        phoneEdit.setHint(String.format(mActivity.getString(getResources()
                        .getIdentifier("eg_ucenter_reset_pwd_bound_to", "string", mActivity.getPackageName())),
                        which));
        // The close button is found in the host activity's view tree, not in this fragment's
        // layout, and is only made visible here.
        v = mActivity.findViewById(getResources().getIdentifier("eg_header_close", "id", mActivity.getPackageName()));
        v.setVisibility(View.VISIBLE);
    }

    /**
     * Matches exactly 11 digits: prefix 13, 15, 17 or 18, one further digit (any but 4 after 15),
     * then eight digits; "15912345678" matches and "15412345678" does not.
     */
    private boolean isValidPhone(String num) {
        Pattern p = Pattern
                .compile("^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}$");
        Matcher m = p.matcher(num);
        return m.matches();
    }

    private boolean isValidMail(String mail) {
        Pattern p = Pattern
                .compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
        Matcher m = p.matcher(mail);
        return m.matches();
    }
}
