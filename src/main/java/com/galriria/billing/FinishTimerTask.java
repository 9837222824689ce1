/*
 * Timer callback that closes the activity. run executes on the Timer's own thread, so it hands a
 * FinishRunnable to runOnUiThread rather than touching the activity directly.
 */
package com.galriria.billing;

import java.util.TimerTask;

class FinishTimerTask extends TimerTask
{
    final UpayActivity activity;

    FinishTimerTask(UpayActivity uPayActivity)
    {
        super();
        activity = uPayActivity;
    }

    @Override
    public void run()
    {
        activity.runOnUiThread(new FinishRunnable(this));
    }
}
