// Stand-in for the MOL payment SDK (a payment service that cannot be reached here).
package com.mol.payment;

import android.os.Bundle;

public interface PaymentListener {
    void onBack(int action, Bundle outputBundle);
}
