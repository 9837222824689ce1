/*
 * Builds a user-center screen with four action slots (bind phone, bind mail, change password,
 * switch user) whose layout, ids, strings and drawables are all looked up by name at runtime.
 * setupViews fills the enabled entries into the leading slots and tags each button with the
 * entry's original index. The shared click listener reads that tag and forwards an action string
 * to the listener held by Center. refreshBindPhone reads the same tags on every resume to relabel
 * phone or mail entries that are already bound.
 */
package com.rensara.sdk.user.center;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.user.Center;
import com.rensara.sdk.user.LoginMgr;
import com.rensara.utils.Cfg;
import com.rensara.utils.LogUtils;

public class UserCenterFragment extends BaseFragment{
    private View mRootView;
    private Activity mActivity;

    private int mIds[];
    private int mStrings[];
    private int mImgs[];
    /**
     * One flag per entry, in the same order as mIds, mStrings and mImgs; its length of four drives
     * every loop. setupViews may clear entries 0 and 1, and nothing sets them back for this
     * fragment instance.
     */
    private boolean mEnabled[] = {true,true,true,true};

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Center.FragClickListener l = Center.getInstance().getFragClickListener();
            LogUtils.d("Center.UserCenterFrag", "OnClickListener " + l);
            // The tag is the entry index, not the slot index, so a packed layout still dispatches
            // the right action. Phone and mail taps do nothing when user info is missing or that
            // item is already bound.
            if((Integer)v.getTag() == 0) {// phone
                EGSDK.UserInfo info =  EGSDK.getInstance().getUserInfo();
                if(info != null && !info.phonebound) {
                    l.onClick("ucenter", "bind_phone");
                }
            } else if((Integer)v.getTag() == 1) { // mail
                EGSDK.UserInfo info =  EGSDK.getInstance().getUserInfo();
                if(info != null && !info.emailBound) {
                    l.onClick("ucenter", "bind_mail");
                }
            } else if((Integer)v.getTag() == 2) { // chg pwd
                l.onClick("ucenter", "chg_pwd");
            } else if((Integer)v.getTag() == 3) { // switch user
                // Switching user turns auto-login off and logs out before the listener is told, so
                // the listener runs after logout has been called.
                LoginMgr.getInstance().setAutoLogin(false);
                EGSDKImpl.getInstance().logOut();
                l.onClick("ucenter", "switch_user");
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        // Inflated with a null parent, so the root view is not attached to the container here.
        mRootView = inflater.inflate(getResources().getIdentifier("eg_center_ucenter", "layout", mActivity.getPackageName()), null);

        mIds = new int[]{
                getResources().getIdentifier("eg_center_ucenter_btn_1", "id", mActivity.getPackageName()),
                getResources().getIdentifier("eg_center_ucenter_btn_2", "id", mActivity.getPackageName()),
                getResources().getIdentifier("eg_center_ucenter_btn_3", "id", mActivity.getPackageName()),
                getResources().getIdentifier("eg_center_ucenter_btn_4", "id", mActivity.getPackageName())
        };
        mStrings = new int[]{
                getResources().getIdentifier("eg_ucenter_bind_phone", "string", mActivity.getPackageName()),
                getResources().getIdentifier("eg_ucenter_bind_email", "string", mActivity.getPackageName()),
                getResources().getIdentifier("eg_ucenter_chgpwd", "string", mActivity.getPackageName()),
                getResources().getIdentifier("eg_ucenter_switch_user", "string", mActivity.getPackageName()),
        };
        mImgs = new int[]{
            getResources().getIdentifier("eg_center_ucenter_bind_phone", "drawable", mActivity.getPackageName()),
            getResources().getIdentifier("eg_center_ucenter_bind_email", "drawable", mActivity.getPackageName()),
            getResources().getIdentifier("eg_center_ucenter_chgpwd", "drawable", mActivity.getPackageName()),
            getResources().getIdentifier("eg_center_ucenter_switch", "drawable", mActivity.getPackageName()),
        };
        setupViews();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // User info is read again each time the fragment resumes, so the bound labels reflect the
        // state at that moment, not only at creation.
        refreshBindPhone();
    }

