/*
 * Runs MOL payments for an order and sends the result to the caller's EGPay callback. A payment
 * can be made for a chosen USD amount or through a virtual-currency flow that sends no amount.
 * startPayActivity stores the order map and callback in static fields, and onCreate builds the
 * MOLPayment client and copies OrderId, ProductName and Uid from the map. Both payment paths send
 * a Bundle to MOLPayment.pay and route the reply to handleResult, which records a result code and
 * finishes the screen. onDestroy then passes that code to the callback.
 */
package com.rensara.sdk.pay.mol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.rensara.sdk.api.EGPay;
import com.rensara.sdk.pay.util.Config;
import com.mol.payment.MOLPayment;
import com.mol.payment.PaymentListener;

import java.util.Map;

public class MolpayActivity extends Activity {

    public static final int WalletPay = 0;
    public static final int EasyToPay = 1;
    public static final int PayPalPay = 2;
    public static final int MOLPay = 3;

    /**
     * Static, so the selected amount is shared by all instances and carries over to the next
     * launch; it starts at 1.0 dollars.
     */
    public static float TotleMoney = 1.0f;
    private static Activity mActivity = null;
    
    private ImageButton imgageButton;
    private Button mPinPayBT;// 用派MOL支付
    private Button payAmountBT;// 支付（带金额）
    private RadioGroup rdg;
    private EditText editNumber;
    private static MOLPayment molPayment;

    private String ReferenceId;
    private String CurrencyCode;
    private String Description;
    private String CustomerId;
    
    private static Map<String, String> mPayInfo = null;
    private static EGPay.PayCallback mPayCallbackFromUi = null;
	/**
	 * The code onDestroy reports; this initial value is sent if the screen closes before
	 * handleResult has run.
	 */
	private int mPayResult = 2006;

    /**
     * onCreate reads the order from the static fields, so they must be stored before the Intent
     * starts the activity.
     */
    public static void startPayActivity(Activity act, Map<String, String> payInfo, EGPay.PayCallback payCallbackFromUi){
        mPayInfo = payInfo;
        mPayCallbackFromUi = payCallbackFromUi;
        Intent intent = new Intent(act, MolpayActivity.class);
        act.startActivity(intent);
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(getResources().getIdentifier("molpay_main", "layout", this.getPackageName()));
        // Must be set before init, because MOLinit passes mActivity to the MOLPayment constructor.
        mActivity = this;
        init();

    }

    private void init() {
        MOLinit();
        imgageButton = (ImageButton) findViewById(getResources().getIdentifier("eg_header_back", "id", this.getPackageName()));
        mPinPayBT = (Button) findViewById(getResources().getIdentifier("pin_pay_bt", "id", this.getPackageName()));
        payAmountBT = (Button) findViewById(getResources().getIdentifier("mol_pay_amount_bt", "id", this.getPackageName()));
        rdg = (RadioGroup)  findViewById(getResources().getIdentifier("mol_rb_gou", "id", this.getPackageName()));
        editNumber = (EditText) findViewById(getResources().getIdentifier("mol_custom_number", "id", this.getPackageName()));

        rdg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton r = (RadioButton) findViewById(checkedId);
                // Radio labels are read as prices: the label "$5" loses its dollar sign and
                // becomes 5.0.
                TotleMoney = Float.valueOf(r.getText().toString().replace("$",""));
            }
        });
        payAmountBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到自定义金额支付
                if(!TextUtils.isEmpty(editNumber.getText())) {
                    // A non-empty custom amount overrides the radio choice. If it cannot be
                    // parsed, nothing is paid. An empty field pays the amount already held in
                    // TotleMoney.
                    try {
                        TotleMoney = Float.valueOf(editNumber.getText().toString().replace("$",""));
                    } catch (NumberFormatException e) {
                        return;
                    }
                }
                onPay();
            }
        });
        imgageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without a reply makes onDestroy report the initial mPayResult.
                mActivity.finish();
            }
        });
        mPinPayBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	onPayWithOutAmount();
            }
        });
    }

    private void MOLinit(){
        // A new client is bound to this activity on each onCreate; the order fields copied below
        // are reused by both payment paths.
        molPayment = new MOLPayment(mActivity, "YOUR_MOL_APP_ID", "YOUR_MOL_SECRET_KEY");
        ReferenceId = mPayInfo.get("OrderId");
        Description = mPayInfo.get("ProductName");
        CustomerId = mPayInfo.get("Uid");
       
    }

    private void onPay(){
        Bundle inputBundle = new Bundle();
        inputBundle.putString("referenceId", ReferenceId);
        // MOL takes the amount in cents. Math.round matters here because 4.99f * 100 is slightly
        // below 499, and a plain cast would send 498.
        inputBundle.putLong("amount", Math.round(TotleMoney*100));
        inputBundle.putString("currencyCode", "USD");
        inputBundle.putString("description", Description);
        inputBundle.putString("customerId", CustomerId);
        try {
            // Both payment paths use the same listener, so every reply goes through handleResult
            // whatever the action code is.
            molPayment.pay(this, inputBundle, new PaymentListener() {
                @Override
                public void onBack(int action, Bundle outputBundle) {
                    handleResult(outputBundle);
                }
            });
        }catch (Exception e){
            // A thrown error is shown as a toast and the screen stays open; String.valueOf turns a
            // null message into the text "null".
            Toast.makeText(mActivity, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
        }

    }

    private void onPayWithOutAmount(){
        Bundle inputBundle = new Bundle();
        inputBundle.putString("referenceId", ReferenceId);
        // This path sends no amount; the virtual currency name, rate and description come from
        // Config, not from the order.
        inputBundle.putString("virtualCurrencyName", Config.B_Key_VirtualCurrencyName);
        inputBundle.putFloat("virtualCurrencyRate", Config.B_Key_VirtualCurrencyRate);
        inputBundle.putString("description", Config.B_Key_Description);
        inputBundle.putString("customerId", CustomerId);
        try {
            molPayment.pay(this, inputBundle, new PaymentListener() {
                @Override
                public void onBack(int action, Bundle outputBundle) {
                    handleResult(outputBundle);
                }
            });

        }catch (Exception e){
            Toast.makeText(mActivity, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
        }
    }



    private void handleResult(Bundle bundle){

        // "A10000" is the only result treated as success; any other value records CODE_PAY_FAIL.
        String res = bundle.getString("result");
        String resInfo = bundle.getString("resultInfo");
        // onDestroy reports this result once the activity finishes.
        if (res.equals("A10000")){
        	mPayResult = EGPay.CODE_PAY_SUCCESS;
        }else{
        	mPayResult = EGPay.CODE_PAY_FAIL;
        }
        Toast.makeText(mActivity, resInfo, Toast.LENGTH_SHORT).show();
        mActivity.finish();

    }

    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Runs on every destroy, so the callback gets one code each time an instance of this
    	// activity is destroyed, whether or not a payment was made.
    	if (mPayCallbackFromUi != null) {
    		mPayCallbackFromUi.onPayResult(mPayResult);
    	}
    }
}
