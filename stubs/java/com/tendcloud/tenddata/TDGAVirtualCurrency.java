// Stand-in for the TalkingData game analytics SDK's charge reports: it logs them.
package com.tendcloud.tenddata;

public class TDGAVirtualCurrency {
    public static void onChargeRequest(String orderId, String iapId, double currencyAmount, String currencyType,
            double virtualCurrencyAmount, String paymentType) {
        TalkingDataGA.record("onChargeRequest " + orderId + " " + currencyAmount + " " + currencyType + " "
                + virtualCurrencyAmount);
    }

    public static void onChargeSuccess(String orderId) { TalkingDataGA.record("onChargeSuccess " + orderId); }
}
