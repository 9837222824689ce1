package com.draneza.android.unibox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.dornelia.mhsy.StandIns;
import com.rensara.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UniBoxWidgetTest {
    private final List<JSONObject> heard = new ArrayList<JSONObject>();
    /**
     * Collects every JSON object the widget reports. JUnit makes a new test instance for each
     * test, so each test starts with an empty list.
     */
    private final IUniBoxWidget listener = heard::add;
    private ActivityController<Activity> host;

    @BeforeClass
    public static void server() throws Exception {
        StandIns.startServer();
    }

    private CUniBoxWidget show(String guid) {
        CUniBoxWidget widget = CUniBoxWidget.getInstance(guid, "s3cret", listener);
        widget.setReference("REF1");
        widget.setMessage("Diamonds");
        widget.setUrlAck("http://game.example/ack");
        widget.setUrlReturn("http://game.example/return");
        widget.setChannel("ATM");
        widget.vAddDenomination("10000", "10 diamonds");
        // Each call builds a new host. commitNow adds the widget synchronously, so its view exists
        // when show returns.
        host = Robolectric.buildActivity(Activity.class).setup();
        host.get().getFragmentManager().beginTransaction().add(android.R.id.content, widget).commitNow();
        return widget;
    }

    @Test
    public void signedOrderIsPostedAndThePaymentPageLoads() throws Exception {
        CUniBoxWidget widget = show("GUID-1");
        // The signed text joins these fields with no separator, in this order: guid, reference,
        // message, ack URL, return URL, denomination value and label, channel, then the secret.
        // For example, "10000" followed by "10 diamonds" gives "1000010 diamonds".
        String hashIn = "GUID-1REF1Diamondshttp://game.example/ackhttp://game.example/return1000010 diamondsATMs3cret";
        assertEquals(hashIn, widget.getDbgHashIn());
        assertEquals(Util.md5(hashIn), widget.getDbgHashOut());
        final WebView web = (WebView) widget.getView();
        StandIns.waitFor("payment page", () -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("https://payment.unipay.co.id/unibox/pay/" + widget.getDbgHashOut(), shadowOf(web).getLastLoadedUrl());
        assertTrue(StandIns.serverLog().contains("POST https://payment.unipay.co.id/unibox/new {\"merchant\":{\"guid\":\"GUID-1\""));

        // The page reaches Java through the name "jsInterface". The call here is made by
        // reflection, the way the page's script would make it.
        Object bridge = shadowOf(web).getJavascriptInterface("jsInterface");
        bridge.getClass().getMethod("delUniBoxWidget", String.class).invoke(bridge, "{\"status\":\"00\",\"reference\":\"REF1\"}");
        assertEquals("REF1", heard.get(0).getString("reference"));

        // Fragment equality is identity, so this checks that the same widget survives recreation
        // and that its hash input is not rebuilt.
        host.recreate();
        assertEquals(widget, host.get().getFragmentManager().findFragmentById(android.R.id.content));
        assertEquals(hashIn, widget.getDbgHashIn());
    }

    @Test
    public void refusedOrderGoesToTheListener() throws Exception {
        // An empty guid is refused with status "01", and no payment page is loaded.
        CUniBoxWidget widget = show("");
        StandIns.waitFor("refusal", () -> !heard.isEmpty());
        assertEquals("01", heard.get(0).getString("status"));
        assertNull(shadowOf((WebView) widget.getView()).getLastLoadedUrl());
    }
}
