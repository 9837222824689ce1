// Stand-in for the Lanrevan billing SDK (a carrier/cash-card payment service that cannot be reached here).
package com.lanrevan.data;

public class ResponseCodes {
    public static final int STATUS_OK = 200;
}
