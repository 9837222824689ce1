/*
 * Hosts the Mimopay payment-method picker and sends its outcome to the caller's EGPay callback.
 * startPayActivity stores the order map and callback in static fields before the activity starts,
 * and onCreate, initMimopay and the result listener all read them from there. Each payment button
 * passes a method key to initMimopay, which builds a new Mimopay object from the order's Uid,
 * ProductName and OrderId and starts the matching flow. The listener reports success and closes
 * the screen. Any other exit reports failure from onDestroy, so a paid order is not also reported
 * as failed.
 */
package com.rensara.sdk.pay.mimopay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.rensara.sdk.api.EGPay;
import com.rensara.sdk.pay.util.Config;
import com.rensara.sdk.pay.util.UiUtil;
import com.mimopay.Mimopay;
import com.mimopay.MimopayInterface;

import java.util.ArrayList;
import java.util.Map;

public class MimopayActivity extends Activity{
    
    /**
     * Keys passed from the button handlers to the switch in initMimopay; they only need to be
     * distinct, and a key the switch does not know starts nothing.
     */
    private final int SMARTFREN = 1;
    private final int SEVELIN = 2;
    private final int BCA = 3;
    private final int BERSAMA = 4;
    private final int UPOINT = 5;
    private final int XLAIRTIME = 6;
    private final int XLHRN = 7;
    private final int MPOINT = 8;
    
	/**
	 * Handed to enableGateway on every Mimopay instance built in initMimopay.
	 */
	private boolean mbGateway = true;
	boolean mQuietMode = false;
    //定义Mimopay variable
	Mimopay mMimopay = null;
    
	/**
	 * Static so startPayActivity can hand over the order and callback before the Intent creates
	 * the instance; they stay set after the screen closes until the next call replaces them.
	 */
	private static Map<String, String> mPayInfo = null;
	private static EGPay.PayCallback mPayCallbackFromUi = null;
	/**
	 * Set in onCreate so the back button and the Mimopay listener can finish the current screen.
	 */
	private static Activity mActivity = null;
	
	private ImageButton back;
	/**
	 * Set only by a SUCCESS result; onDestroy checks it before reporting failure.
	 */
	private boolean mPaid = false;
	
    public void dp(String str) {
    	Log.d("MimopayActivity", "MimopayActivity: " + str);
    }
	
	/**
	 * onCreate reads the order from the static fields, not from the Intent, so they must be stored
	 * before launching; initMimopay expects payInfo to contain Uid, ProductName and OrderId.
	 */
	public static void startPayActivity(Activity act, Map<String, String> payInfo, EGPay.PayCallback payCallbackFromUi){
		mPayInfo = payInfo;
		mPayCallbackFromUi = payCallbackFromUi;
		Intent intent = new Intent(act, MimopayActivity.class);
		act.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    mActivity = this;
		dp("MimopayActivity: onCreate");
		// Restored after the process ended, the order is gone.
		if (mPayInfo == null) {
			finish();
			return;
		}
		
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving without a successful payment tells the caller that it failed.
		if (!mPaid && mPayCallbackFromUi != null) {
			mPayCallbackFromUi.onPayResult(EGPay.CODE_PAY_FAIL);
		}
	}
	
	private void initViews() {
		// The layout and view ids are looked up by name at run time, so these resource names must
		// exist in the host app's package; getIdentifier returns 0 for a name it cannot find.
		setContentView(getResources().getIdentifier("mimopay_main", "layout", getPackageName()));
		
		back = (ImageButton) findViewById(getResources().getIdentifier("eg_header_back", "id", getPackageName()));
		// Finishing leads to onDestroy, which reports failure unless a payment has already
		// succeeded.
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				mActivity.finish();
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// setContentView replaces the old views, so the back button has to be bound again after
		// re-inflating.
		initViews();
	}

	/**
	 * Each handler only forwards its method key; all the work happens in initMimopay.
	 */
	public void onClickSmartfren(View view) {
		initMimopay(SMARTFREN);
	}
	
	public void onClickSevelin(View view) {
		initMimopay(SEVELIN);
	}
	
	public void onClickAtmBca(View view) {
		initMimopay(BCA);
	}
	
	public void onClickAtmBersama(View view) {
		initMimopay(BERSAMA);
	}
	
	public void onClickUpoint(View view) {
		initMimopay(UPOINT);
	}
	
	public void onClickXlPulsa(View view) {
		initMimopay(XLAIRTIME);
	}
	
