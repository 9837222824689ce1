package com.dornelia.mhsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.RadioButton;

import com.android.vending.billing.PlayBillingStandIn;
import com.lanrevan.pay.LanreVan;
import com.mimopay.Mimopay;
import com.rensara.sdk.api.EGPay;
import com.rensara.sdk.pay.PayGatewayActivity;
import com.rensara.sdk.pay.PayMgr;
import com.rensara.sdk.pay.fortumo.FortumoWrapActivity;
import com.rensara.sdk.pay.fortumo.PaymentStatusReceiver;
import com.rensara.sdk.pay.gp.PayGooglePayActivity;
import com.rensara.sdk.pay.lanrevan.LanrevanActivity;
import com.rensara.sdk.pay.mimopay.CustomLang;
import com.rensara.sdk.pay.mimopay.MimopayActivity;
import com.rensara.sdk.pay.mol.MolpayActivity;
import com.tendcloud.tenddata.TalkingDataGA;
import com.zalvovia.sdkconnector.Connector;

import mp.MpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest extends SdkTestBase {
    /**
     * This message is logged under the tag "SDK" when the game is told a payment failed.
     */
    private static final String PAID_FAILED = "支付失败!";

    /** Players pay signed in: the order carries their uid. */
    @org.junit.Before
    public void signIn() throws Exception {
        // Orders without a uid are refused (see the last test), so every test signs in first.
        signInAsGuest();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PayGatewayActivity gateway() throws Exception {
        // The channel "113003" opens the vendor gateway, while "other" goes to Google Play. The
        // part after the bar in "pack|sku_100" becomes the product name.
        Connector.PayStartOrder("ORD7", "Diamonds", 499, "pack|sku_100", "113003");
        return started(PayGatewayActivity.class);
    }

    private static boolean gameHeardFailure() {
        return ShadowLog.getLogsForTag("SDK").stream().anyMatch(l -> PAID_FAILED.equals(l.msg));
    }

    @Test
    public void vendorOrdersOpenTheGatewayWithTheOrder() throws Exception {
        PayGatewayActivity gateway = gateway();
        String charge = TalkingDataGA.calls.stream().filter(c -> c.startsWith("onChargeRequest ORD7 ")).findFirst().get();
        // 499 is reported as 4.99 USD together with a second amount. Floating point may add
        // trailing digits, hence the pattern.
        assertTrue(charge, charge.matches("onChargeRequest ORD7 4.99[0-9]* USD 399.2[0-9]*"));
        assertEquals("ORD7", PayMgr.getInstance().mPayInfo.get("OrderId"));
        for (String vendor : new String[] { "lanrevan", "mimopay", "mol", "fortumo" }) {
            assertEquals(string("eg_pay_" + vendor), ((android.widget.Button) view(gateway, "eg_pay_gateway_" + vendor)).getText().toString());
        }
        // A SKU without a bar is refused before any screen opens.
        Connector.PayStartOrder("ORD8", "Diamonds", 499, "sku_without_bar", "113003");
        idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void lanrevanPicksTheProductRefusesSmsWithoutSimAndEndsUnpaid() throws Exception {
        click(gateway(), "eg_pay_gateway_lanrevan");
        // The Lanrevan screen starts asynchronously, so wait for it before building it.
        StandIns.waitFor("Lanrevan", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        LanrevanActivity lanrevan = org.robolectric.Robolectric.buildActivity(LanrevanActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create().get();
        android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        idle();
        assertFalse(loading.isShowing());
        ((RadioButton) view(lanrevan, "blue_rdb3")).setChecked(true);
        // With no SIM, SMS payment is refused with a toast and never reaches LanreVan.
        shadowOf((TelephonyManager) lanrevan.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        LanreVan.lastPayment = null;
        click(lanrevan, "blue_pay_sms");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please make sure the sim card"));
        assertNull(LanreVan.lastPayment);

        shadowOf((TelephonyManager) lanrevan.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        click(lanrevan, "blue_pay_sms");
        assertEquals("sms tmd2o7hj", LanreVan.lastPayment);
        idle();
        // The payment answers with code 501, which the toast appends to its text. The game hears
        // of the failure and the screen closes.
        assertEquals(string("lanrevan_error501") + "501", ShadowToast.getTextOfLatestToast());
        assertTrue(gameHeardFailure());
        assertTrue(lanrevan.isFinishing());
    }

    @Test
    public void lanrevanCashCardAndBack() throws Exception {
        click(gateway(), "eg_pay_gateway_lanrevan");
        LanrevanActivity lanrevan = started(LanrevanActivity.class);
        click(lanrevan, "blue_pay_viettel");
        assertEquals("cashcard viettel", LanreVan.lastPayment);
        click(lanrevan, "eg_header_back");
        assertTrue(lanrevan.isFinishing());
    }

    @Test
    public void mimopayChannelsEndUnpaidAndMPointAsksTheLanguage() throws Exception {
        click(gateway(), "eg_pay_gateway_mimopay");
        MimopayActivity mimopay = started(MimopayActivity.class);
        android.view.ViewGroup buttons = (android.view.ViewGroup) view(mimopay, "eg_header_back").getParent().getParent();
        List<String> channels = new ArrayList<String>();
        // The children between the first and the last are payment channels, tried in order. Each
        // one ends with "Payment Failed!".
        for (int i = 1; i < buttons.getChildCount() - 1; i++) {
            buttons.getChildAt(i).performClick();
            idle();
            channels.add(Mimopay.lastChannel);
            assertEquals("Payment Failed!", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(java.util.Arrays.asList("smartfren", "sevelin", "atm_bca", "atm_bersama", "upoint", "xl_airtime", "xl_hrn"), channels);

        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button picks Dutch for the M-Point screen.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("mpoint", Mimopay.lastChannel);
        assertEquals(CustomLang.mDutch, Mimopay.lastUiLanguage);
        // Leaving with back does not report yet; the failure reaches the game only when the screen
        // is destroyed.
        assertFalse(gameHeardFailure());
        click(mimopay, "eg_header_back");
        lastStarted.pause().stop().destroy();
        assertTrue(gameHeardFailure());

        // restored after its process ended, the screen has no order and closes
        setStatic(MimopayActivity.class, "mPayInfo", null);
        assertTrue(Robolectric.buildActivity(MimopayActivity.class).setup().get().isFinishing());
    }

    @Test
    public void molTakesTheAmountAndEndsUnpaid() throws Exception {
        click(gateway(), "eg_pay_gateway_mol");
        MolpayActivity mol = started(MolpayActivity.class);
        ((RadioButton) mol.findViewById(id("mol_rb_5"))).setChecked(true);
        // Checking the 5 button sets the amount to 5.
        assertEquals(5f, MolpayActivity.TotleMoney, 0f);
        // A lone dot is refused and leaves the screen open. "$12" is accepted as 12.
        type(mol, "mol_custom_number", ".");
        click(mol, "mol_pay_amount_bt");
        assertFalse(mol.isFinishing());
        type(mol, "mol_custom_number", "$12");
        click(mol, "mol_pay_amount_bt");
        assertEquals(12f, MolpayActivity.TotleMoney, 0f);
        idle();
        assertEquals("Payment not completed", ShadowToast.getTextOfLatestToast());
        assertTrue(mol.isFinishing());
        lastStarted.pause().stop().destroy();
        assertTrue(gameHeardFailure());

        final List<Integer> heard = new ArrayList<Integer>();
        // Started directly with a callback, the PIN path reports 2 to it exactly once.
        MolpayActivity.startPayActivity(launcher, PayMgr.getInstance().mPayInfo, heard::add);
        MolpayActivity pin = started(MolpayActivity.class);
        click(pin, "pin_pay_bt");
        idle();
        assertTrue(pin.isFinishing());
        lastStarted.pause().stop().destroy();
        assertEquals(java.util.Arrays.asList(2), heard);
    }

    @Test
    public void fortumoStatusBroadcastEndsThePayment() throws Exception {
        click(gateway(), "eg_pay_gateway_fortumo");
        FortumoWrapActivity fortumo = started(FortumoWrapActivity.class);
        // The payment ends unpaid as soon as the looper runs, and the screen closes.
        idle();
        assertTrue(gameHeardFailure());
        assertTrue(fortumo.isFinishing());

        // a pending status waits for the final one
        final List<Integer> heard = new ArrayList<Integer>();
        setStatic(FortumoWrapActivity.class, "mPayCallbackFromUi", (EGPay.PayCallback) heard::add);
        // A pending status must not reach the callback.
        new PaymentStatusReceiver().onReceive(launcher, new Intent().putExtra("billing_status", MpUtils.MESSAGE_STATUS_PENDING));
        assertTrue(heard.isEmpty());
    }

    @Test
    public void googlePlayHandsAnOwnedPurchaseToTheServerWhichRefusesIt() throws Exception {
        PlayBillingStandIn billing = StandIns.installPlayBilling();
        // An owned, unconsumed purchase is sent to the server before the new order. The server
        // refuses it, so the purchase stays owned.
        billing.grantOwnedPurchase("com.dornelia.mhsy", "sku_owned", "GPA.1", "u1-ORD1");
        Connector.PayStartOrder("ORD10", "Diamonds", 499, "pack|sku_100", "other");
        PayGooglePayActivity play = started(PayGooglePayActivity.class);
        StandIns.waitFor("the server's answer", () -> ShadowLog.getLogsForTag("GGPay").stream()
                .anyMatch(l -> l.msg.contains("orderId:GPA.1") && l.msg.endsWith("result:false")));
        StandIns.waitFor("the purchase ends", () -> play.isFinishing());
        assertTrue(gameHeardFailure());
        StandIns.waitFor("toast", () -> string("ggpay_buy_failed").equals(ShadowToast.getTextOfLatestToast()));
        String log = StandIns.serverLog();
        assertTrue(log.contains("/ENAOServer/googlePlayNotify.action {signedData={\"orderId\":\"GPA.1\""));
        assertTrue(log.contains("signature=stand-in-signature-GPA.1"));
        assertEquals(1, billing.getPurchases(3, "com.dornelia.mhsy", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size());
        // A made-up signature must not be accepted by the notify endpoint.
        String made = StandIns.post(com.rensara.sdk.pay.util.Config.GOOGLE_EG_NOTIFY, "signedData=%7B%7D&signature=made-up");
        assertFalse(made.contains("success"));
    }

    @Test
    public void googlePlayWithoutBillingOnTheDeviceEndsUnpaid() throws Exception {
        // With no billing service installed, the purchase ends unpaid.
        Connector.PayStartOrder("ORD12", "Diamonds", 499, "pack|sku_100", "other");
        PayGooglePayActivity play = started(PayGooglePayActivity.class);
        StandIns.waitFor("the purchase ends", () -> play.isFinishing());
        assertTrue(gameHeardFailure());
    }

    @Test
    public void remoteSettingThirdpayRoutesGooglePlayOrdersToTheGateway() throws Exception {
        // Setting "thirdpay" to "yes" in "eg_ol_cfg" sends Google Play orders to the gateway. The
        // SKU after the bar still becomes the product name.
        launcher.getSharedPreferences("eg_ol_cfg", 0).edit().putString("thirdpay", "yes").commit();
        Connector.PayStartOrder("ORD11", "Diamonds", 499, "pack|sku_100", "other");
        started(PayGatewayActivity.class);
        assertEquals("ORD11", PayMgr.getInstance().mPayInfo.get("OrderId"));
        assertEquals("sku_100", PayMgr.getInstance().mPayInfo.get("ProductName"));
    }

    @Test
    public void payMgrRefusesOrdersWithoutOrderUidOrSku() {
        final List<Integer> heard = new ArrayList<Integer>();
        EGPay.PayCallback cb = heard::add;
        // A refused order returns 2 and also calls back with 2: null, no Uid, no ExtraData, or no
        // SKU for Google Play. An accepted order returns 0 without calling back, hence four 2s
        // heard.
        assertEquals(2, PayMgr.getInstance().preparePay(null, cb));
        Map<String, String> order = new HashMap<String, String>();
        order.put("ExtraData", "O1");
        assertEquals(2, PayMgr.getInstance().preparePay(order, cb));
        order.put("Uid", "u1");
        assertEquals(2, PayMgr.getInstance().prepareGGPay(order, cb));
        assertEquals(0, PayMgr.getInstance().preparePay(order, cb));
        order.remove("ExtraData");
        assertEquals(2, PayMgr.getInstance().preparePay(order, cb));
        assertEquals(java.util.Arrays.asList(2, 2, 2, 2), heard);
    }
}
