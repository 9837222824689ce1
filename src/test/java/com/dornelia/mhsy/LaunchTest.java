package com.dornelia.mhsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.tendcloud.tenddata.TalkingDataGA;
import com.unity3d.player.UnityPlayer;
import com.zalvovia.sdkconnector.Connector;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * This test does not extend SdkTestBase; it builds the launcher itself so the whole lifecycle is
 * observed.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @BeforeClass
    public static void server() throws Exception {
        // The server answers the calls the SDK makes during init. It is started once per class and
        // outlives single tests.
        StandIns.startServer();
    }

    @Test
    public void launcherRunsItsLifecycleAndSdkInitReachesUnity() throws Exception {
        // Only log lines written after this point count, since earlier tests share the server.
        final int logBefore = StandIns.serverLog().length();
        ActivityController<UnityPlayerNativeActivity> controller = Robolectric.buildActivity(UnityPlayerNativeActivity.class);
        UnityPlayerNativeActivity activity = controller.setup().get();
        assertTrue(activity.mUnityPlayer.events.contains("resume"));

        Connector.SdkInit();
        // Init finishes asynchronously. The update-check result reaches Unity as one message:
        // success, no update, not forced.
        StandIns.waitForMessage("Launcher.CBCheckUpdateFinish(");
        String sent = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertTrue(sent, sent.contains("isSuccess#=#equal#=#1"));
        assertTrue(sent, sent.contains("needUpdate#=#equal#=#0") && sent.contains("isForce#=#equal#=#0"));
        assertTrue(Connector.IsInitFinished());

        controller.pause().stop().destroy();
        // Pause, stop and destroy show on the Unity player only as "pause" and "quit".
        assertEquals(Arrays.asList("resume", "pause", "quit"), activity.mUnityPlayer.events);
        assertTrue(Chartboost.calls.containsAll(Arrays.asList("onCreate", "onStart", "onResume", "onPause", "onStop", "onDestroy")));
        assertTrue(TalkingDataGA.calls.contains("onPause") && AppsFlyerLib.calls.contains("onActivityPause"));
        // the SDK's startup reports reach the stats server; a second start sends no second install report
        StandIns.waitFor("stats reports", () -> StandIns.serverLog().substring(logBefore).contains("https://metrics.vendor.example/ENAOInterface/confirmstartup"));
        Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        Connector.SdkInit();
        // split yields one more piece than there are matches, so more than 2 pieces means at least
        // two startup reports. Exactly 2 pieces for confirmdevice means the device report went out
        // once across both starts.
        StandIns.waitFor("second start", () -> StandIns.serverLog().substring(logBefore).split("/ENAOInterface/confirmstartup").length > 2);
        assertEquals(2, StandIns.serverLog().substring(logBefore).split("/ENAOInterface/confirmdevice").length);
    }
}
