package com.rensara.sdk.pay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.rensara.sdk.pay.fortumo.PayVendorFortumoPay;
import com.rensara.sdk.pay.lanrevan.PayVendorLanrevan;
import com.rensara.sdk.pay.mimopay.PayVendorMimopay;
import com.rensara.sdk.pay.mol.PayVendorMol;

/**
 * Lists the pay vendors; the chosen one takes PayMgr's order and callback, and this screen closes.
 */
public class PayGatewayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and ids are looked up by name at run time, so each name must exist in the
		// host app's resources.
		setContentView(getResources().getIdentifier("eg_pay_gateway", "layout", getPackageName()));
		findViewById(getResources().getIdentifier("eg_header_back", "id", getPackageName())).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Each vendor gets this activity, from which it starts its own screen.
		bindVendor("eg_pay_gateway_lanrevan", new PayVendorLanrevan(this));
		bindVendor("eg_pay_gateway_mimopay", new PayVendorMimopay(this));
		bindVendor("eg_pay_gateway_mol", new PayVendorMol(this));
		bindVendor("eg_pay_gateway_fortumo", new PayVendorFortumoPay(this));
	}

	private void bindVendor(String buttonName, final PayVendorBase vendor) {
		findViewById(getResources().getIdentifier(buttonName, "id", getPackageName())).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// PayMgr must already hold an order from preparePay when a button is pressed.
				PayMgr mgr = PayMgr.getInstance();
				// The gateway closes only when the vendor returns 0; on any other code it stays
				// open for another choice.
				if (vendor.startPayVendor(mgr.mPayInfo, mgr.getPayCallback()) == 0) {
					finish();
				}
			}
		});
	}
}
