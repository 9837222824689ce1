/*
 * Shows the change-password form and submits the old and new passwords for the current account. On
 * a tap that is not the close button, the change button is disabled, the inputs are checked
 * locally with Util.checkInputPwd, and only input that passes is sent to LoginMgr.doChgPwd. The
 * result code picks a toast; on success the stored default account gets the new password, is
 * saved, and the screen closes through Center's fragment click listener.
 */
package com.rensara.sdk.user.center;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.user.AccountMgr;
import com.rensara.sdk.user.Center;
import com.rensara.sdk.user.LoginMgr;
import com.rensara.utils.UiUtil;
import com.rensara.utils.Util;

public class ChgPwdFragment extends BaseFragment {
    private Activity mActivity;
    private View mRootView;
    private Button chgpwdBt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        View view = inflater.inflate(
                getResources().getIdentifier("eg_center_chgpwd", "layout", mActivity.getPackageName()), null);
        mRootView = view;
        setupViews(view);
        return view;
    }

    private void setupViews(View view) {
        View v = mRootView.findViewById(getResources().getIdentifier("eg_ucenter_chgpwd_btn", "id", mActivity.getPackageName()));
        v.setOnClickListener(mOnClickListener);
        // Kept so the click handler can disable the button while a check or request runs and
        // enable it again afterwards.
        chgpwdBt = (Button) v;

        View v1 = mRootView.findViewById(getResources().getIdentifier("eg_header_close", "id", mActivity.getPackageName()));
        v1.setOnClickListener(mOnClickListener);
        // title
        TextView tv = (TextView) mRootView.findViewById(getResources().getIdentifier("eg_header_inc_title", "id", mActivity.getPackageName()));
        tv.setText(getResources().getIdentifier("eg_ucenter_chgpwd_title", "string", mActivity.getPackageName()));
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	String tag = (String) v.getTag();
            // The close header is told apart by its tag; every other click that reaches this
            // listener is taken as a password-change request.
            if(tag!=null && tag.contains("eg_header_close")){
            	Center.getInstance().getFragClickListener().onClick("chgpwd", "close");
            }else{
            	// Disabling comes first, so a second tap cannot start another request while this
            	// one runs.
            	chgpwdBt.setEnabled(false);
                EditText oldText = (EditText) mRootView.findViewById(getResources().getIdentifier("eg_ucenter_chgpwd_old", "id", mActivity.getPackageName()));
                EditText newText = (EditText) mRootView.findViewById(getResources().getIdentifier("eg_ucenter_chgpwd_new", "id", mActivity.getPackageName()));
                final String pwd = oldText.getText().toString();
                final String newPwd = newText.getText().toString();
                final EGSDK.UserInfo info = EGSDK.getInstance().getUserInfo();
                // A null result means the inputs passed; any other value is the message shown to
                // the user, and no request is made.
                String checkPwd = Util.checkInputPwd(mActivity, pwd, newPwd);
                if (checkPwd != null) {
                	if(mActivity != null ){
                		UiUtil.showToast(mActivity, checkPwd);
                	}
                	chgpwdBt.setEnabled(true);
                } else {
                	// The account name comes from the SDK's current user info, read before the
                	// request is sent.
                	LoginMgr.getInstance().doChgPwd(info.account, pwd, newPwd, new EGSDK.LoginCallback() {
    					@Override
    					public void onLoginResult(int code, EGSDK.UserInfo userInfo) {
    						// The password was changed: the stored default account is updated
    						// and saved, so that the saved credentials match the new password.
    						if (code == LoginMgr.CODE_CHGPWD_OK) {
    							Center.getInstance().hideInput();
    							if(mActivity != null ){
                    				UiUtil.showToast(mActivity, mActivity.getString(mActivity.getResources().getIdentifier("eg_ucenter_chgpwd_succeed", "string", mActivity.getPackageName())));
                				}
    						 	AccountMgr.getInstance().getDefault().setNamePwd(info.account, newPwd);
    		                    AccountMgr.getInstance().save();
                            	Center.getInstance().getFragClickListener().onClick("chgpwd", "close");
                            	// Re-enabling is posted to the UI thread because the callback's
                            	// thread is not fixed by this code.
                            	mActivity.runOnUiThread(new Runnable() {
					                @Override
					                public void run() {
					                	chgpwdBt.setEnabled(true);
					                }
					            });
    						}else if(code == LoginMgr.CODE_CHGPWD_WRONG_PWD)
    						{
    							if(mActivity != null ){
                    				UiUtil.showToast(mActivity, mActivity.getString(mActivity.getResources().getIdentifier("eg_ucenter_chgpwd_pwd_wrong", "string", mActivity.getPackageName())));
                    				chgpwdBt.setEnabled(true);
                				}
                				
    						}else{
    							// Any code other than success or wrong password lands here as a
    							// general failure.
    							if(mActivity != null ){
                    				UiUtil.showToast(mActivity, mActivity.getString(mActivity.getResources().getIdentifier("eg_ucenter_chgpwd_failed", "string", mActivity.getPackageName())));
                				}
                				chgpwdBt.setEnabled(true);
    						}
    					}
    				});
                }
            }
            
        }
    };
}
