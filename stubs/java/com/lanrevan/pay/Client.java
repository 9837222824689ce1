// Stand-in for the Lanrevan billing SDK (a carrier/cash-card payment service that cannot be reached here).
package com.lanrevan.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.lanrevan.interfaceClass.BlueInitCallback;

/** The SDK's session: init answers on the UI thread; the number found by the MSISDN task is kept here. */
public class Client {
    public static String m_iIMSI = "";
    public static DcbInfo m_DcbInfo = new DcbInfo();
    private static String sMsNum;
    private static int sProductId = 0;
    private static String sPromotionId = "";

    public static class DcbInfo {
        /** The number that explore messages are sent to. */
        public String address = "0000";
    }

    public static void init(Activity activity, final BlueInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.initComplete("200", "init ok");
            }
        });
    }

    public static void exit() {
    }

    public static void setMsNum(String msisdn) {
        sMsNum = msisdn;
    }

    public static String getMsNum() {
        return sMsNum;
    }

    public static int getProductId() {
        return sProductId;
    }

    public static String getPromotionId() {
        return sPromotionId;
    }
}
