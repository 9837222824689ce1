// Stand-in for the Fortumo mobile payments SDK's payment screen. Nothing can be billed here: a
// payment ends at once with the status broadcast MESSAGE_STATUS_FAILED, sent with the permission
// given to MpUtils.enablePaymentBroadcast.
package mp;

import android.app.Activity;
import android.content.Intent;

public class PaymentActivity extends Activity {
    protected void makePayment(PaymentRequest request) {
        Intent status = new Intent(MpUtils.PAYMENT_BROADCAST_ACTION);
        status.setPackage(getPackageName());
        status.putExtra("billing_status", MpUtils.MESSAGE_STATUS_FAILED);
        sendBroadcast(status, MpUtils.sBroadcastPermission);
    }
}
