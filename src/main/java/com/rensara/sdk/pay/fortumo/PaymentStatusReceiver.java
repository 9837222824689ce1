/*
 * Receives Fortumo payment status broadcasts and passes the billing_status extra to
 * FortumoWrapActivity.setFinish, which ignores pending statuses and ends the payment on any other.
 */
package com.rensara.sdk.pay.fortumo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PaymentStatusReceiver extends BroadcastReceiver {
	private static String TAG = "PaymentStatusReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		int billingStatus = extras.getInt("billing_status");
		FortumoWrapActivity.setFinish(billingStatus);

	}

}
