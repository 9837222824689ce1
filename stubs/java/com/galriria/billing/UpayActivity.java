// Stand-in for the Upay billing SDK's payment screen (a billing service that cannot be reached
// here). As the SDK's helpers beside it expect, it registers FinishReceiver for its finish
// action and schedules FinishTimerTask to close it when its time is up.
package com.galriria.billing;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.Timer;

public class UpayActivity extends Activity {
    public static final String ACTION_FINISH = "com.galriria.billing.FINISH";
    public static final String EXTRA_KEY = "key";
    public static final String EXTRA_TIMEOUT = "timeout_ms";

    /** The key a finish broadcast must carry to close this screen. */
    String extKey = "upay_p_ui_n";
    Ext ext = new Ext();
    private FinishReceiver mReceiver;
    private Timer mTimer;
    public int processFinishCount;

    /** The SDK's worker threads. */
    public static class Ext {
        public boolean childThreadsStopped;

        public void StopChildThreads() {
            childThreadsStopped = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra(EXTRA_KEY)) {
            extKey = getIntent().getStringExtra(EXTRA_KEY);
        }
        mReceiver = new FinishReceiver(this);
        registerReceiver(mReceiver, new IntentFilter(ACTION_FINISH), RECEIVER_NOT_EXPORTED);
        mTimer = new Timer();
        mTimer.schedule(new FinishTimerTask(this), getIntent().getLongExtra(EXTRA_TIMEOUT, 600000L));
    }

    /** The SDK's end-of-payment work; it runs before the screen closes. */
    void processFinish() {
        processFinishCount++;
    }

    @Override
    protected void onDestroy() {
        mTimer.cancel();
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }
}
