/*
 * Posted to the UI thread by FinishTimerTask, it reaches the task's activity and calls
 * processFinish, then finish, the same pair in the same order FinishReceiver uses.
 */
package com.galriria.billing;

class FinishRunnable
    implements Runnable
{
    final FinishTimerTask task;

    FinishRunnable(FinishTimerTask timerTask)
    {
        super();
        task = timerTask;
    }

    @Override
    public void run()
    {
        task.activity.processFinish();
        task.activity.finish();
    }
}
