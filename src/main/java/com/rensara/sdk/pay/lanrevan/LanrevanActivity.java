/*
 * Presents a payment-method screen for a request handed in through startPayActivity, which stores
 * the order map and the caller's callback in static fields and then launches the activity.
 * onCreate shows a loading indicator, inflates a layout found by name, takes the LanreVan instance
 * from EGPayImpl and calls Client.init. Only a "200" init result leads to init(), which reads the
 * order fields and attaches listeners to a radio group and the payment buttons. Each button starts
 * a LanreVan pay call with a fresh LanreVanCallback, which reports the outcome to the stored
 * callback. onDestroy calls Client.exit.
 */
package com.rensara.sdk.pay.lanrevan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lanrevan.interfaceClass.BlueInitCallback;
import com.lanrevan.pay.BlueMessage;
import com.lanrevan.pay.LanreVan;
import com.lanrevan.pay.Client;
import com.lanrevan.pay.IPayCallback;
import com.rensara.sdk.api.EGPay;
import com.rensara.sdk.api.EGPayImpl;
import com.rensara.sdk.pay.util.UiUtil;

import java.util.Map;

/**
 * Payment screen for Lanrevan. It waits for Client.init to report success before wiring any
 * buttons, and it closes itself if init fails.
 */
public class LanrevanActivity extends Activity {

	/**
	 * Static so the init callback and LanreVanCallback can reach the current screen; each onCreate
	 * overwrites it, so it points at the most recently created instance.
	 */
	private static Activity mActivity;
	/**
	 * Written by startPayActivity and read in init(); a missing OrderId, Uid or ProductName key
	 * leaves the matching static string null.
	 */
	private static Map<String, String> mPayInfo;
	/**
	 * May be null; each use in LanreVanCallback checks for null first.
	 */
	private static EGPay.PayCallback mPayCallbackFromUi;
	
	private RadioGroup rdg;
	private Button smsPay;
	private Button callPay;
	private Button happyPay;
	private Button trueMoneyPay;
	private Button viettelPay;
	private Button vinaphonePay;
	private Button mobifonePay;
	private Button vtcPay;
	private ImageButton back;
	private LanreVan lanreVan = null;
	/**
	 * Starts at the same value the first radio option selects, so an SMS payment made without
	 * touching the radio group uses that option's code.
	 */
	private String Codeid = "tvjozmsn";
	/**
	 * Filled from mPayInfo in init(); being static, the values are shared and replaced by
	 * whichever screen initialises last.
	 */
	static String transationID ="";
	static String customID ="";
	static String productName ="";
	/**
	 * Set only inside the init callback, and kept across screens because it is static.
	 */
	public static boolean initOk = false;

	/**
	 * The static fields must be written before startActivity, because the new instance reads them
	 * only later, in init() after Client.init succeeds. A second call before then replaces the
	 * data the first screen will use.
	 */
	public static void startPayActivity(Activity activity,
			Map<String, String> payInfo, EGPay.PayCallback payCallbackFromUi) {
		mPayInfo = payInfo;
		mPayCallbackFromUi = payCallbackFromUi;
		
		Intent intent = new Intent(activity, LanrevanActivity.class);
		activity.startActivity(intent);
	}
	
