package com.rensara.egapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.rensara.utils.LogUtils;

import java.security.NoSuchAlgorithmException;
import java.util.List;

public class EGAppUtil {

	public static String getModel(Context context) {
		return android.os.Build.MODEL;
	}

	public static String getOsVersion(Context context) {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * Returns "1" when the model names an SDK build, the manufacturer is BlueStack, or a
	 * BlueStacks launcher is installed. Returns "0" otherwise, including when any check throws.
	 */
	@SuppressLint("NewApi")
	public static String isSimulator(Context context) {
		String result = "0";
		try {
			boolean _bSimulator = (Build.MODEL.contains("sdk") || Build.MODEL
					.contains("google_sdk"));
			String sManufacturer = Build.MANUFACTURER;
			LogUtils.d("Stats", "MANUFACTURER=" + sManufacturer);
			if (sManufacturer.toLowerCase().contentEquals(
					"BlueStack".toLowerCase())) {
				_bSimulator = true;
			}

			if (hasBlueStacksHome(context))
				_bSimulator = true;
			LogUtils.d("Stats", "is Emulator=" + _bSimulator);
			result = _bSimulator ? "1" : "0";
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Never returns the exception. A failure yields "UNKNOWNDEVID".
	 */
	public static String getDeviceId(Context context) {
		String deviceId = "UNKNOWNDEVID";

		try {
			deviceId = doGetDeviceId(context);
		} catch (Exception e) {
		}

		return deviceId;
	}

	/**
	 * Falls back from telephony ID to Wi-Fi MAC to getIMEI. If all of them give null, it ends with
	 * "UNKNOWNMACORIMEI".
	 */
	private static String doGetDeviceId(Context context)
			throws NoSuchAlgorithmException {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String IMEI = tm.getDeviceId();

		if (IMEI == null) {
			IMEI = getLocalMacAddress(context);
			if (IMEI == null) {
				IMEI = EGAppUtil.getIMEI(context);
			}
		}

		if (IMEI == null) {
			IMEI = "UNKNOWNMACORIMEI";
		}

		return IMEI;
	}

	/**
	 * Returns "" if the lookup throws, but null if the telephony ID is null.
	 */
	public static String getIMEI(Context context) {
		String imei = "";

		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Exception e) {

		}

		return imei;
	}

	/**
	 * Null when there is no Wi-Fi service or no connection info.
	 */
	public static String getLocalMacAddress(Context context) {
		String mac = null;
		WifiManager wifiMgr = ((WifiManager) (context
				.getSystemService(Context.WIFI_SERVICE)));
		WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
		if (null != info) {
			mac = info.getMacAddress();
		}

		return mac;
	}

	/**
	 * Returns the subscriber ID, or null on failure.
	 */
	public static String getOperator(Context context) {
		String oper = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			oper = tm.getSubscriberId();
		} catch (Exception e) {

		}

		return oper;
	}

	/**
	 * Scans every home-screen activity and matches on the package name containing "bluestacks".
	 */
	private static boolean hasBlueStacksHome(Context context) {
		boolean res = false;
		PackageManager pm = context.getPackageManager();

		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> rList = pm
				.queryIntentActivities(intent, 0);
		for (ResolveInfo r : rList) {
			LogUtils.d("StatsUtil","HomeInfo:"+r.activityInfo.packageName+" "+r.activityInfo.name);
			if (r.activityInfo.packageName.contains("bluestacks"))
			{
				LogUtils.d("StatsUtil", "Has blue home");
					res = true;
			}
		}
		
		return res;
	}
	
	/**
	 * Returns "" if the package lookup fails.
	 */
	public static String getVersionName(Context context)	{
		String ver="";
		try	{
			String pkName = context.getPackageName();
		    ver = context.getPackageManager().getPackageInfo(pkName,
					0).versionName;
		}
		catch(Exception e){
			
		}
		return ver;
    }
	
	public static String getApplicationName(Context context) {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = context.getApplicationContext()
					.getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		String applicationName = (String) packageManager
				.getApplicationLabel(applicationInfo);
		return applicationName;
	}
	
	/**
	 * All preference helpers share the private file "egapp.perf".
	 */
	public static String getPrefString(Context context, String key, String def){
		SharedPreferences share = context.getSharedPreferences("egapp.perf", Context.MODE_PRIVATE);

		return share.getString(key, def);

	}
	
	/**
	 * Reads the value as a string and parses it. The default is kept when the key is absent or the
	 * text is not an integer.
	 */
	public static int getPrefInt(Context context, String key, int def){
		String resultStr = null;
		int result = def;
		resultStr = getPrefString(context, key, null);
		
		if(resultStr!=null){
			try{
				result = Integer.valueOf(resultStr);
			}catch(Exception e){
				
			}
		}
		return result;
	}
	
	public static void savePrefString(Context context, String key, String value)
	{
		SharedPreferences share = context.getSharedPreferences("egapp.perf", Context.MODE_PRIVATE);
		// commit writes synchronously, so it blocks the caller until the write is stored.
		share.edit().putString(key, value).commit();
	}

	public static void savePrefInt(Context context, String key, int value)
	{
		SharedPreferences share = context.getSharedPreferences("egapp.perf", Context.MODE_PRIVATE);
		share.edit().putString(key, String.valueOf(value)).commit();
	}
}
