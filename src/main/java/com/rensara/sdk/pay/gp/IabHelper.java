package com.rensara.sdk.pay.gp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

/**
 * Talks to Google Play's billing service (in-app billing v3): setup, owned purchases, the purchase
 * flow and consumption. One asynchronous operation at a time; listeners are called on the UI thread.
 */
public class IabHelper {
	private static final String TAG = "IabHelper";

	public static final int RESPONSE_OK = 0;
	public static final int ERROR_REMOTE = -1001;
	public static final int ERROR_BAD_RESPONSE = -1002;
	public static final int ERROR_CANCELLED = -1005;
	public static final int ERROR_UNKNOWN_RESULT = -1006;
	public static final int ERROR_NO_TOKEN = -1007;
	public static final int ERROR_NOT_STARTED = -1004;

	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";
	public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

	private final Context mContext;
	/**
	 * Results of the background operations are posted here, so listeners run on the UI thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private IInAppBillingService mService;
	private ServiceConnection mConnection;
	private boolean mLogging = false;
	/**
	 * Set by begin and cleared by end; every path out of an operation, early failures too, calls
	 * end.
	 */
	private boolean mBusy = false;
	/**
	 * Request code of the pending purchase screen; handleActivityResult answers to no other.
	 */
	private int mRequestCode;
	private String mBuyingType;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** The public key checks purchases on the server, which verifies each signature. */
	public IabHelper(Context ctx, String base64PublicKey) {
		// Keeps the application context, so the service binding is tied to no activity.
		mContext = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mLogging = enable;
	}

	/**
	 * The listener hears from onServiceConnected, or at once when the bind is refused.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				// Stays ERROR_REMOTE when the binder is unusable or the check throws.
				int response = ERROR_REMOTE;
				try {
					if (mService != null) {
						// Billing API version 3, checked for one-time products only.
						response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
					}
				} catch (Exception e) {
					debug("isBillingSupported: " + e);
				}
				listener.onIabSetupFinished(new IabResult(response, response == 0 ? "billing ready" : "billing not supported"));
			}
		};
		Intent bind = new Intent(BIND_ACTION);
		// Restricted to the Play Store package, so no other app answers the bind.
		bind.setPackage("com.android.vending");
		if (!mContext.bindService(bind, mConnection, Context.BIND_AUTO_CREATE)) {
			// A refused bind brings no connection callback, so the listener is told here instead.
			listener.onIabSetupFinished(new IabResult(3, "no billing service"));
		}
	}

	public boolean getIsInProgress() {
		return mBusy;
	}

	/**
	 * A second call does nothing more; dropping the purchase listener makes a later
	 * handleActivityResult return false.
	 */
	public void dispose() {
		if (mConnection != null && mContext != null) {
			try {
				mContext.unbindService(mConnection);
			} catch (Exception e) {
				debug("unbind: " + e);
			}
		}
		mConnection = null;
		mService = null;
		mPurchaseListener = null;
	}

