// Stand-in for the MOL payment SDK (a payment service that cannot be reached here).
// Every payment ends unpaid: result "A10001" with its text, on the UI thread.
package com.mol.payment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class MOLPayment {
    public static final String RESULT_UNPAID = "A10001";

    public MOLPayment(Activity activity, String applicationCode, String secretKey) {
    }

    public void pay(Activity activity, final Bundle input, final PaymentListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Bundle out = new Bundle();
                out.putString("referenceId", input.getString("referenceId"));
                out.putString("result", RESULT_UNPAID);
                out.putString("resultInfo", "Payment not completed");
                listener.onBack(1, out);
            }
        });
    }
}
