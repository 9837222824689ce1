/*
 * Asks the server to verify a Google Play purchase by posting its original JSON and signature as
 * the form fields signedData and signature to GGPay.EG_GGPAY_NOTIFY_URL, encoded as UTF-8. The
 * call blocks on the network, so callers run it off the main thread. A false result keeps GGPay
 * from consuming the purchase.
 */
package com.rensara.sdk.pay.gp;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class GGPayServerUtil {
	private static final String TAG = "PayEGServerHandler";
	public static boolean handleGGPayByServer(Purchase p) {
		boolean result = false;

		Log.d(TAG, "handleGGPayByServer content:" + p.getOriginalJson());
		Log.d(TAG, "handleGGPayByServer signature:" + p.getSignature());

		// post the signed purchase data to the server for verification

		HttpPost httpRequest = new HttpPost(GGPay.EG_GGPAY_NOTIFY_URL);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("signedData", p.getOriginalJson()));
		params.add(new BasicNameValuePair("signature", p.getSignature()));

		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			Log.d(TAG,
					"HTTP code="
							+ httpResponse.getStatusLine().getStatusCode());
			// Acceptance needs both HTTP 200 and a body containing "success". For example, 200
			// with body "success" gives true, while 500, or 200 with an empty body, gives false.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils
						.toString(httpResponse.getEntity());
				if(strResult != null && strResult.length() > 0 && strResult.contains("success"))
					result = true;
				
				Log.d(TAG, "strResult=" + strResult + " result=" + result);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d(TAG, "handleGGPayByServer result:" + result);
		return result;
	}
}
