package com.dornelia.mhsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.rensara.sdk.third.fbv4.Fb;
import com.tendcloud.tenddata.TalkingDataGA;
import com.unity3d.player.UnityPlayer;
import com.zalvovia.Notifications.Unity3dNotificationManager;
import com.zalvovia.sdkconnector.Connector;

import java.util.Calendar;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs under Robolectric, so work posted to the main thread happens only when a test idles the
 * main looper. The launcher and its controller come from SdkTestBase.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest extends SdkTestBase {

    @Test
    public void beforeSdkInitTheAccountCallsDoNothing() throws Exception {
        // Clearing the static instance puts the connector back in its state before init. The
        // account calls below must then open no screen, send Unity no message and leave the player
        // signed out.
        setStatic(cn.branefen.unity3d.GameSdk.class, "_instance", null);
        assertFalse(Connector.IsInitFinished());
        Connector.OpenLogin();
        Connector.Logout();
        Connector.SwitchAccount();
        Connector.ShowUserCenter();
        // Idle before checking, so that anything posted to the main thread would have run.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertTrue(UnityPlayer.sentMessages.isEmpty());
        assertFalse(Connector.IsLogin());
    }

    @Test
    public void sdkInfoAndParameterEncoding() {
        String info = Connector.GetSdkInfo();
        // A key is joined to its value by "#=#equal#=#" and pairs are joined by "#&#and#&#". A
        // one-entry map therefore has no pair separator, and a null or empty map gives "".
        assertTrue(info, info.contains("SdkName#=#equal#=#GooglePlay_EN") && info.contains("UserCenter#=#equal#=#YES"));
        assertTrue(info.contains("#&#and#&#"));
        HashMap<String, String> one = new HashMap<String, String>();
        one.put("a", "1");
        assertEquals("a#=#equal#=#1", Connector.CreateParamByHashMap(one));
        assertEquals("", Connector.CreateParamByHashMap(null));
        assertEquals("", Connector.CreateParamByHashMap(new HashMap<String, String>()));
    }

    @Test
    public void gameLoginAndRoleInfoReachTalkingDataOnce() {
        TalkingDataGA.calls.clear();
        Connector.GameLoginSuccess("acc9", "S1", "12", "7", "x");
        Connector.GameRoleInfo("role5", "Hero", "7", "items");
        Connector.GameRoleInfo("role5", "Hero", "8", "items");
        // Role info sent twice for the same account registers the account only once. The later
        // level (8) is the one reported.
        assertEquals(1, TalkingDataGA.calls.stream().filter(c -> c.startsWith("setAccount")).count());
        assertTrue(TalkingDataGA.calls.contains("setAccount acc9"));
        assertTrue(TalkingDataGA.calls.containsAll(java.util.Arrays.asList("acc9 name Hero", "acc9 server S1", "acc9 level 8")));
        try {
            // The level is parsed as a number, so "high" reaches the caller as
            // NumberFormatException.
            Connector.GameRoleInfo("role5", "Hero", "high", "items");
            fail("a non-numeric level throws");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void payCheckOrderTracksThePurchase() {
        // The argument packs the order id and price as "id|price". The price becomes the revenue
        // and the id becomes the content id.
        Connector.PayCheckOrder("A123|4.99");
        String tracked = AppsFlyerLib.calls.get(AppsFlyerLib.calls.size() - 1);
        assertTrue(tracked, tracked.startsWith("trackEvent af_purchase") && tracked.contains("af_revenue=4.99")
                && tracked.contains("af_content_id=A123"));
        assertTrue(TalkingDataGA.calls.contains("onChargeSuccess A123"));
    }

    @Test
    public void exitAsksAndOnlySureTellsTheGame() {
        // The dialog is shown through the main looper, so it exists only after idling. Cancel must
        // not tell the game anything; only the positive button sends CBExit.
        Connector.OnExit();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit Game", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(lastMessage("CBExit"));

        Connector.OnExit();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("GameManager.CBExit()", lastMessage("CBExit"));
    }

    @Test
    public void launcherHandsEventsToUnityChartboostAndTheSdk() {
        // Resume reports the last known role level again, so "acc1 level 3" must reappear even
        // after the call log was cleared.
        Connector.GameLoginSuccess("acc1", "S1", "1", "1", "x");
        Connector.GameRoleInfo("r1", "Hero", "3", "");
        TalkingDataGA.calls.clear();
        launcherController.pause().resume();
        assertTrue(TalkingDataGA.calls.contains("acc1 level 3"));
        assertTrue(launcher.mUnityPlayer.events.contains("pause"));

        Chartboost.calls.clear();
        // Back is handed to Chartboost first.
        launcher.onBackPressed();
        assertEquals("onBackPressed", Chartboost.calls.get(0));
        launcher.mUnityPlayer.events.clear();
        // Key, touch and generic motion events are each forwarded to the Unity player as one
        // inject call, in arrival order.
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        long now = SystemClock.uptimeMillis();
        launcher.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        launcher.onGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_SCROLL, 1, 1, 0));
        assertEquals(java.util.Arrays.asList("inject KeyEvent", "inject MotionEvent", "inject MotionEvent"), launcher.mUnityPlayer.events);

        Fb.FbUser user = new Fb.FbUser();
        user.Id = "42";
        user.Name = "Ann";
        // Saving state stores the last user's id under "eg_fb_id".
        Fb.getInstance().mLastUser = user;
        Bundle state = new Bundle();
        launcherController.saveInstanceState(state);
        assertEquals("42", state.getString("eg_fb_id"));
        assertTrue(AppsFlyerLib.calls.contains("onActivityResume"));
    }

    @Test
    public void notificationsAreScheduledPostedAndCleaned() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Calendar next = Calendar.getInstance();
        next.add(Calendar.HOUR_OF_DAY, 2);
        // Calendar months are 0-based and NotificationMessage takes 1-based months, hence the +1.
        int y = next.get(Calendar.YEAR), m = next.get(Calendar.MONTH) + 1, d = next.get(Calendar.DAY_OF_MONTH), h = next.get(Calendar.HOUR_OF_DAY);
        // Reusing id 7 replaces the earlier entry. The past time with the repeat flag set (id 8)
        // is still scheduled, while the plain past time (id 9) is not, giving two alarms. The
        // saved content still holds three entries.
        Unity3dNotificationManager.NotificationMessage(7, "Energy", "Half full", y, m, d, h, 0, 0, false);
        Unity3dNotificationManager.NotificationMessage(7, "Energy", "Your energy is full", y, m, d, h, 0, 0, false);
        Unity3dNotificationManager.NotificationMessage(8, "Daily", "Come back", y - 1, m, d, h, 0, 0, true, 2);
        Unity3dNotificationManager.NotificationMessage(9, "Old", "Gone", y - 1, m, d, h, 0, 0, false);
        assertEquals(2, alarms.getScheduledAlarms().size());
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(alarms.getScheduledAlarms().get(0).getTriggerAtMs());
        // The first alarm fires at the requested hour, two hours from now.
        assertEquals(h, first.get(Calendar.HOUR_OF_DAY));
        assertEquals(3, app.getSharedPreferences("LocalNotificationContent", Context.MODE_PRIVATE).getAll().size());

        // Firing the alarm with request code 7 must post the latest text for that id. The boot
        // broadcast sent next must not disturb it.
        Intent fire = alarms.getScheduledAlarms().stream().map(a -> shadowOf(a.operation)).filter(p -> p.getRequestCode() == 7)
                .findFirst().get().getSavedIntent();
        app.sendBroadcast(fire);
        app.sendBroadcast(new Intent(app, Unity3dNotificationManager.class).setAction(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        assertEquals("Energy", shadowOf(posted).getContentTitle().toString());
        assertEquals("Your energy is full", shadowOf(posted).getContentText().toString());
        // The small icon is looked up by the drawable name "app_icon".
        assertEquals(app.getResources().getIdentifier("app_icon", "drawable", app.getPackageName()), posted.getSmallIcon().getResId());

        // Cleaning cancels every alarm and empties the saved content.
        Unity3dNotificationManager.CleanNotification();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(app.getSharedPreferences("LocalNotificationContent", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
