/*
 * Runs the bind-phone screen: the user picks a dialling prefix from a popup list, enters a number,
 * requests an SMS code, then submits the number and code to bind the phone. The selected prefix is
 * kept in prefixCode and joined with the typed number for both requests. mCodeExpire drives the
 * get-code button through three states: idle, request pending, and a countdown that the smsCd
 * runnable ticks once a second on mHandler. mDetached stops view updates and rescheduling once the
 * fragment leaves its activity.
 */
package com.rensara.sdk.user.center;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rensara.sdk.user.Center;
import com.rensara.sdk.user.LoginMgr;
import com.rensara.utils.LogUtils;
import com.rensara.utils.UiUtil;
import com.rensara.utils.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@TargetApi(android.os.Build.VERSION_CODES.GINGERBREAD)
public class BindPhoneFragment extends BaseFragment {
    protected final static String TAG = "EGSDK.BindPhoneActivity";
    private Button mBtnBind;
    private Button mBtnGetCode;
    private EditText mEditPhoneNum;
    private EditText mEditCode;
    /**
     * Length of the resend countdown in one-second ticks of smsCd.
     */
    private int CODE_EXPIRE_MAX = 60;
    /**
     * Code-button state: 0 is idle, -1 means an SMS request is pending, and a positive value is
     * the seconds left before another code may be requested.
     */
    private int mCodeExpire = 0;
    /**
     * Set in onDetach; updateCodeBtn and smsCd check it so the views are not touched after the
     * fragment has left its activity.
     */
    private boolean mDetached = false;
    private Activity mActivity;
    private View mRootView;
    private Handler mHandler;
    /**
     * Static, so it is shared by every instance and holds whatever setBindPhoneCallback last
     * stored; handleBind passes it to requestBind.
     */
    private static LoginMgr.BindPhoneCallback bindPhoneCallback;


