// Stand-in for the Lanrevan billing SDK (a carrier/cash-card payment service that cannot be reached here).
package com.lanrevan.sdk.log;

import android.util.Log;

public class Trace {
    public static void i(String msg) {
        Log.i("LanreVan", msg);
    }

    public static void e(String msg) {
        Log.e("LanreVan", msg);
    }
}
