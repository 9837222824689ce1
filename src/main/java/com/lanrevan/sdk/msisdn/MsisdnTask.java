package com.lanrevan.sdk.msisdn;

import android.content.Context;

import com.lanrevan.common.json.JsonParser2;
import com.lanrevan.common.json.JsonResponse;
import com.lanrevan.data.ResponseCodes;
import com.lanrevan.data.ServerConfig;
import com.lanrevan.interfaceClass.ResultCallback;
import com.lanrevan.pay.Client;
import com.lanrevan.pay.ClientHelper;
import com.lanrevan.sdk.exception.SdkException;
import com.lanrevan.sdk.log.Trace;

import java.util.HashMap;
import java.util.Map;

/**
 * Resolves the phone number for the current IMSI and reports the outcome through the listener. It
 * runs its blocking requests on whatever thread executes it.
 */
class MsisdnTask implements Runnable {
	private final ResultCallback listener;
	private final Context context;

	MsisdnTask(ResultCallback listener, Context context) {
		this.listener = listener;
		this.context = context;
	}

	@Override
	public void run() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("imsi", Client.m_iIMSI);
		// Up to three status polls, each followed by a 15-second wait, before giving up.
		int retry_num = 3;
		String url = ServerConfig.getServerUrl();
		boolean sms_send = false;// 短信是否已经发送
		while (retry_num > 0) {
			try {
				Response response = HttpRequester.request(url, map);
				JsonResponse json = JsonParser2.parse(response.getBody());
				int status = json.getInt("status");
				Trace.i("status:" + status);
				// On success the number is stored and the listener gets 1 before returning, so the
				// no-number path below is skipped.
				if (status == ResponseCodes.STATUS_OK) {
					Client.setMsNum(json.getString("msisdn"));
					listener.onResult(1);
					Trace.i("msisdn:" + json.getString("msisdn"));
					return;
				}

				// 短信发送
				if (!sms_send) {
					Trace.i("now send a message to server to explore msisdn");
					SmsSender.send(context, Client.m_DcbInfo.address, ClientHelper.getExploreContent());
					sms_send = true;
				}

				retry_num--;
				try {
					Thread.sleep(15000);

				} catch (final InterruptedException e) {
					e.printStackTrace();
				}
			} catch (final SdkException e) {
				listener.onResult(-1);
				Trace.e("error! " + e.getMessage());
				return;
			}
		}

		// Reached only after every retry has been used without a success status.
		DeviceUtils.notifyNoMsisdn(context, listener);
	}

}
