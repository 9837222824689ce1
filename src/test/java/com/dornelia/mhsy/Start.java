package com.dornelia.mhsy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.unity3d.player.UnityPlayer;
import com.zalvovia.sdkconnector.Connector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): launches the game as Android does, on Robolectric with the stand-in server
 * and the Play billing stand-in, then does the Unity side's part: SdkInit, then OpenLogin. Prints
 * what reaches the game and the screen that is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        StandIns.startServer();
        StandIns.installPlayBilling();
        Activity launcher = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        System.out.println("on screen: " + launcher.getClass().getName());

        Connector.SdkInit();
        // OpenLogin is called only after the game has received CBCheckUpdateFinish, so the update
        // check has finished first.
        StandIns.waitForMessage("CBCheckUpdateFinish");
        Connector.OpenLogin();
        final Application app = RuntimeEnvironment.getApplication();
        // The login screen starts asynchronously. peek leaves it queued, so the next line can
        // still take it.
        StandIns.waitFor("login screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        System.out.println("on screen: " + shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        for (String message : UnityPlayer.sentMessages) {
            System.out.println("UnitySendMessage " + message);
        }
    }
}
