/*
 * Hosts one fragment at a time for flows started through its static helpers, which put an "Action"
 * extra in the launching intent. On a fresh start, parseIntent maps "ResetPwd" to fragment 200,
 * and "BindAccount" to fragment 201 with the third-party uid and account type as arguments. It
 * finishes at once when no action is given. The header close button finishes the activity, and
 * setTitle writes into the header's text view. The static instance is cleared on destroy only if
 * it still refers to this activity.
 */
package com.rensara.sdk.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.rensara.egapp.fb.UiUtil;
import com.rensara.sdk.user.center.BaseFragment;
import com.rensara.sdk.user.center.FragmentFactory;
import com.rensara.utils.LogUtils;

public class GeneralActivity extends FragmentActivity {
    protected static final String TAG = "GeneralActivity";

    public interface FragClickListener {
        void onClick(String fromId, String extra);
    }

    /**
     * Receives fragment clicks but ignores all of them.
     */
    class MyFragListener implements FragClickListener {
        @Override
        public void onClick(String fromId, String extra) {
        }
    }

    private FragmentManager fragmentManager;
    private MyFragListener mMyFragListener;
    private Fragment mLastFrag;

    private static GeneralActivity mInstance;

    public static GeneralActivity getInstance() {
        return mInstance;
    }

    public FragClickListener getFragClickListener() {
        return mMyFragListener;
    }


    public static void startResetPwdActivity(Activity act) {
        Intent intent = new Intent(act, GeneralActivity.class);
        intent.putExtra("Action", "ResetPwd");
        act.startActivity(intent);
    }

    public static void startBindAccountActivity(Context ctx, String actype, String thirdUid) {
        // Rejects null or empty values with a toast instead of launching. ctx is cast to Activity
        // for the toast, so callers must pass an Activity in that case.
        if (null == actype || null == thirdUid || thirdUid.length() <= 0 || actype.length() <= 0) {
            UiUtil.showToast((Activity) ctx, "绑定信息错误");
        } else {
            Intent intent = new Intent(ctx, GeneralActivity.class);
            intent.putExtra("Action", "BindAccount");
            intent.putExtra("ThirdUid", thirdUid);
            intent.putExtra("ThirdAccountType", actype);
            ctx.startActivity(intent);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getResources().getIdentifier("eg_general_activity", "layout", getPackageName()));

        mInstance = this;
        mMyFragListener = new MyFragListener();
        fragmentManager = getSupportFragmentManager();

        // The intent is read only on first creation; on recreation the fragment manager restores
        // the fragment.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            parseIntent(intent);
        }

        View closeView = findViewById(getResources().getIdentifier("eg_header_close", "id", getPackageName()));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void parseIntent(Intent intent) {
        String action = intent.getStringExtra("Action");

        if (null == action) {
            this.finish();
            return;
        }

        // An action other than the two known ones leaves the content container empty.
        if (action != null && action.contentEquals("ResetPwd")) {
            BaseFragment frag = FragmentFactory.createFragment(200);
            updateConentFragment(frag);
        } else if (action.contentEquals("BindAccount")) {
            // The extras are copied into the fragment's arguments under the same keys.
            Bundle b = new Bundle();
            b.putString("ThirdUid", intent.getStringExtra("ThirdUid"));
            b.putString("ThirdAccountType", intent.getStringExtra("ThirdAccountType"));
            LogUtils.d("GeneralActivity", "0 mThirdUid:" + intent.getStringExtra("ThirdUid"));
            BaseFragment frag = FragmentFactory.createFragment(201);
            frag.setArguments(b);
            updateConentFragment(frag);
        }
    }

    @Override
    public void setTitle(int rid) {
        TextView tv = (TextView) findViewById(getResources().getIdentifier("eg_header_inc_title", "id", getPackageName()));
        tv.setText(rid);
    }

    private void updateConentFragment(BaseFragment fragment) {
        updateConentFragment(fragment, false);
    }

    private void updateConentFragment(BaseFragment fragment, boolean addBackStack) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        LogUtils.d(TAG, "set mMyFragListener=" + mMyFragListener);

        // The previously shown fragment is removed explicitly and then replaced in the "content"
        // container.
        if (null != mLastFrag) {
            transaction.remove(mLastFrag);
        }
        mLastFrag = fragment;

        if (null != mLastFrag) {
            transaction.replace(getResources().getIdentifier("content", "id", getPackageName()), fragment);
        }

        if (addBackStack) {
            transaction.addToBackStack(null);
        }

        transaction.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A newer instance may already have been published by its own onCreate; this check stops
        // an older instance's destruction from clearing it.
        if (mInstance == this) {
            mInstance = null;
        }
    }

    public void hideInput() {
        // peekDecorView returns null before the window's view exists, and the keyboard is then
        // left alone.
        View view = getWindow().peekDecorView();

        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