    private View popupView;
    /**
     * Parallel to countrys: index i of one array pairs with index i of the other, so both must
     * keep the same length and order.
     */
    private String[] phonecodes = new String[]{"+60", "+62", "+63", "+65", "+66", "+84", "+86", "+95", "+852", "+853", "+855", "+856", "+670", "+673","+886"};
    private String[] countrys = new String[]{"MY", "ID", "PH", "SG", "TH", "VN", "CN", "MM", "HK", "MO", "KH", "LA", "TL","BN","TW"};
    private PopupWindow popupWindow;
    private LayoutInflater layoutinflater;
    private ImageButton phoneAreaBt;
    private TextView phoneArea;
    private ListView phonePrefix;
    private String prefixCode;
    /**
     * Default index into phonecodes, which selects "+86"; setPrefixCode can replace the prefix it
     * gives.
     */
    private int prefixIndex = 6;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutinflater = inflater;
        mActivity = getActivity();
        View view = inflater.inflate(
                getResources().getIdentifier("eg_center_bind_phone", "layout", mActivity.getPackageName()), null);
        popupView = inflater.inflate(
                getResources().getIdentifier("eg_phone_selector", "layout", mActivity.getPackageName()), null);
        // Bound to the main looper so smsCd runs on the UI thread and can change the views.
        mHandler = new Handler(mActivity.getMainLooper());
        mRootView = view;
        setupViews();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mDetached = true;
    }

    private void setupViews() {
        View v = mRootView.findViewById(getResources().getIdentifier("eg_bind_phone_get_code_btn", "id", mActivity.getPackageName()));
        v.setOnClickListener(mOnClickListener);
        // close
        v = mRootView.findViewById(getResources().getIdentifier("eg_header_close", "id", mActivity.getPackageName()));
        v.setOnClickListener(mOnClickListener);
        // title
        TextView tv = (TextView) mRootView.findViewById(getResources().getIdentifier("eg_header_inc_title", "id", mActivity.getPackageName()));
        tv.setText(getResources().getIdentifier("eg_ucenter_bind_phone_title", "string", mActivity.getPackageName()));
        // phone num
        mEditPhoneNum = (EditText) mRootView.findViewById(getResources().getIdentifier("eg_bind_phone_edit", "id", mActivity.getPackageName()));
        // code
        mEditCode = (EditText) mRootView.findViewById(getResources().getIdentifier("eg_bind_phone_code_edit", "id", mActivity.getPackageName()));
        // get code
        mBtnGetCode = (Button) mRootView.findViewById(getResources().getIdentifier("eg_bind_phone_get_code_btn", "id", mActivity.getPackageName()));
        // bind
        mBtnBind = (Button) mRootView.findViewById(getResources().getIdentifier("eg_bind_phone_bind_btn", "id", mActivity.getPackageName()));
        mBtnBind.setOnClickListener(mOnClickListener);
        // 手机号码前缀代码
        phoneArea = (TextView) mRootView.findViewById(getResources().getIdentifier("phone_area", "id", mActivity.getPackageName()));
        // Start with the default prefix, then let setPrefixCode replace it if the country from
        // Util.GetCountryZipCode is in the list.
        phoneArea.setText(phonecodes[prefixIndex]);
        prefixCode = phonecodes[prefixIndex];
        setPrefixCode();
        phoneAreaBt = (ImageButton) mRootView.findViewById(getResources().getIdentifier("phone_area_bt", "id", mActivity.getPackageName()));

        phonePrefix = (ListView) popupView.findViewById(getResources().getIdentifier("phone_listview", "id", mActivity.getPackageName()));
        MyAdapter adapter = new MyAdapter();
        phonePrefix.setAdapter(adapter);
        phonePrefix.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A list row position is an index into phonecodes, so it becomes both the active
                // prefix and the new prefixIndex.
                prefixCode = phonecodes[position];
                popupWindow.dismiss();
                phoneArea.setText(prefixCode);
                prefixIndex = position;
            }
        });
        // The last argument makes the popup focusable, so it takes touches while it is open.
        popupWindow = new PopupWindow(popupView, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        phoneArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.showAsDropDown(phoneArea, 0, 0);
                popupWindow.update();
            }
        });
        phoneAreaBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both the prefix text and the arrow button open the list under phoneArea; from
                // the button it is shifted 10 pixels left.
                popupWindow.showAsDropDown(phoneArea, -10, 0);
                popupWindow.update();
            }
        });
    }

    private void handleGetCode() {
        final String phoneNum = mEditPhoneNum.getEditableText().toString();
        // An empty or malformed number shows a toast, and no request or state change happens.
        if (!(phoneNum.length() > 0 && isValidPhone(phoneNum))) {
            UiUtil.showToast(mActivity, getResources().getIdentifier("eg_ucenter_bind_phone_num_invalid", "string", mActivity.getPackageName()));
            return;
        }
        // While a countdown runs, another tap only shows the cooldown prompt.
        if (mCodeExpire > 0) {
            // prompt
            UiUtil.showToast(mActivity, getResources().getIdentifier("eg_ucenter_bind_phone_code_cd", "string", mActivity.getPackageName()));
        } else {
            // Marks a pending request, so updateCodeBtn disables the button and number field until
            // the callback arrives.
            mCodeExpire = -1;
            updateCodeBtn();

            LogUtils.d(TAG, "prefixCode + phone:" + prefixCode + phoneNum);
            // The number is sent with its prefix attached, for example "+60" and "123456" become
            // "+60123456".
            LoginMgr.getInstance().requestSmsCode(prefixCode + phoneNum, new LoginMgr.LoginMgrCallback() {

                @Override
                public void onCallback(final int code, final String msg) {
                    LogUtils.d(TAG, "requestSmsCode:" + code);
                    // The callback's thread is not fixed here, so state and views are updated
                    // inside runOnUiThread.
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Only success starts the 60-second countdown. Anything else returns
                            // to idle, so the user can retry at once.
                            if (code == LoginMgr.CODE_SMS_OK) {
                                mCodeExpire = CODE_EXPIRE_MAX;
                                // Schedules the first tick; smsCd then reschedules itself until
                                // the count reaches zero.
                                mHandler.postDelayed(smsCd, 1000);
                                mEditCode.requestFocus();
                                // prompt
                                UiUtil.showToast(mActivity,
                                        mActivity.getResources().getIdentifier("eg_ucenter_bind_phone_get_success", "string", mActivity.getPackageName()));
                            } else {
                                mCodeExpire = 0;
                                // prompt
                                UiUtil.showToast(mActivity, mActivity.getString(mActivity.getResources().getIdentifier("eg_ucenter_bind_phone_get_failed", "string", mActivity.getPackageName())) + (msg == null ? "" :
                                        msg));
                            }
                            // After detach the state still changes, but the views are left alone.
                            if (!mDetached) {
                                updateCodeBtn();
                            }

                        }
                    });

                }
            });

        }
    }

    private boolean isValidPhone(String num) {
        // Accepts 6 to 12 digits and nothing else: "123456" matches, "12345" and "+123456" do not;
        // the prefix is chosen separately.
        String reg = "^\\d{6,12}$";
        Pattern p = Pattern.compile(reg);
        Matcher m = p.matcher(num);
        return m.matches();
    }

    private void updateCodeBtn() {
        if (!mDetached) {
            LogUtils.d(TAG, "updateCodeBtn mCodeExpire=" + mCodeExpire);
            // Any nonzero value, whether pending (-1) or counting down, locks the button and the
            // number field, so the number cannot change while a code is on its way or still valid.
            if (mCodeExpire == 0) {
                mBtnGetCode.setEnabled(true);
                mEditPhoneNum.setEnabled(true);
            } else {
                mBtnGetCode.setEnabled(false);
                mEditPhoneNum.setEnabled(false);
            }
            // Only a positive count shows the "again" label with the seconds filled in; -1 and 0
            // both show the plain label.
            if (mCodeExpire > 0) {
                mBtnGetCode.setText(String.format(getString(getResources().getIdentifier("eg_ucenter_bind_phone_btn_get_code_again", "string", mActivity.getPackageName())), mCodeExpire));
            } else {
                mBtnGetCode.setText(getResources().getIdentifier("eg_ucenter_bind_phone_btn_get_code", "string", mActivity.getPackageName()));
            }

        }

    }

    private Runnable smsCd = new Runnable() {
        @Override
        public void run() {
            LogUtils.d(TAG, "smsCd run");
            // Starting from 60, sixty ticks about one second apart bring the count to 0; that last
            // tick does not reschedule, and updateCodeBtn unlocks the button.
            mCodeExpire--;
            // Rescheduling also stops after detach, which ends the loop.
            if (mCodeExpire > 0 && !mDetached) {
                mHandler.postDelayed(smsCd, 1000);
            }
            updateCodeBtn();
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            // The close button is recognised by its view tag rather than its id; the close action
            // is handed to Center's fragment click listener.
            if (tag != null && tag.contains("eg_header_close")) {
                Center.getInstance().getFragClickListener().onClick("bindphone", "close");
            } else {
                // The get-code and bind buttons share this listener and are told apart by their
                // resource ids.
                if (v.getId() == getResources().getIdentifier("eg_bind_phone_get_code_btn", "id", mActivity.getPackageName())) {
                    handleGetCode();
                }
                if (v.getId() == getResources().getIdentifier("eg_bind_phone_bind_btn", "id", mActivity.getPackageName())) {
                    handleBind();
                }
            }
        }
    };

    private void handleBind() {
        String code = mEditCode.getEditableText().toString();
        // The code is only checked for being non-empty; the phone number gets the same check as in
        // handleGetCode.
        if (!(code.length() > 0)) {
            UiUtil.showToast(mActivity, getResources().getIdentifier("eg_ucenter_bind_phone_no_code", "string", mActivity.getPackageName()));
            return;
        }
        String phoneNum = mEditPhoneNum.getEditableText().toString();
        if (!(phoneNum.length() > 0 && isValidPhone(phoneNum))) {
            UiUtil.showToast(mActivity, getResources().getIdentifier("eg_ucenter_bind_phone_num_invalid", "string", mActivity.getPackageName()));
            return;
        }

        // The button is disabled and relabelled before the request; this class never enables it
        // again, and requestBind receives the button itself.
        mBtnBind.setEnabled(false);
        mBtnBind.setText(
                getResources().getIdentifier("eg_ucenter_bind_phone_binding", "string",
                        mActivity.getPackageName()));
        LoginMgr.getInstance().requestBind(mActivity, mBtnBind, prefixCode + phoneNum, code, bindPhoneCallback);
    }


    private void setPrefixCode() {
        String acronmy = Util.GetCountryZipCode(mActivity);
        for (int i = 0; i < countrys.length; i++) {
            // The country codes are unique, so at most one entry matches; if none match, the
            // default prefix stays.
            if (countrys[i].equals(acronmy)) {
                prefixCode = phonecodes[i];
                phoneArea.setText(phonecodes[i]);
            }
        }
    }


    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return phonecodes.length;
        }

        @Override
        public String getItem(int position) {
            return phonecodes[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row shows phonecodes[position], in the same order that onItemClick uses to read
            // the chosen prefix.
            View view = layoutinflater.inflate(
                    getResources().getIdentifier("eg_phone_selector_item", "layout", mActivity.getPackageName()), null);
            TextView acronym = (TextView) view.findViewById(getResources().getIdentifier("eg_phone_selector_item", "id", mActivity.getPackageName()));
            acronym.setText(phonecodes[position]);
            return view;
        }
    }

    /**
     * Static setter for the callback that handleBind passes on; it applies to every instance.
     */
    public static void setBindPhoneCallback(LoginMgr.BindPhoneCallback phoneCallback) {
        bindPhoneCallback = phoneCallback;
    }
}
