// Stand-in for the Mimopay billing SDK (an Indonesian payment service that cannot be reached here).
// Every channel ends unpaid: onReturn("FAILED", [channel, transaction id]) on the UI thread.
package com.mimopay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class Mimopay {
    private final String mTransactionId;
    private final MimopayInterface mListener;
    private String[] mUiLanguage;
    /** The last channel asked for and the texts it was shown with, for inspection. */
    public static String lastChannel;
    public static String[] lastUiLanguage;

    public Mimopay(Context context, String emailOrUserId, String merchantCode, String productName,
            String transactionId, String secretKeyStaging, String secretKeyGateway, String currency,
            MimopayInterface listener) {
        mTransactionId = transactionId;
        mListener = listener;
    }

    public void enableLog(boolean enable) {
    }

    public void enableGateway(boolean enable) {
    }

    /** The texts the SDK's own screens would show. */
    public void setUiLanguage(String[] texts) {
        mUiLanguage = texts;
    }

    public void executeTopup(String channel) { answerUnpaid(channel); }

    public void executeATMs(String channel) { answerUnpaid(channel); }

    public void executeUPointAirtime() { answerUnpaid("upoint"); }

    public void executeXLAirtime() { answerUnpaid("xl_airtime"); }

    public void executeXLHrn() { answerUnpaid("xl_hrn"); }

    public void executeMPointAirtime() { answerUnpaid("mpoint"); }

    private void answerUnpaid(final String channel) {
        lastChannel = channel;
        lastUiLanguage = mUiLanguage;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                ArrayList<String> params = new ArrayList<String>();
                params.add(channel);
                params.add(mTransactionId);
                mListener.onReturn("FAILED", params);
            }
        });
    }
}
