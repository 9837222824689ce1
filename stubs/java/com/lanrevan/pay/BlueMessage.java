// Stand-in for the Lanrevan billing SDK (a carrier/cash-card payment service that cannot be reached here).
package com.lanrevan.pay;

/** The SDK's result message: its result code. */
public class BlueMessage {
    private final int mCode;

    public BlueMessage(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
