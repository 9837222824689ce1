package com.dornelia.mhsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.rensara.sdk.user.AccountMgr;
import com.rensara.sdk.user.LoginMgr;
import com.unity3d.player.UnityPlayer;
import com.zalvovia.sdkconnector.Connector;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Test helper: each test starts the game as Android does (launcher activity, SdkInit done) with
 * fresh SDK singletons, and drives the screens the SDK opens.
 */
public abstract class SdkTestBase {
    protected ActivityController<UnityPlayerNativeActivity> launcherController;
    protected UnityPlayerNativeActivity launcher;
    /** The last activity brought up by started, for driving the rest of its life. */
    protected ActivityController<? extends Activity> lastStarted;

    /**
     * startServer returns at once when something already listens, so test classes share one
     * server.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandIns.startServer();
    }

    @Before
    public void launch() throws Exception {
        // The SDK keeps its state in these statics, and the JVM outlives each test. Clearing them
        // keeps one test's sign-in or screens out of the next. Each entry is a class name followed
        // by its field name.
        for (String cls : new String[] { "cn.branefen.unity3d.GameSdk._instance", "com.rensara.sdk.user.AccountMgr.mInstance",
                "com.rensara.sdk.user.LoginMgr.mInstance", "com.rensara.sdk.third.fbv4.Fb.mInstance",
                "com.rensara.sdk.pay.PayMgr.mInstance", "com.rensara.sdk.widget.FloatViewWelcome.mFloatViewWelcome",
                "com.rensara.egapp.EGAppImpl.mInstance", "com.rensara.egapp.fb.FbMgr.mInstance" }) {
            // Split at the last dot: everything before it is the class, the rest is the field.
            int dot = cls.lastIndexOf('.');
            setStatic(Class.forName(cls.substring(0, dot)), cls.substring(dot + 1), null);
        }
        // Messages left from an earlier test would make waitForMessage return at once.
        UnityPlayer.sentMessages.clear();
        // setup() takes the launcher through create, start and resume.
        launcherController = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        launcher = launcherController.get();
        Connector.SdkInit();
        // The test begins only after the update check has finished. The clear below leaves each
        // test only its own messages.
        StandIns.waitForMessage("CBCheckUpdateFinish");
        UnityPlayer.sentMessages.clear();
    }

    @After
    public void close() {
        // Ends the launcher's life so the next test's launcher starts from scratch.
        launcherController.pause().stop().destroy();
    }

    protected static void signInAsGuest() throws Exception {
        com.rensara.sdk.api.EGSDK.getInstance().loginFast();
        StandIns.waitForMessage("CBUserLoginSuccess");
    }

    /** Signs in a new account (password secret1) as a returning player does: saved account, auto-login. */
    protected static void signInAsAccount() throws Exception {
        String name = AccountsTest.newName();
        AccountsTest.registerOnServer(name, "secret1");
        // A saved account, last login type 0 and auto-login let OpenLogin sign in without any
        // screen being filled in.
        AccountMgr.getInstance().addDefault(new AccountMgr.AccountInfo(name, "secret1"));
        LoginMgr.getInstance().setLastLoginType(0);
        LoginMgr.getInstance().setAutoLogin(true);
        // Clears earlier messages, so the wait below sees this login and not an earlier one.
        UnityPlayer.sentMessages.clear();
        Connector.OpenLogin();
        StandIns.waitForMessage("CBUserLoginSuccess");
    }

    /**
     * The SDK singletons are private statics, hence reflection.
     */
    protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected static Object getStatic(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    protected static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Waits for the next activity the SDK starts, checks its class and brings it up. */
    protected <T extends Activity> T started(Class<T> cls) throws Exception {
        // peek does not take the intent, so waiting leaves it in place; getNextStartedActivity
        // then takes it, and the next call sees the one after.
        StandIns.waitFor(cls.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails when the SDK started a different screen from the one expected.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Built from the SDK's own intent, so its extras reach the activity.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        lastStarted = controller;
        return controller.get();
    }

    protected static int id(String name) {
        // An unknown name gives id 0, so view() then fails with that name in its message.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.dornelia.mhsy");
    }

    protected static String string(String name, Object... args) {
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        return res.getString(res.getIdentifier(name, "string", "com.dornelia.mhsy"), args);
    }

    @SuppressWarnings("unchecked")
    protected static <V extends View> V view(Activity activity, String name) {
        View v = activity.findViewById(id(name));
        assertNotNull(name, v);
        return (V) v;
    }

    protected static void type(Activity activity, String name, String text) {
        ((TextView) view(activity, name)).setText(text);
    }

    protected static void click(Activity activity, String name) {
        view(activity, name).performClick();
    }

    protected static void waitForToast(final String text) throws Exception {
        // Only the latest toast is compared, so an earlier toast is missed once another has
        // followed it.
        StandIns.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String lastMessage(String method) {
        // Searches from the end for the newest match. Matching ".method(" rather than the bare
        // name keeps a method from matching another whose name merely contains it.
        for (int i = UnityPlayer.sentMessages.size() - 1; i >= 0; i--) {
            if (UnityPlayer.sentMessages.get(i).contains("." + method + "(")) {
                return UnityPlayer.sentMessages.get(i);
            }
        }
        // null when no such message was sent.
        return null;
    }
}