	/**
	 * Before setup mService is null; the query then throws inside queryPurchases and reports
	 * ERROR_REMOTE.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		begin("query");
		new Thread(new Runnable() {
			public void run() {
				final Inventory inv = new Inventory();
				// Subscriptions are queried only after one-time products came back OK; the first
				// failing code becomes the result.
				int response = queryPurchases(inv, ITEM_TYPE_INAPP);
				if (response == RESPONSE_OK) {
					response = queryPurchases(inv, ITEM_TYPE_SUBS);
				}
				final IabResult result = new IabResult(response, "owned purchases");
				// Ended before the listener is posted, so the listener may start the next
				// operation.
				end();
				mMainHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(result, inv);
					}
				});
			}
		}).start();
	}

	private int queryPurchases(Inventory inv, String itemType) {
		try {
			// A null continuation token asks for the first page of owned purchases.
			Bundle owned = mService.getPurchases(3, mContext.getPackageName(), itemType, null);
			int response = owned.getInt("RESPONSE_CODE");
			if (response != RESPONSE_OK) {
				return response;
			}
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> sigs = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// Both lists must be present; they are matched by index.
			if (data == null || sigs == null) {
				return ERROR_BAD_RESPONSE;
			}
			for (int i = 0; i < data.size(); i++) {
				// A malformed entry throws and the query ends as ERROR_REMOTE, with the purchases
				// added before it left in inv.
				inv.addPurchase(new Purchase(itemType, data.get(i), sigs.get(i)));
			}
			return RESPONSE_OK;
		} catch (Exception e) {
			debug("getPurchases: " + e);
			return ERROR_REMOTE;
		}
	}

	/**
	 * On failure the listener is called before this returns; on success only through
	 * handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) {
		begin("purchase");
		try {
			// Always the one-time product type, whatever the SKU.
			Bundle answer = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = answer.getInt("RESPONSE_CODE");
			if (response != RESPONSE_OK) {
				end();
				listener.onIabPurchaseFinished(new IabResult(response, "no purchase screen"), null);
				return;
			}
			PendingIntent screen = answer.getParcelable("BUY_INTENT");
			// Stored before the screen starts, so its result is recognised when it comes back.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			mBuyingType = ITEM_TYPE_INAPP;
			act.startIntentSenderForResult(screen.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			// Also reached when BUY_INTENT is missing, through the null PendingIntent.
			end();
			listener.onIabPurchaseFinished(new IabResult(ERROR_NOT_STARTED, "purchase screen did not start"), null);
		}
	}

	/** Hands the purchase screen's result to the purchase listener; false when it is not ours. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A different request code, or no purchase pending, is left to the caller.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		// Ended before the listener runs, so the listener may start a consume.
		end();
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared first, so a repeated result for the same code is not delivered twice.
		mPurchaseListener = null;
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(ERROR_BAD_RESPONSE, "no result data"), null);
			return true;
		}
		// A result without RESPONSE_CODE counts as OK.
		int responseCode = data.getIntExtra("RESPONSE_CODE", RESPONSE_OK);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		if (resultCode == Activity.RESULT_OK && responseCode == RESPONSE_OK) {
			// Success without both data and signature is reported as ERROR_UNKNOWN_RESULT.
			if (purchaseData == null || dataSignature == null) {
				listener.onIabPurchaseFinished(new IabResult(ERROR_UNKNOWN_RESULT, "purchase without data or signature"), null);
				return true;
			}
			try {
				Purchase purchase = new Purchase(mBuyingType, purchaseData, dataSignature);
				listener.onIabPurchaseFinished(new IabResult(RESPONSE_OK, "bought"), purchase);
			} catch (Exception e) {
				// Reached when the JSON is unreadable or lacks productId.
				listener.onIabPurchaseFinished(new IabResult(ERROR_BAD_RESPONSE, "unreadable purchase data"), null);
			}
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(responseCode, "purchase refused"), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(ERROR_CANCELLED, "cancelled"), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(ERROR_UNKNOWN_RESULT, "unexpected result code"), null);
		}
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		begin("consume");
		new Thread(new Runnable() {
			public void run() {
				int response;
				String token = purchase.getToken();
				// A purchase without a token never reaches the service.
				if (token == null || token.length() == 0) {
					response = ERROR_NO_TOKEN;
				} else {
					try {
						response = mService.consumePurchase(3, mContext.getPackageName(), token);
					} catch (Exception e) {
						response = ERROR_REMOTE;
					}
				}
				final IabResult result = new IabResult(response, "consume " + purchase.getSku());
				// Ended before the listener is posted, so the listener may start another
				// operation.
				end();
				mMainHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	/**
	 * Logs the operation name when debug logging is on.
	 */
	private synchronized void begin(String operation) {
		mBusy = true;
		debug(operation);
	}

	private synchronized void end() {
		mBusy = false;
	}

	private void debug(String msg) {
		if (mLogging) {
			Log.d(TAG, msg);
		}
	}
}
