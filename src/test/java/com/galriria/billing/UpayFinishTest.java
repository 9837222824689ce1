package com.galriria.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpayFinishTest {
    private static UpayActivity open(String key, long timeoutMs) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpayActivity.class)
                .putExtra(UpayActivity.EXTRA_KEY, key).putExtra(UpayActivity.EXTRA_TIMEOUT, timeoutMs);
        return Robolectric.buildActivity(UpayActivity.class, intent).setup().get();
    }

    private static void broadcast(String key) {
        // setPackage makes the broadcast explicit, so the receiver registered with
        // RECEIVER_NOT_EXPORTED gets it. Idling the main looper then delivers it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UpayActivity.ACTION_FINISH)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("key", key));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aBroadcastWithItsKeyClosesTheScreen() {
        UpayActivity upay = open("order-7", 600000);
        // A broadcast whose key differs from the screen's key is ignored.
        broadcast("other");
        assertFalse(upay.isFinishing());
        broadcast("order-7");
        assertTrue(upay.isFinishing());
        assertEquals(1, upay.processFinishCount);
        // Only the "upay_p_ui_n" key stops the worker threads (see the next test).
        assertFalse(upay.ext.childThreadsStopped);
    }

    @Test
    public void theUiKeyAlsoStopsTheWorkerThreads() {
        UpayActivity upay = open("upay_p_ui_n", 600000);
        broadcast("upay_p_ui_n");
        assertTrue(upay.ext.childThreadsStopped);
        assertTrue(upay.isFinishing());
    }

    @Test
    public void theTimerClosesTheScreen() throws Exception {
        // A 50 ms timer. The loop keeps idling the main looper so that the closing work can run,
        // and gives up after 5 seconds.
        UpayActivity upay = open("order-8", 50);
        long end = System.currentTimeMillis() + 5000;
        while (!upay.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(upay.isFinishing());
        // The end-of-payment work runs exactly once, even when the screen is closed by the timer.
        assertEquals(1, upay.processFinishCount);
    }
}
