// Stand-in for the Lanrevan billing SDK (a carrier/cash-card payment service that cannot be reached here).
package com.lanrevan.pay;

/** Result of a payment: 1 paid, 2 failed, 0 cancelled. */
public abstract class IPayCallback {
    public abstract void onFinished(int code, BlueMessage blueMsg);
}
