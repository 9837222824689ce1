// Stand-in for the Lanrevan billing SDK (a carrier/cash-card payment service that cannot be reached here).
package com.lanrevan.pay;

/** The SDK's result message: a result code and its text. */
public class BlueMessage {
    private final int mCode;
    private final String mDesc;

    public BlueMessage(int code, String desc) {
        mCode = code;
        mDesc = desc;
    }

    public int getCode() {
        return mCode;
    }

    public String getDesc() {
        return mDesc;
    }
}
