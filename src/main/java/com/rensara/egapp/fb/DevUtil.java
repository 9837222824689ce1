package com.rensara.egapp.fb;

import android.os.Build;

public class DevUtil {

	public static String getDeviceOsVer() {
		// The user-visible release string, not the API level.
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceType() {
		// Manufacturer and model joined by one space.
		return Build.MANUFACTURER + " " + Build.MODEL;
	}
}
