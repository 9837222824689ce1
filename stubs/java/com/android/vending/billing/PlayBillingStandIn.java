// Stand-in for the Google Play billing service (an app store that cannot be reached here). It
// answers unpaid: nothing is owned, and a purchase ends as cancelled by the user (response 1).
// Only a test's own call to grantOwnedPurchase gives it an owned purchase; buying an owned SKU
// answers 7 (already owned), and consuming removes it.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayBillingStandIn extends IInAppBillingService.Stub {
    private static final int OK = 0, USER_CANCELED = 1, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

    /** purchase token -> {purchase json, signature} */
    private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();

    public synchronized void grantOwnedPurchase(String packageName, String sku, String orderId, String payload) {
        String token = "token-" + orderId;
        String json = "{\"orderId\":\"" + orderId + "\",\"packageName\":\"" + packageName + "\",\"productId\":\""
                + sku + "\",\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseState\":0,"
                + "\"developerPayload\":\"" + payload + "\",\"purchaseToken\":\"" + token + "\"}";
        mOwned.put(token, new String[] { json, "stand-in-signature-" + orderId });
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return OK;
    }

    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle b = new Bundle();
        // Unlike Play, which returns a BUY_INTENT for a SKU that is not owned, this never includes
        // one. Such a SKU answers 1.
        b.putInt("RESPONSE_CODE", ownedSku(sku) ? ITEM_ALREADY_OWNED : USER_CANCELED);
        return b;
    }

    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), sigs = new ArrayList<String>();
        if ("inapp".equals(type)) {
            for (String[] p : mOwned.values()) {
                skus.add(p[0].replaceAll(".*\"productId\":\"([^\"]*)\".*", "$1"));
                data.add(p[0]);
                sigs.add(p[1]);
            }
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", OK);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", sigs);
        return b;
    }

    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return mOwned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
    }

    private boolean ownedSku(String sku) {
        for (String[] p : mOwned.values()) {
            if (p[0].contains("\"productId\":\"" + sku + "\"")) {
                return true;
            }
        }
        return false;
    }
}
