/*
 * Hosts the SDK's login and registration screens as fragments inside one dialog-like container
 * whose height depends on the screen and on which fragment is shown. onCreate measures the screen,
 * wires the close button and picks the first fragment from the intent. Every later switch goes
 * through updateConentFragment, which swaps fragments and toggles the close button. The static
 * instance lets fragments reach the activity's listener and mLastCode. onDestroy reports mLastCode
 * to LoginMgr unless a login succeeded, so closing the screen in any other way still delivers a
 * result.
 */
package com.rensara.sdk.user;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.third.fbv4.Fb;
import com.rensara.sdk.user.center.BaseFragment;
import com.rensara.sdk.user.center.FragmentFactory;
import com.rensara.sdk.widget.AccountSelectPop;
import com.rensara.utils.LogUtils;

@TargetApi(android.os.Build.VERSION_CODES.GINGERBREAD)
public class NewMainLoginActivity extends FragmentActivity {
    protected static final String TAG = "Center";

    /**
     * Starts as the cancel code and is overwritten by RegCallback; onDestroy reports whatever
     * value is left here.
     */
    public int mLastCode = EGSDK.CODE_USER_LOGIN_CANCEL;
    private BaseFragment mLastFrag;
    private boolean islarge = true;
    /**
     * Set in onCreate and never cleared, so getInstance returns the most recently created
     * activity, even after it is destroyed.
     */
    private static NewMainLoginActivity mInstance;

    public static NewMainLoginActivity getInstance() {
        return mInstance;
    }

    public interface FragClickListener {
        public void onClick(String fromId, String action);
    }

    /**
     * Receives the "Detach" action from RegFragment.onDetach and hides the close button once the
     * registration fragment is gone; any other action is ignored.
     */
    class MyFragListener implements FragClickListener {
        @Override
        public void onClick(String fromId, String action) {
            if (action != null && action.contentEquals("Detach")) {
                mCloseView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private MyFragListener mMyFragListener;

    public FragClickListener getFragClickListener() {
        return mMyFragListener;
    }
    private  LinearLayout ll;
    private  FrameLayout.LayoutParams lp;

    private View mCloseView;
    private  float scale;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(getResources().getIdentifier("eg_reg_login_new", "layout", getPackageName()));
        ll = (LinearLayout) findViewById(getResources().getIdentifier("login_new", "id", getPackageName()));
        lp = (FrameLayout.LayoutParams) ll.getLayoutParams();

        //获取屏幕尺寸，等比缩放
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        scale = dm.density;
        // Screen height in dp: 1920 px at 480 dpi gives 1920 / 3 = 640, which counts as not large,
        // while 1280 px at 240 dpi gives about 853 and stays large.
        double w = dm.heightPixels / (dm.densityDpi / 160.);
        if (w <= 640) {
            islarge = false;
        }
        mInstance = this;
        mMyFragListener = new MyFragListener();
        fragmentManager = getSupportFragmentManager();

        mCloseView = findViewById(getResources().getIdentifier("eg_header_close", "id", getPackageName()));
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the registration fragment is pushed onto the back stack, so popping returns
                // to the login fragment and restores the login height.
                if (mLastFrag instanceof RegFragment) {
                    fragmentManager.popBackStack();
                    if(islarge) {
                        // Converts dp to pixels with rounding: 310 dp at density 2.625 is 813.75 +
                        // 0.5, truncated to 814.
                        lp.height = (int) (310 * scale + 0.5f);
                        ll.setLayoutParams(lp);
                    }else{
                        lp.height = (int) (270 * scale + 0.5f);
                        ll.setLayoutParams(lp);
                    }
                    mCloseView.setVisibility(View.INVISIBLE);
                }
            }
        });
        Fb.getInstance().setActivity(this);
        // On recreation the fragment manager restores the previous fragments itself, so parsing
        // again would add a second fragment.
        if (savedInstanceState == null) {
            parseIntent(getIntent());
        }
    }
    public void showLoginView(){
        if (islarge) {
            lp.height = (int) (310 * scale + 0.5f);
            ll.setLayoutParams(lp);
        }else{
            lp.height = (int) (270 * scale + 0.5f);
            ll.setLayoutParams(lp);
        }
        BaseFragment loginFragment = FragmentFactory.createFragment(100);
        updateConentFragment(loginFragment);

    }
    public void showRegView(){
        if (islarge) {
            // Registration uses 320 dp on large screens, 10 dp taller than the login view.
            lp.height = (int) (320 * scale + 0.5f);
            ll.setLayoutParams(lp);
        }else{
            lp.height = (int) (270 * scale + 0.5f);
            ll.setLayoutParams(lp);
        }
        BaseFragment regFragment = FragmentFactory.createFragment(101);
        updateConentFragment(regFragment, true);

    }
    private void updateConentFragment(BaseFragment fragment) {
        updateConentFragment(fragment, false);
    }
    private FragmentManager fragmentManager;
    /**
     * Removes the previous fragment, puts the new one into the "content" container and, when
     * isPush is true, records the step so popBackStack can undo it. mLastFrag tracks the fragment
     * shown here, and the close button and the close handler both depend on it.
     */
    private void updateConentFragment(BaseFragment fragment, boolean isPush) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        LogUtils.d(TAG, "set mMyFragListener=" + mMyFragListener);
        if (mLastFrag != null) {
            fragmentTransaction.remove(mLastFrag);
        }
        mLastFrag = fragment;
        if (mLastFrag != null) {
            fragmentTransaction.replace(getResources().getIdentifier("content", "id", getPackageName()),
                fragment);
        }

        if (isPush) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();

        // The close button is visible only while the registration fragment is current.
        mCloseView.setVisibility((fragment instanceof RegFragment) ? View.VISIBLE : View.INVISIBLE);
    }
    private void parseIntent(Intent intent) {
        String action = intent.getStringExtra("Action");
        // "Loginentry" opens fragment 103 at registration height, "Reg" pushes the registration
        // fragment, and any other action or no extra at all opens the default login fragment 100.
        if (action != null && action.contentEquals("Loginentry")) {
            if(islarge) {
                lp.height = (int) (320 * scale + 0.5f);
                ll.setLayoutParams(lp);
            }else{
                lp.height = (int) (270 * scale + 0.5f);
                ll.setLayoutParams(lp);
            }
            BaseFragment loginFragment = FragmentFactory.createFragment(103);
            updateConentFragment(loginFragment);
        } else if (action != null && action.contentEquals("Reg")) {
            BaseFragment regFragment = FragmentFactory.createFragment(101);
            updateConentFragment(regFragment, true);
        } else {
            BaseFragment loginFragment = FragmentFactory.createFragment(100);
            updateConentFragment(loginFragment);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fb.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        Fb.getInstance().onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Fb.getInstance().onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AccountSelectPop.getInstance().destroy();
        // A successful login has already been reported, so only cancel or failure codes are sent
        // here.
        if (mLastCode != EGSDK.CODE_USER_LOGIN_SUCCESS) {
            // notify the last result if this activity closes without a successful login
            LoginMgr.getInstance().onUiLoginDone(mLastCode, null);
        }
        // Hands Fb the SDK's stored context in place of this activity, which is being destroyed.
        Fb.getInstance().setActivity(EGSDKImpl.getInstance().getContext());
    }
    public void hideInput() {
        // peekDecorView returns null before the window's views exist; in that case there is no
        // keyboard to hide and nothing happens.
        View v = getWindow().peekDecorView();
        if (v != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

}
