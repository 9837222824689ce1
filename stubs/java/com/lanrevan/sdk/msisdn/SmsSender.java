// Stand-in for the Lanrevan billing SDK (a carrier/cash-card payment service that cannot be reached here).
package com.lanrevan.sdk.msisdn;

import android.content.Context;
import android.telephony.SmsManager;

class SmsSender {
    static void send(Context context, String address, String content) {
        try {
            SmsManager.getDefault().sendTextMessage(address, null, content, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