    private void setupViews() {
        // Cfg switches can drop the phone and mail entries. The change-password and switch-user
        // entries are always shown.
        if(!Cfg.enableBindPhone) {
            mEnabled[0] = false;
        }
        if(!Cfg.enableBindMail){
            mEnabled[1] = false;
        }
        int j = 0;
        // All four slots start INVISIBLE, which keeps their layout space. Only the enabled entries
        // are made visible again in the next loop.
        for(int i=0;i<mEnabled.length;i++) {
            ((View)mRootView.findViewById(mIds[i]).getParent()).setVisibility(View.INVISIBLE);
        }
        // enabled entries are packed into the first slots
        for(int i=0;i<mEnabled.length;i++) {
            // i walks the entries and j counts the slots filled so far. For example, with phone
            // disabled the flags are {F,T,T,T}: slot 0 gets mail (tag 1), slot 1 gets change
            // password, slot 2 gets switch user, and slot 3 stays invisible.
            if(mEnabled[i]) {
                View v = mRootView.findViewById(mIds[j]);
                ((View)v.getParent()).setVisibility(View.VISIBLE);
                // Each slot's parent row is assumed to be a LinearLayout with the ImageButton at
                // child 0 and the label TextView at child 1.
                TextView tv = (TextView)((LinearLayout)v.getParent()).getChildAt(1);
                tv.setText(mStrings[i]);

                ImageButton btn = (ImageButton)((LinearLayout)v.getParent()).getChildAt(0);
                btn.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                btn.setImageResource(mImgs[i]);
                btn.setOnClickListener(mOnClickListener);
                // The tag is written only on filled slots. refreshBindPhone uses a null tag to
                // recognise a slot that was never filled.
                btn.setTag(i);
                j++;
            }
        }
        // The header close button shares the click listener, but it is made invisible further
        // down.
        View v = mRootView.findViewById(getResources().getIdentifier("eg_header_close", "id", mActivity.getPackageName()));
        v.setOnClickListener(mOnClickListener);

        TextView view = (TextView)mRootView.findViewById(getResources().getIdentifier("eg_header_inc_title", "id", mActivity.getPackageName()));
        view.setText(getResources().getIdentifier("eg_ucenter_title", "string", mActivity.getPackageName()));

        TextView name = (TextView)mRootView.findViewById(getResources().getIdentifier("eg_center_ucenter_username", "id", mActivity.getPackageName()));
        EGSDK.UserInfo info =  EGSDKImpl.getInstance().getUserInfo();
        // The account name is shown only when the view exists and the user is logged in. Otherwise
        // the layout's own text stays.
        if(name != null && info != null && info.isLogined()) {
            name.setText(info.account);
        }
        v = mRootView.findViewById(getResources().getIdentifier("eg_header_close", "id", mActivity.getPackageName()));
        v.setVisibility(View.INVISIBLE);
        // Called here as well as in onResume, so the "already bound" labels are correct on first
        // display.
        refreshBindPhone();

    }

    void refreshBindPhone() {
        TextView view = (TextView)mRootView.findViewById(getResources().getIdentifier("eg_center_ucenter_username", "id", mActivity.getPackageName()));
        EGSDK.UserInfo info = EGSDK.getInstance().getUserInfo();
        if(info != null ){
            for(int i=0; i<mEnabled.length; i++) {
                // Walks all four slots and finds each entry by the tag on its ImageButton,
                // wherever packing placed it. Only entries 0 (phone) and 1 (mail) can be
                // relabelled.
                ViewGroup v = (ViewGroup)mRootView.findViewById(mIds[i]).getParent();
                Object o = v.getChildAt(0).getTag();
                if(o == null) {
                    continue;
                }
                int tag = (Integer)o;
                if(info.phonebound && tag == 0) {
                    TextView tv = (TextView)v.getChildAt(1);
                    tv.setText(getResources().getIdentifier("eg_ucenter_bind_phone_already", "string", mActivity.getPackageName()));
                }
                if(info.emailBound && tag == 1) {
                    TextView tv = (TextView)v.getChildAt(1);
                    tv.setText(getResources().getIdentifier("eg_ucenter_bind_email_already", "string", mActivity.getPackageName()));
                }
            }
        }
    }
}