	/**
	 * Called once from each onCreate. The callback dismisses the loading indicator shown in
	 * onCreate whatever the result.
	 */
	public void tryInitForOnce(Activity activity){
		Client.init(activity, new BlueInitCallback() {
			@Override
			public void initComplete(String loginResult, String resultDesc) {
				UiUtil.dissmissLoading(mActivity);
				// Only the exact string "200" enables the screen; any other result, "404"
				// included, sets initOk to false, shows a toast and closes the screen.
				if (loginResult.equals("200")) {
					initOk = true;
					// Buttons are wired only here, so no payment can start before init succeeds.
					LanrevanActivity.this.init();
				}else{
					if(loginResult.equals("404")){
						initOk = false;
					}else{
						
						initOk = false;
						
					}
					if(!initOk){
						UiUtil.showToast(mActivity, "Lanrevan not ready yet");
						LanrevanActivity.this.finish();
					}
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first because showLoading and the init callback both use mActivity.
		mActivity = this;
		UiUtil.showLoading(mActivity,"Loading",false);
		// Resources are resolved by name at runtime with getIdentifier, so the layout and view
		// names must exist in the host app's package.
		setContentView(getResources().getIdentifier("bluep_pay_main", "layout",getPackageName()));

		// Fetched before init starts so the listeners attached in init() have a LanreVan to call.
		lanreVan = EGPayImpl.getInstance().getLanreVan();
		tryInitForOnce(mActivity);	
	}

	private void init() {

		// A missing key yields null, which is passed straight on to the pay calls.
		transationID=mPayInfo.get("OrderId");
		customID=mPayInfo.get("Uid");
		productName=mPayInfo.get("ProductName");
		rdg = (RadioGroup) findViewById(getResources().getIdentifier("blue_rb_gou", "id",getPackageName()));
		rdg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int position) {
				// Uses the checked id from the group rather than the second argument; an id
				// matching none of the six options leaves Codeid unchanged.
				int id = group.getCheckedRadioButtonId();

				if (getResources().getIdentifier("blue_rdb1", "id",getPackageName()) == id) {
					Codeid = "tvjozmsn";
				} else if(getResources().getIdentifier("blue_rdb2", "id",getPackageName()) == id) {
					Codeid = "tuc6kxn3";
				} else if(getResources().getIdentifier("blue_rdb3", "id",getPackageName()) == id) {
					Codeid = "tmd2o7hj";
				} else if(getResources().getIdentifier("blue_rdb4", "id",getPackageName()) == id) {
					Codeid = "t2f58cwg";
				} else if(getResources().getIdentifier("blue_rdb5", "id",getPackageName()) == id) {
					Codeid = "t0v13a7l";
				} else if(getResources().getIdentifier("blue_rdb6", "id",getPackageName()) == id) {
					Codeid = "tpimf689";
				}

			}
		});

		smsPay = (Button) findViewById(getResources().getIdentifier("blue_pay_sms", "id",getPackageName()));
		callPay = (Button) findViewById(getResources().getIdentifier("blue_pay_ais", "id",getPackageName()));
		happyPay = (Button) findViewById(getResources().getIdentifier("blue_pay_happy", "id",getPackageName()));
		trueMoneyPay = (Button) findViewById(getResources().getIdentifier("blue_pay_truemoney", "id",getPackageName()));
		viettelPay = (Button) findViewById(getResources().getIdentifier("blue_pay_viettel", "id",getPackageName()));
		vinaphonePay = (Button) findViewById(getResources().getIdentifier("blue_pay_vinaphone", "id",getPackageName()));
		mobifonePay = (Button) findViewById(getResources().getIdentifier("blue_pay_mobifone", "id",getPackageName()));
		vtcPay = (Button) findViewById(getResources().getIdentifier("blue_pay_vtc", "id",getPackageName()));
		back = (ImageButton) findViewById(getResources().getIdentifier("eg_header_back", "id",getPackageName()));

		smsPay.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {
				TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				// SMS payment is refused while the SIM state is unknown or the SIM is absent.
				if (tm.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN || TelephonyManager.SIM_STATE_ABSENT == tm.getSimState()) {
					Toast.makeText(mActivity,"Please make sure the sim card is inserted or sim card is temporarily unavailable!",Toast.LENGTH_SHORT).show();

				} else {
					// Sends whatever Codeid is selected at click time, with the order id, the
					// fixed "TRF" string, 0 and false; every click creates a new callback.
					lanreVan.payBySMS(mActivity,transationID, "TRF", Codeid, 0,productName,false, new LanreVanCallback());
				}
			}
		});

		callPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only the 12call, happy and vtc buttons set landscape before the cash-card flow
				// and pass an empty string as the sixth argument; the other four pass null there.
				LanreVan.setLandscape(true);
				lanreVan.payByCashcard(mActivity, customID, transationID,productName, "12call", "", null,new LanreVanCallback());

			}
		});

		happyPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				LanreVan.setLandscape(true);
				lanreVan.payByCashcard(mActivity, customID, transationID,productName, "happy", "", null,new LanreVanCallback());
			}
		});

		vtcPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				LanreVan.setLandscape(true);
				lanreVan.payByCashcard(mActivity, customID, transationID,productName, "vtc", "", null, new LanreVanCallback());
			}
		});

		trueMoneyPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same cash-card call with customer id, order id and product name, differing from
				// its neighbours only in the channel string and the absence of setLandscape.
				lanreVan.payByCashcard(mActivity, customID,transationID, productName, "truemoney", null, null, new LanreVanCallback());
				
			}
		});

		viettelPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				lanreVan.payByCashcard(mActivity, customID,transationID, productName, "viettel", null, null, new LanreVanCallback());
				
			}
		});

		vinaphonePay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				lanreVan.payByCashcard(mActivity, customID,transationID, productName, "vinaphone", null, null, new LanreVanCallback());
			}
		});

		mobifonePay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				lanreVan.payByCashcard(mActivity, customID,transationID, productName, "mobifone", null, null, new LanreVanCallback());
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes without calling mPayCallbackFromUi, so backing out reports no result to
				// the caller.
				mActivity.finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Runs on every destroy, whether or not init succeeded.
		Client.exit();
		super.onDestroy();
	}

	

	/**
	 * Maps Lanrevan result codes onto the caller's codes: 1 is success and finishes the activity, 2
	 * is failure and finishes, and 0 is a cancel that keeps the screen open.
	 */
	class LanreVanCallback extends IPayCallback{

		@Override
		public void onFinished(int code, BlueMessage blueMsg) {

			// Stays empty for failure codes not listed below, so the toast then shows only the
			// number.
			String warn = "";
			if (code == 1) {
				if (mPayCallbackFromUi != null){
					mPayCallbackFromUi.onPayResult(EGPay.CODE_PAY_SUCCESS);
				}
				// Finishes after reporting success, whether or not a callback was registered.
				mActivity.finish();
			} else if (code == 2) //Thanh toan khong thanh cong
			{
				if (mPayCallbackFromUi != null){
					mPayCallbackFromUi.onPayResult(EGPay.CODE_PAY_FAIL);
					
				// The message is chosen by the BlueMessage code, not by the result code: for
				// example, a failure carrying 401 shows the lanrevan_error401 string followed by
				// "401".
				int errorCode = blueMsg.getCode();
				switch (errorCode) {
				case 400:
					warn = getString(getResources().getIdentifier("lanrevan_error400", "string", getPackageName()));
					break;
				case 401:
					warn = getString(getResources().getIdentifier("lanrevan_error401", "string", getPackageName()));
					break;
				case 500:
					warn = getString(getResources().getIdentifier("lanrevan_error500", "string", getPackageName()));
					break;
				case 501:
					warn = getString(getResources().getIdentifier("lanrevan_error501", "string", getPackageName()));
					break;
				case 502:
					warn = getString(getResources().getIdentifier("lanrevan_error502", "string", getPackageName()));
					break;
				case 504:
					warn = getString(getResources().getIdentifier("lanrevan_error504", "string", getPackageName()));
					break;
				case 505:
					warn = getString(getResources().getIdentifier("lanrevan_error505", "string", getPackageName()));
					break;
				case 506:
					warn = getString(getResources().getIdentifier("lanrevan_error506", "string", getPackageName()));
					break;
				case 507:
					warn = getString(getResources().getIdentifier("lanrevan_error507", "string", getPackageName()));
					break;
				case 508:
					warn = getString(getResources().getIdentifier("lanrevan_error508", "string", getPackageName()));
					break;
				case 509:
					warn = getString(getResources().getIdentifier("lanrevan_error509", "string", getPackageName()));
					break;
				case 510:
					warn = getString(getResources().getIdentifier("lanrevan_error510", "string", getPackageName()));
					break;
				case 511:
					warn = getString(getResources().getIdentifier("lanrevan_error511", "string", getPackageName()));
					break;
				case 600:
					warn = getString(getResources().getIdentifier("lanrevan_error600", "string", getPackageName()));
					break;
				case 601:
					warn = getString(getResources().getIdentifier("lanrevan_error601", "string", getPackageName()));
					break;
				case 602:
					warn = getString(getResources().getIdentifier("lanrevan_error602", "string", getPackageName()));
					break;
				}
				Toast.makeText(mActivity, warn+errorCode, Toast.LENGTH_SHORT).show();
				}
				// Finishes after a failure, whether or not a callback was registered.
				mActivity.finish();
			} else if (code == 0) {
				if (mPayCallbackFromUi != null){
					mPayCallbackFromUi.onPayResult(EGPay.CODE_PAY_CANCEL);
				}
			}

			
		}
		
	}

}
