/*
 * Shows a screen where the user types an email address to bind to their account. setupViews sends
 * clicks on the bind and header close buttons to one listener. A close click is reported to
 * Center's fragment click listener. A bind click runs handleBind, which validates the address,
 * shows a loading indicator and passes the request to LoginMgr along with the statically stored
 * callback. That callback has to be installed through setBindEmailCallback before a bind, because
 * handleBind forwards whatever the field holds.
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

import com.rensara.sdk.user.Center;
import com.rensara.sdk.user.LoginMgr;
import com.rensara.utils.UiUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BindEmailFragment extends BaseFragment {
	protected static final String TAG = "EGSDK.BindEmailActivity";
	private View mRootView;
	private EditText mEditEmail;
	/**
	 * Static, so every instance shares it and it outlives any single fragment; the last value set
	 * wins.
	 */
	private static LoginMgr.BindEmailCallback bindEmailCallback;
	private Button mBtnBind;
	private Activity mActivity;
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The close button is recognised by a String tag containing eg_header_close; other
			// views are matched by resource ID.
			String tag_v=(String) v.getTag();
			// the header close button is recognised by its tag
        	if(tag_v!=null && tag_v.contains("eg_header_close")){
        		Center.getInstance().getFragClickListener().onClick("bindmail","close");
        	}else{
        		
            if (v.getId() == getResources().getIdentifier("eg_bind_email_bind_btn", "id", mActivity.getPackageName())){
                handleBind();
            }
      	}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		mActivity=getActivity();
		View fragmentView = inflater.inflate(getResources().getIdentifier("eg_center_bind_email", "layout", mActivity.getPackageName()), null);
		mRootView=fragmentView;
		setupViews();
		return fragmentView;
	}
	
	private void setupViews() {
		View v = mRootView.findViewById(getResources().getIdentifier("eg_bind_email_bind_btn", "id", mActivity.getPackageName()));
		v.setOnClickListener(mOnClickListener);

        // Here the close button is found in this fragment's own layout and shares the bind
        // button's listener.
        v = mRootView.findViewById(getResources().getIdentifier("eg_header_close", "id", mActivity.getPackageName()));
        v.setOnClickListener(mOnClickListener);
        TextView tv = (TextView) mRootView.findViewById(getResources()
                .getIdentifier("eg_header_inc_title", "id", mActivity.getPackageName()));
        tv.setText(getResources().getIdentifier("eg_ucenter_bind_email", "string", mActivity.getPackageName()));

        mEditEmail = (EditText) mRootView.findViewById(getResources().getIdentifier("eg_bind_email_edit", "id", mActivity.getPackageName()));
        // This is the same view found at the top of the method, so setting the listener again
        // changes nothing.
        mBtnBind = (Button) mRootView.findViewById(getResources().getIdentifier("eg_bind_email_bind_btn", "id", mActivity.getPackageName()));
        mBtnBind.setOnClickListener(mOnClickListener);
    }
	
    private boolean isValidMail(String mail) {
        Pattern p = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
        Matcher m = p.matcher(mail);
        return m.matches();
    }
	
    private void handleBind() {
        String email = mEditEmail.getEditableText().toString();
        // An empty field or an address like "abc" shows the invalid toast and returns without a
        // request.
        if (email.length() <= 0 || !isValidMail(email)) {
            UiUtil.showToast(mActivity, getResources().getIdentifier("eg_ucenter_bind_email_invalid", "string", mActivity.getPackageName()));
            return;
        }
        // The loading indicator is shown before the request, and this class never hides it.
        UiUtil.showLoading(mActivity,mActivity.getString((getResources().getIdentifier("eg_ucenter_bind_email_binding", "string", mActivity.getPackageName()))));
        LoginMgr.getInstance().requestBindEmail(mActivity, email, bindEmailCallback);

    }

    /**
     * Must be called before the user taps bind; a null value is passed on to requestBindEmail
     * unchanged.
     */
    public static void setBindEmailCallback(LoginMgr.BindEmailCallback emailCallback) {
        bindEmailCallback = emailCallback;
    }

}
