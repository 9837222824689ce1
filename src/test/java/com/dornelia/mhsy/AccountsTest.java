package com.dornelia.mhsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.user.AccountMgr;
import com.rensara.sdk.user.Center;
import com.rensara.sdk.user.DisclaimersActivity;
import com.rensara.sdk.user.GeneralActivity;
import com.rensara.sdk.user.LoginMgr;
import com.rensara.sdk.user.NewMainLoginActivity;
import com.rensara.sdk.widget.AccountSelectPop;
import com.rensara.sdk.widget.FloatViewWelcome;
import com.rensara.utils.EGPreference;
import com.rensara.utils.Util;
import com.zalvovia.sdkconnector.Connector;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Drives the account flows through Connector and the SDK screens, checking game messages, server
 * log and saved accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends SdkTestBase {
    private static final String ACCOUNTS = "https://accounts.vendor.example/ENAOServer/";

    /**
     * Several tests set a Facebook sign-in; clearing it keeps each test starting signed out.
     */
    @After
    public void signOutOfFacebook() {
        LoginManager.signInForTest(null, null);
    }

    /**
     * Unique per run so registrations do not collide. nanoTime mod 10^11 is at most 8 base-36
     * digits, so names are 4 to 11 characters, inside the 4 to 32 account rule.
     */
    static String newName() {
        return "acc" + Long.toString(System.nanoTime() % 100000000000L, 36);
    }

    static void registerOnServer(String name, String pwd) throws Exception {
        // The server takes md5 of the password followed by the account name, the same form
        // AccountMgr keeps as md5Pwd.
        StandIns.post(ACCOUNTS + "register.action", "account=" + name + "&pwd=" + Util.md5(pwd + name));
    }

    private NewMainLoginActivity openLogin() throws Exception {
        Connector.OpenLogin();
        return started(NewMainLoginActivity.class);
    }

    private void skipEntryScreen() {
        // Marks the SDK as run before, so the login opens on the account form rather than the
        // entry screen.
        EGPreference.saveString(launcher, EGPreference.EG_SDK_ISFIRST, "nofirst");
    }

    private String welcomeText() throws Exception {
        // The welcome float appears after login without blocking, so poll for its static instance
        // before reading it.
        StandIns.waitFor("welcome", () -> getStatic(FloatViewWelcome.class, "mFloatViewWelcome") != null);
        FloatViewWelcome welcome = (FloatViewWelcome) getStatic(FloatViewWelcome.class, "mFloatViewWelcome");
        return ((TextView) welcome.findViewById(id("eg_user_welcome_text"))).getText().toString();
    }

    private Center openUserCenterAsAccount() throws Exception {
        signInAsAccount();
        Connector.ShowUserCenter();
        return started(Center.class);
    }

    @Test
    public void firstLoginAsGuestFromTheEntryScreen() throws Exception {
        NewMainLoginActivity login = openLogin();
        // A first run opens the entry screen; after logout the login screen opens with no Action.
        assertEquals("Loginentry", login.getIntent().getStringExtra("Action"));
        click(login, "eg_user_login_fast_btn");
        StandIns.waitForMessage("CBUserLoginSuccess");
        String sent = lastMessage("CBUserLoginSuccess");
        // Keys and values are joined by "#=#equal#=#"; both uid and token must be present.
        assertTrue(sent, sent.contains("uid#=#equal#=#" + Connector.GetUserId()) && sent.contains("token#=#equal#=#"));
        assertTrue(login.isFinishing());
        assertTrue(welcomeText().startsWith(string("eg_string_user_guest") + ","));
        assertNull(Connector.GetUserName());

        Connector.Logout();
        StandIns.waitForMessage("CBDidLogout");
        assertNull(started(NewMainLoginActivity.class).getIntent().getStringExtra("Action"));
    }

    @Test
    public void accountLoginSavesTheAccountAndRefusesBadInput() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String name = newName();
        registerOnServer(name, "secret1");
        skipEntryScreen();
        NewMainLoginActivity login = openLogin();

        // "ab" is under 4 characters, so it is refused locally with Util's message and no login is
        // posted.
        type(login, "eg_user_edittext_account", "ab");
        type(login, "eg_user_edittext_pwd", "secret1");
        click(login, "eg_user_login_btn");
        waitForToast(Util.checkNamePwd(login, "ab", "secret1"));
        assertFalse(StandIns.serverLog().contains("account=ab,"));

        type(login, "eg_user_edittext_account", name + "x");
        click(login, "eg_user_login_btn");
        waitForToast(string("eg_string_user_login_fail_user_inexist"));

        type(login, "eg_user_edittext_account", name);
        click(login, "eg_user_login_btn");
        StandIns.waitForMessage("CBUserLoginSuccess");
        assertEquals(name, Connector.GetUserName());
        assertEquals(name, AccountMgr.getInstance().getDefault().name);
        assertTrue(StandIns.serverLog().contains("POST https://accounts.vendor.example/ENAOServer/login.action {appid=YOUR_EG_APP_ID, account=" + name + ","));
        // External storage is mounted above, so this shows the saved account is not written there.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "com.rensara.sdk/acc").exists());

        // next time the saved account is filled in; a wrong password forgets the stored one
        Connector.SwitchAccount();
        StandIns.waitForMessage("CBDidLogout");
        login = started(NewMainLoginActivity.class);
        assertEquals(name, ((EditText) view(login, "eg_user_edittext_account")).getText().toString());
        ((EditText) view(login, "eg_user_edittext_pwd")).getText().append("secret1");
        assertEquals("secret1", ((EditText) view(login, "eg_user_edittext_pwd")).getText().toString());
        final java.util.List<String> seen = new java.util.ArrayList<>();
        login.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityStarted(Activity a) { seen.add("started"); }
            public void onActivityResumed(Activity a) { seen.add("resumed"); }
            public void onActivityPaused(Activity a) { seen.add("paused"); }
            public void onActivityStopped(Activity a) { seen.add("stopped"); }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        // A pause and resume must give only paused and resumed callbacks, with no stop or restart
        // of the login screen.
        lastStarted.pause().resume();
        assertEquals(java.util.Arrays.asList("paused", "resumed"), seen);
        type(login, "eg_user_edittext_pwd", "wrongpwd");
        click(login, "eg_user_login_btn");
        waitForToast(string("eg_string_user_login_fail_pwd_invalid"));
        // A wrong password drops the stored md5 while the account stays the default.
        assertNull(AccountMgr.getInstance().getDefault().md5Pwd);

        // leaving with Back tells the game the login failed, and the login screen opens again
        login.onBackPressed();
        lastStarted.pause().stop().destroy();
        // The failure is logged under tag "SDK" with the SDK's login-failed text.
        assertTrue(ShadowLog.getLogsForTag("SDK").stream().anyMatch(l -> l.msg.equals("SDK登录失败！")));
        login = started(NewMainLoginActivity.class);
        // Empty account and password fall back to a guest login, which has no user name.
        type(login, "eg_user_edittext_account", "");
        type(login, "eg_user_edittext_pwd", "");
        click(login, "eg_user_login_btn");
        StandIns.waitFor("guest login", () -> Connector.IsLogin());
        assertNull(Connector.GetUserName());
    }

    @Test
    public void autoLoginSignsInWithoutAScreen() throws Exception {
        click(openLogin(), "eg_user_login_fast_btn");
        StandIns.waitForMessage("CBUserLoginSuccess");
        String uid = Connector.GetUserId();
        close();
        launch();
        Connector.OpenLogin();
        StandIns.waitForMessage("CBUserLoginSuccess");
        assertEquals(uid, Connector.GetUserId());
        // No activity was started: the second launch signed in with the saved guest without a
        // screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void registerProposesANameNeedsTheAgreementAndRefusesATakenName() throws Exception {
        String taken = newName();
        registerOnServer(taken, "secret1");
        skipEntryScreen();
        NewMainLoginActivity login = openLogin();
        click(login, "eg_user_login_toreg_btn");
        // Let the switch to the register form run before reading the proposed name.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The proposed name is "eg" followed by six digits.
        assertTrue(((EditText) view(login, "eg_user_edittext_account")).getText().toString().matches("eg\\d{6}"));

        type(login, "eg_user_edittext_pwd", "secret1");
        ((CheckBox) view(login, "eg_reg_agree_checkbox")).setChecked(false);
        click(login, "eg_user_reg_btn");
        waitForToast(string("eg_string_user_reg_not_checked_hint"));

        ((CheckBox) view(login, "eg_reg_agree_checkbox")).setChecked(true);
        type(login, "eg_user_edittext_account", taken);
        click(login, "eg_user_reg_btn");
        waitForToast(string("eg_string_user_reg_fail_user_exist"));

        String name = newName();
        type(login, "eg_user_edittext_account", name);
        click(login, "eg_user_reg_btn");
        StandIns.waitForMessage("CBUserLoginSuccess");
        assertEquals(name, Connector.GetUserName());
        assertEquals(name, AccountMgr.getInstance().getDefault().name);
    }

    @Test
    public void facebookLoginBindsTheIdOrEndsCancelled() throws Exception {
        NewMainLoginActivity login = openLogin();
        click(login, "eg_user_login_tofb_btn");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Without a Facebook sign-in the attempt ends cancelled and the login screen stays open.
        assertEquals(EGSDK.CODE_USER_LOGIN_CANCEL, login.mLastCode);
        assertFalse(login.isFinishing());

        LoginManager.signInForTest("fb" + newName(), "Ann Example");
        click(login, "eg_user_login_tofb_btn");
        StandIns.waitForMessage("CBUserLoginSuccess");
        assertEquals("fb", EGSDK.getInstance().getUserInfo().thirdAccountType);
        // The Facebook id, with its "fb" prefix, is bound on the server as a third-party passport.
        assertTrue(StandIns.serverLog().contains("bind3rdPartPassport.action {appid=YOUR_EG_APP_ID, thirdUid=fb"));
        assertTrue(welcomeText().startsWith("Ann Example,"));

        // the account login screen offers the same Facebook login
        Connector.SwitchAccount();
        StandIns.waitForMessage("CBDidLogout");
        login = started(NewMainLoginActivity.class);
        // Clear earlier messages so the wait below sees this login, not the previous one.
        com.unity3d.player.UnityPlayer.sentMessages.clear();
        click(login, "eg_user_login_tofb_btn");
        StandIns.waitForMessage("CBUserLoginSuccess");
        assertEquals("fb", EGSDK.getInstance().getUserInfo().thirdAccountType);

        // the Facebook sign-in lasts: the next start signs in without a screen
        close();
        launch();
        Connector.OpenLogin();
        StandIns.waitForMessage("CBUserLoginSuccess");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void aFacebookIdBoundToAnAccountSignsInAsItAndOpensTheUserCenter() throws Exception {
        String fbId = "fb" + newName(), name = newName();
        // Bind the Facebook id to a new account first, so the Facebook login resolves to that
        // account's name.
        StandIns.post(ACCOUNTS + "bind3rdPartPassport.action", "account=" + name + "&pwd=" + Util.md5("secret1" + name)
                + "&thirdUid=" + fbId + "&type=fb");
        LoginManager.signInForTest(fbId, "Ann Example");
        click(openLogin(), "eg_user_login_tofb_btn");
        StandIns.waitForMessage("CBUserLoginSuccess");
        assertEquals(name, Connector.GetUserName());
        Connector.ShowUserCenter();
        started(Center.class);
    }

    @Test
    public void savedAccountPopupFillsAndDeletesAfterAsking() throws Exception {
        AccountMgr.getInstance().addDefault(new AccountMgr.AccountInfo("second1", "pwd2pwd"));
        // Added last, first11 becomes the default and is listed first.
        AccountMgr.getInstance().addDefault(new AccountMgr.AccountInfo("first11", "pwd1pwd1"));
        skipEntryScreen();
        NewMainLoginActivity login = openLogin();
        click(login, "eg_user_select_account");
        ListView list = (ListView) field(AccountSelectPop.getInstance(), "listView");
        // Three rows: guest on top, then the two saved accounts.
        assertEquals(3, list.getCount());
        assertEquals(string("eg_string_user_guest"), ((TextView) list.getAdapter().getView(0, null, list).findViewById(id("eg_account_selector_item_text"))).getText());

        list.performItemClick(null, 2, 2);
        assertEquals("second1", ((EditText) view(login, "eg_user_edittext_account")).getText().toString());
        // Row 2 is second1; its password shows as seven spaces, one per character of "pwd2pwd".
        assertEquals("       ", ((EditText) view(login, "eg_user_edittext_pwd")).getText().toString());

        click(login, "eg_user_select_account");
        list = (ListView) field(AccountSelectPop.getInstance(), "listView");
        View row = list.getAdapter().getView(2, null, list);
        assertEquals(0xFF222222, ((TextView) row.findViewById(id("eg_account_selector_item_text"))).getCurrentTextColor());
        row.findViewById(id("eg_account_selector_item_btn")).performClick();
        // Tapping delete only asks; the count stays 2 until the dialog is confirmed.
        assertEquals(2, AccountMgr.getInstance().getAccCnt());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, AccountMgr.getInstance().getAccCnt());
        // Removing the default first11 leaves second1 as the default.
        assertEquals("second1", AccountMgr.getInstance().getDefault().name);
    }

    @Test
    public void savedAccountListKeepsOneEntryPerNameWithTheLatestFirst() {
        AccountMgr accounts = AccountMgr.getInstance();
        assertNull(accounts.getDefault());
        accounts.addDefault(new AccountMgr.AccountInfo("ann1", "secret1"));
        accounts.addDefault(new AccountMgr.AccountInfo("bob1", "secret2"));
        accounts.addDefault(new AccountMgr.AccountInfo("bob1", "secret3"));
        // Adding bob1 again replaces its entry instead of adding one, and the newer password wins.
        assertEquals(2, accounts.getAccCnt());
        assertEquals(Util.md5("secret3bob1"), accounts.getDefault().md5Pwd);
        accounts.setDefault(1);
        assertEquals("ann1", accounts.getDefault().name);
        // An index out of range leaves the default unchanged.
        accounts.setDefault(5);
        assertEquals("ann1", accounts.getDefault().name);
        accounts.load();
        assertEquals("ann1", accounts.getAt(0).name);
        // The order and the length 7 of "secret1" survive a reload from storage.
        assertEquals(7, accounts.getByName("ann1").pwdLen);
        assertEquals("bob1", accounts.getAt(1).name);
        accounts.removeAt(0);
        accounts.load();
        // The removal also survives a reload.
        assertEquals(1, accounts.getAccCnt());
        assertNull(accounts.getByName("ann1"));
    }

    @Test
    public void forgotPasswordResetsByBoundPhoneAndRefusesBadInput() throws Exception {
        String name = newName();
        registerOnServer(name, "secret1");
        StandIns.post(ACCOUNTS + "getBindingCode.action", "account=" + name + "&phone=%2B8613812345678");
        // The server logs the SMS it would send; its code completes the phone binding.
        String code = StandIns.lastLogged("SMS to +8613812345678: binding code ");
        StandIns.post(ACCOUNTS + "bindPhoneNo.action", "account=" + name + "&phone=%2B8613812345678&code=" + code);

        GeneralActivity.startResetPwdActivity(launcher);
        GeneralActivity reset = started(GeneralActivity.class);
        assertEquals("Bound phone or email", ((TextView) view(reset, "eg_ucenter_resetpwd_phonenum")).getHint().toString());
        type(reset, "eg_ucenter_resetpwd_acc", "");
        click(reset, "eg_ucenter_resetpwd_btn");
        // An empty account is refused before any request.
        waitForToast(string("eg_ucenter_reset_pwd_err_input_invalid"));

        type(reset, "eg_ucenter_resetpwd_acc", name);
        // The number is typed without the +86 prefix used when binding.
        type(reset, "eg_ucenter_resetpwd_phonenum", "13812345678");
        click(reset, "eg_ucenter_resetpwd_btn");
        StandIns.waitFor("reset", () -> ((TextView) view(reset, "eg_resetpwd_hint")).getText().toString()
                .equals(string("eg_ucenter_reset_pwd_success")));
        // On success the input form is hidden and the hint shows the result.
        assertEquals(View.GONE, view(reset, "eg_resetpwd_main").getVisibility());
        assertNotNull(StandIns.lastLogged("SMS to +8613812345678: new password "));

        StandIns.post(ACCOUNTS + "getMailBindingCode.action", "account=" + name + "&email=ann%40example.com");
        GeneralActivity.startResetPwdActivity(launcher);
        GeneralActivity byMail = started(GeneralActivity.class);
        type(byMail, "eg_ucenter_resetpwd_acc", name);
        type(byMail, "eg_ucenter_resetpwd_phonenum", "ann@example.com");
        click(byMail, "eg_ucenter_resetpwd_btn");
        StandIns.waitFor("reset by mail", () -> ((TextView) view(byMail, "eg_resetpwd_hint")).getText().toString()
                .equals(string("eg_ucenter_reset_pwd_success_email")));
        assertNotNull(StandIns.lastLogged("MAIL to ann@example.com: new password "));

        // a reply that arrives after the screen is closed touches nothing that is gone
        GeneralActivity.startResetPwdActivity(launcher);
        GeneralActivity left = started(GeneralActivity.class);
        Object fragment = left.getSupportFragmentManager().findFragmentById(id("content"));
        type(left, "eg_ucenter_resetpwd_acc", name);
        type(left, "eg_ucenter_resetpwd_phonenum", "13812345678");
        click(left, "eg_ucenter_resetpwd_btn");
        // The screen is destroyed before the reply; the wait only passes if the fragment still
        // handles it and sets mReseted.
        lastStarted.pause().stop().destroy();
        StandIns.waitFor("late reset", () -> (Boolean) field(fragment, "mReseted"));
    }

    @Test
    public void userCenterAsksToSignInBindsAGuestAndShowsAnAccount() throws Exception {
        Connector.ShowUserCenter();
        // Without a login the user center only shows a toast.
        waitForToast("Not logined yet");

        signInAsGuest();
        Connector.ShowUserCenter();
        GeneralActivity bind = started(GeneralActivity.class);
        // A guest is sent to bind an account first.
        assertEquals("BindAccount", bind.getIntent().getStringExtra("Action"));
        String name = newName();
        type(bind, "eg_user_edittext_account", name);
        type(bind, "eg_user_edittext_pwd", "secret1");
        click(bind, "eg_user_reg_btn");
        Center center = started(Center.class);
        assertEquals(name, Connector.GetUserName());
        assertEquals(name, ((TextView) view(center, "eg_center_ucenter_username")).getText().toString());
        // For a newly bound account the label beside button 1 offers phone binding.
        assertEquals(string("eg_ucenter_bind_phone"), ((TextView) ((android.view.ViewGroup) view(center, "eg_center_ucenter_btn_1").getParent()).getChildAt(1)).getText());
    }

    @Test
    public void bindPhoneSendsACodeAndBindsWithIt() throws Exception {
        // Stays -1 until the callback reports a result code; 0 means bound.
        final int[] heard = { -1 };
        EGSDK.getInstance().setBindPhoneCallback((code, phone) -> heard[0] = code);
        Center center = openUserCenterAsAccount();
        click(center, "eg_center_ucenter_btn_1");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        type(center, "eg_bind_phone_edit", "812345678");
        click(center, "eg_bind_phone_get_code_btn");
        // Leaving with Back right after the request still lets the success toast appear.
        center.onBackPressed();
        waitForToast(string("eg_ucenter_bind_phone_get_success"));
        click(center, "eg_center_ucenter_btn_1");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Text with letters is refused locally.
        type(center, "eg_bind_phone_edit", "12ab");
        click(center, "eg_bind_phone_get_code_btn");
        waitForToast(string("eg_ucenter_bind_phone_num_invalid"));

        click(center, "eg_bind_phone_bind_btn");
        waitForToast(string("eg_ucenter_bind_phone_no_code"));
        click(center, "phone_area_bt");
        Object fragment = center.getSupportFragmentManager().findFragmentById(id("content"));
        ListView prefixes = (ListView) field(fragment, "phonePrefix");
        // Row 1 of the prefix list is +62.
        prefixes.performItemClick(null, 1, 1);
        assertEquals("+62", ((TextView) view(center, "phone_area")).getText().toString());
        type(center, "eg_bind_phone_edit", "812345678");
        click(center, "eg_bind_phone_get_code_btn");
        waitForToast(string("eg_ucenter_bind_phone_get_success"));
        // The get-code button stays disabled after a successful send.
        assertFalse(view(center, "eg_bind_phone_get_code_btn").isEnabled());
        String code = StandIns.lastLogged("SMS to +62812345678: binding code ");
        // An extra digit makes the code wrong; the server's error is shown and the bind button
        // keeps its label.
        type(center, "eg_bind_phone_code_edit", code + "9");
        click(center, "eg_bind_phone_bind_btn");
        waitForToast("Request failed: wrong code");
        assertEquals(string("eg_ucenter_bind_phone"), ((TextView) view(center, "eg_bind_phone_bind_btn")).getText().toString());
        type(center, "eg_bind_phone_code_edit", code);
        click(center, "eg_bind_phone_bind_btn");
        StandIns.waitFor("bound", () -> heard[0] == 0);
        assertTrue(EGSDK.getInstance().getUserInfo().phonebound);
        StandIns.waitFor("label", () -> ((TextView) ((android.view.ViewGroup) center.findViewById(id("eg_center_ucenter_btn_1")).getParent())
                .getChildAt(1)).getText().toString().equals(string("eg_ucenter_bind_phone_already")));
    }

    @Test
    public void bindEmailBindsTheAddress() throws Exception {
        final String[] heard = { null };
        EGSDK.getInstance().setBindEmailCallback((code, email) -> heard[0] = code + " " + email);
        Center center = openUserCenterAsAccount();
        click(center, "eg_center_ucenter_btn_2");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        type(center, "eg_bind_email_edit", "not-a-mail");
        click(center, "eg_bind_email_bind_btn");
        waitForToast(string("eg_ucenter_bind_email_invalid"));
        type(center, "eg_bind_email_edit", "ann@example.com");
        click(center, "eg_bind_email_bind_btn");
        StandIns.waitFor("bound", () -> heard[0] != null);
        assertEquals("0 ann@example.com", heard[0]);
        assertTrue(EGSDK.getInstance().getUserInfo().emailBound);
    }

    @Test
    public void changePasswordChecksTheOldOneAndTheNextLoginUsesTheNewOne() throws Exception {
        Center center = openUserCenterAsAccount();
        String name = Connector.GetUserName();
        // Saves the account with its current password so the change can update the stored md5.
        AccountMgr.getInstance().addDefault(new AccountMgr.AccountInfo(name, "secret1"));
        click(center, "eg_center_ucenter_btn_3");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        type(center, "eg_ucenter_chgpwd_old", "wrong12");
        type(center, "eg_ucenter_chgpwd_new", "newpass1");
        click(center, "eg_ucenter_chgpwd_btn");
        waitForToast(string("eg_ucenter_chgpwd_pwd_wrong"));

        type(center, "eg_ucenter_chgpwd_old", "secret1");
        click(center, "eg_ucenter_chgpwd_btn");
        waitForToast(string("eg_ucenter_chgpwd_succeed"));
        assertEquals(Util.md5("newpass1" + name), AccountMgr.getInstance().getDefault().md5Pwd);

        final int[] result = { -1 };
        // A login with md5 of the new password plus name shows the server took the change.
        LoginMgr.getInstance().doLogin(name, Util.md5("newpass1" + name), (code, user) -> result[0] = code);
        StandIns.waitFor("login", () -> result[0] == 0);
    }

    @Test
    public void switchUserFromTheCenterAndTheWelcomeFloatLogsOut() throws Exception {
        Center center = openUserCenterAsAccount();
        click(center, "eg_center_ucenter_btn_4");
        StandIns.waitForMessage("CBDidLogout");
        assertTrue(center.isFinishing());
        assertFalse(Connector.IsLogin());

        Connector.OpenLogin();
        click(started(NewMainLoginActivity.class), "eg_user_login_fast_btn");
        StandIns.waitForMessage("CBUserLoginSuccess");
        welcomeText();
        // Clear earlier messages so the wait below sees the logout from the float.
        com.unity3d.player.UnityPlayer.sentMessages.clear();
        FloatViewWelcome welcome = (FloatViewWelcome) getStatic(FloatViewWelcome.class, "mFloatViewWelcome");
        welcome.findViewById(id("eg_user_welcome_switch_btn")).performClick();
        StandIns.waitForMessage("CBDidLogout");
        started(NewMainLoginActivity.class);
    }

    @Test
    public void sdkCallsSignInWithoutScreensAndLogOut() throws Exception {
        assertFalse(EGSDK.getInstance().isLogined());
        final EGSDK.UserInfo[] silent = { null };
        // A silent login with a third-party id needs no binding and may still open the user
        // center.
        EGSDK.getInstance().loginFastSilent("g" + newName(), "google", (code, user) -> silent[0] = user);
        StandIns.waitFor("silent login", () -> silent[0] != null);
        assertTrue(EGSDK.getInstance().isLogined());
        assertTrue(EGSDK.getInstance().getUserInfo().silent);
        assertFalse(EGSDK.getInstance().getUserInfo().needBind());
        Connector.ShowUserCenter();
        started(Center.class);

        EGSDK.getInstance().logOut();
        assertFalse(EGSDK.getInstance().isLogined());
        // After logout the register-with-uid screen still opens and carries the given uid.
        EGSDK.getInstance().showRegWithUidView("123", "fb");
        assertEquals("123", started(GeneralActivity.class).getIntent().getStringExtra("ThirdUid"));
    }

    /** Every control shown in the login panel lies whole inside it. */
    private static void assertFits(View v, int bottom) {
        // Hidden views and everything below them are not checked.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Each visible view needs a size, at least its minimum height, and a bottom edge no lower
        // than the panel's.
        assertTrue(v + " cut", v.getHeight() > 0 && v.getHeight() >= v.getMinimumHeight() && v.getWidth() > 0 && at[1] + v.getHeight() <= bottom);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            assertFits(((ViewGroup) v).getChildAt(i), bottom);
        }
    }

    @Test
    @Config(qualifiers = "w731dp-h411dp-land")
    public void theLoginPanelShowsEveryControlOnAPhoneHeldSideways() throws Exception {
        NewMainLoginActivity login = openLogin();
        View panel = view(login, "login_new");
        // Checks the first form, then the login form, then the register form; null ends the loop
        // without a further click.
        for (String next : new String[] { "eg_user_login_tologin_btn", "eg_user_login_toreg_btn", null }) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            int[] at = new int[2];
            panel.getLocationInWindow(at);
            assertFits(panel, at[1] + panel.getHeight());
            if (next != null) {
                click(login, next);
            }
        }
    }

    @Test
    public void privacyLinkOpensTheDisclaimersWhichClose() throws Exception {
        NewMainLoginActivity login = openLogin();
        click(login, "eg_reg_txt_privacy_link");
        DisclaimersActivity terms = started(DisclaimersActivity.class);
        click(terms, "eg_header_close");
        assertTrue(terms.isFinishing());
    }
}
