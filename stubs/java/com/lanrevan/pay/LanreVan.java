// Stand-in for the Lanrevan billing SDK (a carrier/cash-card payment service that cannot be reached here).
package com.lanrevan.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Payment entry. Nothing can be paid here: every payment ends unpaid, as failed with code 501
 * (the transaction was not completed), on the UI thread.
 */
public class LanreVan {
    public static final int UNPAID_CODE = 501;
    private static LanreVan sInstance;
    /** The last payment asked for, e.g. "sms tvjozmsn" or "cashcard viettel", for inspection. */
    public static String lastPayment;

    public static LanreVan getInstance() {
        if (sInstance == null) {
            sInstance = new LanreVan();
        }
        return sInstance;
    }

    /** The stand-in shows no screen, so there is nothing to turn. */
    public static void setLandscape(boolean landscape) {
    }

    public void payBySMS(Activity activity, String transactionId, String currency, String productCode, int price,
            String productName, boolean showUi, IPayCallback callback) {
        lastPayment = "sms " + productCode;
        answerUnpaid(callback);
    }

    public void payByCashcard(Activity activity, String customerId, String transactionId, String productName,
            String cardType, String serial, String pin, IPayCallback callback) {
        lastPayment = "cashcard " + cardType;
        answerUnpaid(callback);
    }

    private static void answerUnpaid(final IPayCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onFinished(2, new BlueMessage(UNPAID_CODE));
            }
        });
    }
}
