package com.rensara.sdk.pay.util;

/**
 * Keys of the pay vendors, filled in for a release build.
 */
public class Config {

	public static final String GOOGLE_PUBLIC_KEY = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";
	/**
	 * Built from the shared EG_HOST, so it follows that host.
	 */
	public static final String GOOGLE_EG_NOTIFY = com.rensara.utils.Config.EG_HOST + "/ENAOServer/googlePlayNotify.action";

	public static final String MIMOPAY_merchantCode = "YOUR_MIMOPAY_MERCHANT_CODE";
	public static final String MIMOPAY_secretKeyStaging = "YOUR_MIMOPAY_SECRET_KEY_STAGING";
	public static final String MIMOPAY_secretKeyGateway = "YOUR_MIMOPAY_SECRET_KEY_GATEWAY";

	public static final String FORTUMO_SERVER_ID = "YOUR_FORTUMO_SERVICE_ID";
	public static final String FORTUMO_INAPP_SECRET = "YOUR_FORTUMO_INAPP_SECRET";

	public static final String B_Key_VirtualCurrencyName = "diamonds";
	public static final float B_Key_VirtualCurrencyRate = 10f;
	public static final String B_Key_Description = "diamonds";
}
