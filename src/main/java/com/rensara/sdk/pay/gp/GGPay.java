/*
 * Runs a Google Play in-app billing flow through IabHelper and has a server verify every owned or
 * new purchase before it is consumed. PayGooglePayActivity calls init and then setupAndHandlePaid.
 * Once setup succeeds, an inventory query starts the buy through startbuy and sends each owned
 * in-app purchase to handlePaid on its own thread. pay launches the purchase flow, and the
 * purchase listener verifies the result on a worker thread and reports it through GGPayListener.
 * mIsProcessing and mIsDestroyed coordinate disposal: destroy leaves the helper alone while a
 * verified purchase may still be consuming, and the consume listener disposes it afterwards.
 */
package com.rensara.sdk.pay.gp;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.rensara.sdk.pay.util.UiUtil;

import java.util.List;

public class GGPay {
	private static final String TAG = "GGPay";

	/**
	 * for handle the result
	 */
	public interface GGPayListener {
		public final static int GGPAY_SUCCESS = 0;
		public final static int GGPAY_OWN = 1;
		public final static int GGPAY_FAIL = -1;

		/**
		 * initQuery is true only for results from purchases that were already owned at inventory
		 * time; results from a fresh purchase pass false.
		 */
		void onResult(int code,boolean initQuery);
	}

	private static GGPay mGGPay;
	private static String base64EncodedPublicKey;
	/**
	 * Set by init; GGPayServerUtil posts purchases to this URL.
	 */
	public static String EG_GGPAY_NOTIFY_URL;

	IabHelper mHelper;
	private GGPayListener mGGPayListener;
	Activity mActivity;
	/**
	 * The last purchase the server accepted, recorded just before its consume is posted.
	 */
	public Purchase mLastPurchase;

	private boolean mIsSetup = false;
	private boolean mIsDestroyed = false;
	/**
	 * True from the start of server verification until the consume finishes; stays false when the
	 * server rejects a purchase.
	 */
	private boolean mIsProcessing = false;

	public static GGPay getInstance() {
		if (mGGPay == null) {
			mGGPay = new GGPay();
		}

		return mGGPay;
	}

	/**
	 * Must run before setupAndHandlePaid, which builds IabHelper with the stored key.
	 */
	public void init(String ggKey, String egNotiUrl, GGPayListener listener) {
		base64EncodedPublicKey = ggKey;
		EG_GGPAY_NOTIFY_URL = egNotiUrl;
		this.mGGPayListener = listener;
	}

