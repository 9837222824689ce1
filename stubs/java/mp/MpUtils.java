// Stand-in for the Fortumo mobile payments SDK (a carrier billing service that cannot be reached here).
package mp;

import android.content.Context;

public class MpUtils {
    public static final String PAYMENT_BROADCAST_ACTION = "mp.info.PAYMENT_STATUS_CHANGED";
    public static final int MESSAGE_STATUS_PENDING = 1;
    public static final int MESSAGE_STATUS_BILLED = 2;
    public static final int MESSAGE_STATUS_FAILED = 3;

    static String sBroadcastPermission;

    public static void enablePaymentBroadcast(Context context, String permission) {
        sBroadcastPermission = permission;
    }
}
