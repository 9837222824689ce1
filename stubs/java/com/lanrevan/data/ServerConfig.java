// Stand-in for the Lanrevan billing SDK (a carrier/cash-card payment service that cannot be reached here).
package com.lanrevan.data;

public class ServerConfig {
    /** The SDK's number service. */
    public static String getServerUrl() {
        return "http://msisdn.lanrevan.example/msisdn";
    }
}
