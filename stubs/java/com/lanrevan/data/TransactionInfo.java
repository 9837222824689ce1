// Stand-in for the Lanrevan billing SDK (a carrier/cash-card payment service that cannot be reached here).
package com.lanrevan.data;

public class TransactionInfo {
    public String transactionId;
    public String productId;
    public String promotionId;
    public String imsi;
    public String imei;
    public String timestamp;
    public String sdkVersion;
    public String payType;
    public String uploadFlag;
    public int romVersion;
}