	/**
	 * Creates a fresh helper on each call; the loading dialog stays up until setup fails or the
	 * inventory query finishes.
	 */
	public void setupAndHandlePaid(Activity activity) {
		mActivity = activity;
		mHelper = new IabHelper(mActivity, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);

		Log.d(TAG, "Starting setup. [base64EncodedPublicKey]="
				+ base64EncodedPublicKey);

		UiUtil.showLoading(activity, "Loading");
		
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				if (result.isSuccess()) {
					mIsSetup = true;
					checkOwnedProducts();
				} else {
					UiUtil.dissmissLoading(mActivity);
					if(mGGPayListener != null)mGGPayListener.onResult(GGPayListener.GGPAY_FAIL,false);
				}
			}
		});
		
		Log.d(TAG, "Starting setup. end");
	}

	public void checkOwnedProducts() {
		Log.d(TAG, "Setup successful. Querying inventory.");
		Log.d(TAG, "to queryInventoryAsync, getIsInProgress="
				+ mHelper.getIsInProgress());
		// If the helper is busy the query is not issued, and then this path neither dismisses the
		// loading dialog nor calls startbuy.
		if (!mHelper.getIsInProgress()) {
			mHelper.queryInventoryAsync(mGotInventoryListener);
		}
		
		Log.d(TAG, "Setup successful. queryInventoryAsync end.");
	}

	/**
	 * Needs a finished setup and an idle helper; otherwise it shows a message and returns without
	 * calling the listener. userInfo is sent as the developer payload.
	 */
	public void pay(String ggGoodsId, String userInfo) {
		Log.d(TAG, "to launchPurchaseFlow, getIsInProgress="
				+ mHelper.getIsInProgress());
		if(mHelper.getIsInProgress()){
			Util.showErr(mActivity, mActivity.getString(mActivity.getResources().getIdentifier(
					"ggpay_in_progress", "string", mActivity.getPackageName())));
			return;
		}
		
		if (!mIsSetup) {
			Util.showErr(mActivity, mActivity.getString(mActivity.getResources().getIdentifier(
					"ggpay_no_env", "string", mActivity.getPackageName())));
			return;
		}

		String payload = userInfo; 
		try {
			Log.d(TAG, "mHelper.launchPurchaseFlow sku=" + ggGoodsId
					+ " payload=" + payload);
			mHelper.launchPurchaseFlow(mActivity, ggGoodsId, RC_REQUEST,
					mPurchaseFinishedListener, payload);

		} catch (Exception e) {
		}
	}

	/**
	 * Relies on setupAndHandlePaid having created mHelper.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {

		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * If a verified purchase is being consumed, disposal is left to the consume listener, which
	 * checks mIsDestroyed.
	 */
	public void destroy() {
		mIsDestroyed = true;
		if(mIsProcessing){
			Log.d(TAG, "skip destroy when processing pay result");
		}
		else{
			if (mHelper != null) {
				mHelper.dispose();
				mHelper = null;
			}
		}
	}

	/**
	 * Blocks on the server round trip, so it is only called from worker threads. Accepted:
	 * mIsProcessing stays true, a consume is posted to the UI thread, and true is returned.
	 * Rejected: mIsProcessing goes back to false, the helper is disposed if destroy already ran,
	 * and false is returned.
	 */
	private boolean handlePaid(final Purchase p) {
		Log.d(TAG, "handlePaid p:" + p);

		boolean initQuery = false;
		if (p != null && mHelper != null) {
			mIsProcessing = true; 
			boolean egServerHandled = GGPayServerUtil.handleGGPayByServer(p);

			Log.d(TAG,
					"to consumeAsync egServerHandled=" + egServerHandled);
			// only consume purchases the server has accepted
			if (egServerHandled) {
				Log.d(TAG,
						"to consumeAsync, getIsInProgress="
								+ mHelper.getIsInProgress());
				
				mLastPurchase = p;
				Log.d(TAG, "mLastPurchase recorded");
				// The consume is posted to the UI thread because this method runs on a worker
				// thread; it is skipped if the helper is busy.
				mActivity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(!mHelper.getIsInProgress()){
							mHelper.consumeAsync(p, mConsumeFinishedListener);
						}
					}
				});
				 
				
			}

			Log.d(TAG, "Key.handlePaid: type:" + p.getItemType() + " orderId:"
					+ p.getOrderId() + " sku:" + p.getSku() + " result:"
					+ egServerHandled);

			initQuery = egServerHandled;
			// A posted consume keeps the helper until it finishes; the consume listener disposes it then.
			if(mIsDestroyed && !egServerHandled){ 
				mHelper.dispose();
				mHelper = null;
				Log.d(TAG, "handlePaid mHelper.dispose as destroyed");
			}
			mIsProcessing = egServerHandled;
		}

		return initQuery;
	}

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener 
	= new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(final IabResult result,
				final Purchase purchase) {
			
			// server handling runs off the main thread
			new Thread(new Runnable() {
				@Override
				public void run() { 
					Log.d(TAG, "xx Purchase finished: " + result
							+ ", purchase: " + purchase);

					boolean clientResultOk = result.isSuccess();
					boolean egResultOk = handlePaid(purchase);
					Log.d(TAG, "Purchase finished clientResult: " + result
							+ ", egResultOk: " + egResultOk);
					
					// Success needs both the Play result and server acceptance; the listener is
					// called on this worker thread.
					if (clientResultOk && egResultOk) { 
						Util.showErr(
								mActivity,
								mActivity.getString(mActivity.getResources().getIdentifier(
										"ggpay_buy_ok", "string", mActivity.getPackageName())));
						if(mGGPayListener != null)mGGPayListener.onResult(GGPayListener.GGPAY_SUCCESS,false);
					} else {
						// 7: item already owned
						if(result.getResponse() == 7){
							Util.showErr(
								mActivity,
								mActivity.getString(mActivity.getResources().getIdentifier(
										"ggpay_buy_failed_own", "string", mActivity.getPackageName())));
							if(mGGPayListener != null)mGGPayListener.onResult(GGPayListener.GGPAY_OWN,false);
					
						}else{
							Util.showErr(
									mActivity,
									mActivity.getString(mActivity.getResources().getIdentifier(
											"ggpay_buy_failed", "string", mActivity.getPackageName())));
							if(mGGPayListener != null)mGGPayListener.onResult(GGPayListener.GGPAY_FAIL,false);
						}
						
					}

				}
			}).start();
 
		}
	};

	/**
	 * Request code the purchase flow uses, which PayGooglePayActivity checks before forwarding an
	 * activity result.
	 */
	public static final int RC_REQUEST = 10086;

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {

			Log.d(TAG, "Query inventory finished.");

			if (result.isFailure()) {

				Log.e(TAG, "Failed to query inventory: " + result);
				UiUtil.dissmissLoading(mActivity);
				if(mGGPayListener != null)mGGPayListener.onResult(GGPayListener.GGPAY_FAIL,false);
			} else {
				
				Log.d(TAG, "Query inventory was successful. result=" + result);

				// The new buy starts right away while owned purchases are verified at the same
				// time; mActivity must be a PayGooglePayActivity for this cast.
				UiUtil.dissmissLoading(mActivity);
				((PayGooglePayActivity) mActivity).startbuy();

				// hand every owned in-app purchase to the server
				List<String> allPaidSkus = inventory.getAllOwnedSkus("inapp");
				// Each owned purchase gets its own thread, and each accepted one calls the
				// listener with success and initQuery true, so several success results can arrive
				// alongside the new purchase's result.
				for (final String paidSku : allPaidSkus) {
					final Purchase p = inventory.getPurchase(paidSku);
					if (p != null) {

						new Thread(new Runnable() {
							@Override
							public void run() {
								boolean egResultOk = handlePaid(p);
								if(egResultOk && mGGPayListener != null)mGGPayListener.onResult(GGPayListener.GGPAY_SUCCESS,true);
							}
						}).start();
						 
					}

				}
				Log.d(TAG, "Key.Initial inventory query finished; handled paid products: "
						+ allPaidSkus.size()
						);
				// These queries only feed the logs.
				List<String> inapp = inventory.getAllOwnedSkus("inapp");
				Log.d(TAG, "inapp products:" + inapp.size());
				List<String> subs = inventory.getAllOwnedSkus("subs");
				Log.d(TAG, "subs products:" + subs.size());

				List<String> all = inventory.getAllOwnedSkus();
				Log.d(TAG, "all products:" + all.size());
				Log.d(TAG, "all products detail:" + all);

			}
		}
	};

	/**
	 * The consume result is only logged; either way processing ends, and the helper is disposed if
	 * destroy was called in the meantime.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);

			if (result.isSuccess()) {
				Log.d(TAG, "Consumption success");

			} else {
				Log.d(TAG, "Consumption fail");
			}
			mIsProcessing = false;
			if (mIsDestroyed && mHelper != null) {
				mHelper.dispose();
				mHelper = null;
			}
			Log.d(TAG, "End consumption flow.");
		}
	};

}