	public void onClickXlVoucher(View view) {
		initMimopay(XLHRN);
	}
	
	public void onClickMpoint(View view) {
		initMimopay(MPOINT);
	}
	
    //定义Mimopay interface
	MimopayInterface mMimopayInterface = new MimopayInterface() {
    	@Override
    	public void onReturn(String status, ArrayList<String> params) {
    		dp("onReturn: " + status);
    		// A null params list is ignored: no result is reported, no toast is shown and the
    		// screen stays open.
    		if (params != null) {
    			if (status.equals("SUCCESS")) {
    				if (mPayCallbackFromUi != null) {
    					mPayCallbackFromUi.onPayResult(EGPay.CODE_PAY_SUCCESS);
    				}
    				// The flag is set before finish so the onDestroy that follows does not also
    				// send CODE_PAY_FAIL.
    				mPaid = true;
    				mActivity.finish();
    			} else {
    				// A failed status keeps the screen open so the user can try another method;
    				// the caller learns of the failure only when the screen closes.
    				UiUtil.showToast(mActivity, "Payment Failed!");
    			}
    		}
    	}
    };
    
    /**
     * Initializing the Mimopay, assign the value.
     */
    void initMimopay(int paymentid) {
        // The order fields come from the map stored by startPayActivity; the merchant code and
        // both secret keys come from Config.
        String emailOrUserId = mPayInfo.get("Uid");
        String merchantCode = Config.MIMOPAY_merchantCode;
        String productName = mPayInfo.get("ProductName");
        String transactionId = mPayInfo.get("OrderId");

        String secretKeyStaging = Config.MIMOPAY_secretKeyStaging;
        String secretKeyGateway = Config.MIMOPAY_secretKeyGateway;
        String currency = "IDR";

        // Both keys must be non-null; otherwise no Mimopay object is built and only a toast is
        // shown.
        if (secretKeyStaging != null && secretKeyGateway != null) {
            // Each click builds a new instance that replaces the last one, and the MPOINT dialog
            // buttons use whichever instance the field holds when they are pressed.
            mMimopay = new Mimopay(getApplicationContext(), 
                		emailOrUserId, 
                		merchantCode, 
                		productName,
                		transactionId, 
                		secretKeyStaging, 
                		secretKeyGateway, 
                		currency, 
                		mMimopayInterface);
            mMimopay.enableLog(true);
            mMimopay.enableGateway(mbGateway);
            
            switch (paymentid) {
            case SMARTFREN:
            	mMimopay.executeTopup("smartfren");
                break;

            case SEVELIN:
            	mMimopay.executeTopup("sevelin");
                break;

            // Both ATM flows go through executeATMs and differ only in the bank key string.
            case BCA:
            	mMimopay.executeATMs("atm_bca");
                break;

            case BERSAMA:
            	mMimopay.executeATMs("atm_bersama");
                break;

            case UPOINT:
            	mMimopay.executeUPointAirtime();
                break;

            case XLAIRTIME:
            	mMimopay.executeXLAirtime();
                break;

            case XLHRN:
            	mMimopay.executeXLHrn();
                break;

            // MPOINT asks for a UI language first. The payment starts only when a dialog button is
            // pressed, and cancelling the dialog starts nothing.
            case MPOINT:
            	//A sample for Customized language.
    		    AlertDialog.Builder altbld = new AlertDialog.Builder(MimopayActivity.this);
    		    altbld.setMessage("Choose your language ?\n(Dutch language here just an example)")
    		               .setCancelable(true)
    		               .setPositiveButton("English",
    		               new DialogInterface.OnClickListener() {
    		                   public void onClick(DialogInterface dialog, int id) {
    		                   	mMimopay.executeMPointAirtime();
    		                   }
    		               })
    		               .setNegativeButton("Dutch",
    		               new DialogInterface.OnClickListener() {
    		                   public void onClick(DialogInterface dialog, int id) {
    		                   	//A sample for Customized language.
        		               	mMimopay.setUiLanguage(CustomLang.mDutch);
        		               	mMimopay.executeMPointAirtime();
    		               }
    		            });
    		    AlertDialog aldlg = altbld.create();
    		    aldlg.setTitle("Language");
    		    aldlg.setIcon(android.R.drawable.stat_notify_error);
    		    aldlg.show();
            	
                break;

            // An unknown key leaves the new Mimopay instance unused.
            default:
                break;
            }

        } else {
            Toast.makeText(getApplicationContext(), "secretKey problem!", Toast.LENGTH_LONG).show();
        }
    }  
}
