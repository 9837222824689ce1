/*
 * Closes the payment activity when a broadcast arrives whose "key" extra equals the activity's
 * extKey. For the key upay_p_ui_n it first has activity.ext stop its child threads, then it calls
 * processFinish and finish in that order.
 */
package com.galriria.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FinishReceiver extends BroadcastReceiver
{
    final UpayActivity activity;

    FinishReceiver(UpayActivity uPayActivity)
    {
        super();
        activity = uPayActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A null intent or a missing "key" extra fails this test, because equals against null is
        // false, so the extra is known to be non-null below.
        if(intent != null && activity.extKey.equals(intent.getStringExtra("key")))
        {
            // The key already equals extKey exactly, so this case-insensitive test only picks out
            // the one key. When ext is null the thread stop is skipped.
            if(intent.getStringExtra("key").equalsIgnoreCase("upay_p_ui_n") && activity.ext != null)
                activity.ext.StopChildThreads();
            activity.processFinish();
            activity.finish();
        }
    }
}
