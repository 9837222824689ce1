// Stand-in for the Lanrevan billing SDK (a carrier/cash-card payment service that cannot be reached here).
package com.lanrevan.sdk.msisdn;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.lanrevan.interfaceClass.ResultCallback;

public class DeviceUtils {
    public static String getImei(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getRomVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** No number could be found: the listener hears 0. */
    static void notifyNoMsisdn(Context context, ResultCallback listener) {
        listener.onResult(0);
    }
}
