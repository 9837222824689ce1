/*
 * Hosts the user-center screen: a radio group of three tabs whose checked position, looked up in
 * mTabIds, is passed to FragmentFactory.createFragment, and the result is placed in the "content"
 * container. Fragments call back through getFragClickListener. "ucenter" actions push second-level
 * fragments on the back stack, and any "close" action pops it. onCreate publishes the instance
 * statically and, for a logged-in user, sends the uid with "_eg" appended as the "CsUid" role
 * value.
 */
package com.rensara.sdk.user;

import android.annotation.TargetApi;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.user.center.BaseFragment;
import com.rensara.sdk.user.center.FragmentFactory;
import com.rensara.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

@TargetApi(android.os.Build.VERSION_CODES.GINGERBREAD)
public class Center extends FragmentActivity {
    protected static final String TAG = "Center";

    public interface FragClickListener {
        void onClick(String fromId, String extra);
    }

    /**
     * fromId must be non-null, and so must extra when fromId is "ucenter", since contentEquals is
     * called on them.
     */
    class MyFragListener implements FragClickListener {
        @Override
        public void onClick(String fromId, String extra) {
            if (fromId.contentEquals("ucenter")) {
                if (extra.contentEquals("switch_user")) {
                    finish();
                } else if (extra.contentEquals("chg_pwd")) {
                    // Second-level fragments go on the back stack so that a later "close" or tab
                    // change pops back to the tab's own fragment.
                    BaseFragment frag = FragmentFactory.createFragment2ndLevel(12);
                    updateConentFragment(frag, true);
                } else if (extra.contentEquals("bind_phone")) {
                    EGSDK.UserInfo info = EGSDK.getInstance().getUserInfo();
                    // Binding screens open only when user info exists and that item is not yet
                    // bound; otherwise the click does nothing.
                    if (null == info || true == info.phonebound) {
                        return;
                    }

                    BaseFragment frag = FragmentFactory.createFragment2ndLevel(10);
                    updateConentFragment(frag, true);

                } else if (extra.contentEquals("bind_mail")) {
                    EGSDK.UserInfo info = EGSDK.getInstance().getUserInfo();
                    if (null == info || true == info.emailBound) {
                        return;
                    }

                    BaseFragment frag = FragmentFactory.createFragment2ndLevel(11);
                    updateConentFragment(frag, true);
                }
            }

            // Checked for any fromId, so every fragment can dismiss a pushed screen this way.
            if (extra != null && extra.contentEquals("close")) {
                fragmentManager.popBackStack();
            }

        }
    }

    private FragmentManager fragmentManager;
    private MyFragListener mMyFragListener;
    private Fragment mLastFrag;
    private RadioGroup radioGroup;

    int[] mTabIds;

    private static Center mInstance;

    public static Center getInstance() {
        return mInstance;
    }

    public FragClickListener getFragClickListener() {
        return mMyFragListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getResources().getIdentifier("eg_center", "layout", getPackageName()));

        // Array order sets the index handed to createFragment: 0 for ucenter, 1 for cs, 2 for
        // homepage. The ids are resolved by resource name at runtime.
        mTabIds = new int[]{
                    getResources().getIdentifier("eg_center_tab_ucenter", "id", getPackageName()),
                    getResources().getIdentifier("eg_center_tab_cs", "id", getPackageName()),
                    getResources().getIdentifier("eg_center_tab_homepage", "id", getPackageName()),
                };
        mInstance = this;
        mMyFragListener = new MyFragListener();
        fragmentManager = getSupportFragmentManager();
        radioGroup = (RadioGroup) this.findViewById(getResources().getIdentifier("eg_center_tabs", "id", getPackageName()));

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                LogUtils.d("zdbg", "changed: " + checkedId);
                int i, total = mTabIds.length;
                // Stays -1 when the checked id matches no tab, and that value is passed on
                // unchanged.
                int selected = -1;
                for (i = 0; i < total; i ++) {
                    RadioButton rb = (RadioButton)findViewById(mTabIds[i]);
                    if (checkedId == rb.getId()) {
                        selected = i;
                        break;
                    }
                }

                // Drops any pushed second-level screen first, so the new tab starts from its own
                // fragment.
                fragmentManager.popBackStack();
                BaseFragment fragment = FragmentFactory.createFragment(selected);
                updateConentFragment(fragment);

            }
        });

        // The intent is read only on a fresh start; on recreation the fragment manager restores
        // the fragments itself.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            parseIntent(intent);
        }

        EGSDK.UserInfo userInfo = LoginMgr.getInstance().getUserInfo();
        if (null != userInfo && userInfo.isLogined()) {
            Map<String, String> roleInfo = new HashMap<String, String>();
            String _uid = userInfo.uid + "_eg";

            roleInfo.put("CsUid", _uid);
            EGSDK.getInstance().updateRoleInfo(roleInfo);
        }
    }

    private void updateConentFragment(BaseFragment fragment) {
        updateConentFragment(fragment, false);
    }

    private void updateConentFragment(BaseFragment fragment, boolean addBackStack) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        LogUtils.d(TAG, "set mMyFragListener=" + mMyFragListener);

        // mLastFrag is removed explicitly before the replace; a null fragment only removes the
        // previous one.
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

    private void parseIntent(Intent settintIntent) {
        String tab = settintIntent.getStringExtra("Tab");

        // "Cs" checks tab 1, whose change listener loads its fragment. Anything else checks tab 0
        // and also loads fragment 0 directly, so content appears even if that tab was already
        // checked and no change event fires.
        if (tab != null && tab.contentEquals("Cs")) {
            openTab(1);
        } else {
            openTab(0);
            BaseFragment fragment = FragmentFactory.createFragment(0);

            updateConentFragment(fragment);
        }
    }

    private void openTab(int i) {
        RadioButton selTab = (RadioButton) findViewById(mTabIds[i]);
        selTab.setChecked(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        radioGroup.setOnClickListener(null);
        radioGroup = null;
    }

    public void hideInput() {
        // peekDecorView returns null before the window's view exists, and then nothing is done.
        View view = getWindow().peekDecorView();

        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
