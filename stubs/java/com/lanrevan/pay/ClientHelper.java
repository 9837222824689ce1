// Stand-in for the Lanrevan billing SDK (a carrier/cash-card payment service that cannot be reached here).
package com.lanrevan.pay;

public class ClientHelper {
    /** Text of the message that lets the server learn this device's number. */
    public static String getExploreContent() {
        return "EXPLORE " + Client.m_iIMSI;
    }
}
