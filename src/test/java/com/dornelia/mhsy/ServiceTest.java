package com.dornelia.mhsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;

import com.rensara.browser.EGBrowser;
import com.rensara.egapp.fb.DataType;
import com.rensara.egapp.fb.FbMain;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.user.Center;
import com.rensara.sdk.user.GeneralFullActivity;
import com.rensara.sdk.widget.FloatViewIcon;
import com.rensara.utils.Config;
import com.rensara.utils.Util;
import com.zalvovia.sdkconnector.Connector;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest extends SdkTestBase {

    /**
     * Runs what is due on the main looper without moving the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest item with that text. */
    private static DataType.Item itemWith(ListView list, String text) {
        // Searches from the end, so the newest item with that text wins.
        for (int i = list.getCount() - 1; i >= 0; i--) {
            DataType.Item item = (DataType.Item) list.getAdapter().getItem(i);
            if (text.equals(item.mBody)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Items are matched by identity, not by their contents.
     */
    private static int position(ListView list, DataType.Item item) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getAdapter().getItem(i) == item) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void customerServiceOpensWhereTheUserBelongs() throws Exception {
        // Before any sign-in, opening customer service only shows the invalid-parameters toast.
        EGSDK.getInstance().openCs();
        waitForToast(string("eg_fb_cs_params_invalid"));

        // A guest gets the full-screen activity with Action "Cs"; an account user instead gets the
        // user center on its customer service tab.
        signInAsGuest();
        EGSDK.getInstance().openCs();
        GeneralFullActivity cs = started(GeneralFullActivity.class);
        assertEquals("Cs", cs.getIntent().getStringExtra("Action"));
        click(cs, "eg_header_close");
        assertTrue(cs.isFinishing());

        signInAsAccount();
        EGSDK.getInstance().openCs();
        Center center = started(Center.class);
        assertTrue(((RadioButton) view(center, "eg_center_tab_cs")).isChecked());
        assertEquals(string("eg_ucenter_title_cs"), ((android.widget.TextView) view(center, "eg_header_inc_title")).getText().toString());
    }

    @Test
    public void csFragmentSendsTextAndImagesAndTakesARating() throws Exception {
        signInAsGuest();
        EGSDK.getInstance().openCs();
        GeneralFullActivity cs = started(GeneralFullActivity.class);
        // Waits until the history request has reached the server, so the list is in place before
        // anything is sent.
        StandIns.waitFor("history", () -> StandIns.serverLog().contains("CSMClient_getHisMsg"));
        ListView list = view(cs, "eg_fb_list");

        // Sending with an empty box only shows the hint.
        click(cs, "eg_fb_send_btn");
        waitForToast(string("eg_fb_cs_empty"));

        type(cs, "eg_fb_edit_text", "Where is my pack?");
        click(cs, "eg_fb_send_btn");
        StandIns.waitFor("message in the list", () -> itemWith(list, "Where is my pack?") != null);
        // (?s) lets .* cross lines, while [^\n]* keeps the text on the same logged request as the
        // URL; the '?' is escaped.
        assertTrue(StandIns.serverLog().matches("(?s).*POST https://platform.vendor.example/ENAOPlatform/CSMClient_sendMsg.action \\{[^\n]*text=Where is my pack\\?.*"));
        DataType.Item prompt = itemWith(list, "Please rate our service.");
        assertNotNull(prompt);
        assertTrue(prompt.isCsRatingMsg());
        DataType.Item reply = itemWith(list, "Thanks, we received your message.");
        View row = list.getAdapter().getView(position(list, reply), null, list);
        // A reply from customer service is labelled 客服 rather than with the user's name.
        assertEquals("客服", ((android.widget.TextView) row.findViewById(id("eg_fb_item_user"))).getText().toString());
        String date = ((android.widget.TextView) row.findViewById(id("eg_fb_item_date"))).getText().toString();
        // The date is shown as year-month-day hours:minutes:seconds, e.g. 2024-01-31 09:05:00.
        assertTrue(date, date.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // the newest reply is remembered, so it is not announced twice
        assertEquals(Math.max(prompt.mId, reply.mId), com.rensara.egapp.fb.FbMgr.getInstance().getLastCsId());
        // the conversation is cached for the next time the screen opens
        setStatic(com.rensara.egapp.fb.ContentMgr.class, "mInstance", null);
        // With the singleton gone, the items can only come from the saved copy on disk.
        assertTrue(com.rensara.egapp.fb.ContentMgr.getInstance().syncLoadLocalItems("z").stream().anyMatch(i -> "Where is my pack?".equals(i.mBody)));
        // The fresh instance is bound to the open screen again, so the rating and image steps
        // below run through it.
        com.rensara.egapp.fb.ContentMgr.getInstance().init(cs);

        // rating: no stars gives the hint, stars are sent and the item shows as rated
        int at = position(list, prompt);
        // Tapping the prompt row opens the rating dialog.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming with no stars set gives the hint and sends nothing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(string("eg_cs_rating_hint_empty_star"));
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) dialog.findViewById(id("eg_fb_rating_btn"))).setRating(4);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(string("eg_cs_rating_success"));
        assertEquals(4f, prompt.mRating, 0f);
        // The evaluate request carries the user id with "_eg" appended, the rating as a float
        // (4.0) and the prompt's message id.
        assertTrue(StandIns.serverLog().contains("CSMClient_evaluate.action {appId=YOUR_EG_APP_ID, uuid=" + Connector.GetUserId() + "_eg, rating=4.0, msgId=" + prompt.mId));

        // a picked gallery image, its name in capitals, is previewed, uploaded, and shown in its message
        File picture = new File(cs.getFilesDir(), "shot.PNG");
        // Any small valid PNG will do; the name's capital ".PNG" is the point.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the picker's result straight to the fragment in the "content" container, with
        // request code 1083 and the file's URI.
        androidx_fragment(cs).onActivityResult(1083, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The image control showing means the picture is attached before the text is sent.
        assertEquals(View.VISIBLE, view(cs, "eg_fb_img_ctrl").getVisibility());
        type(cs, "eg_fb_edit_text", "See this");
        click(cs, "eg_fb_send_btn");
        StandIns.waitFor("image message", () -> itemWith(list, "See this") != null);
        DataType.Item withImage = itemWith(list, "See this");
        // The uploaded image comes back as a link under the server's img path, over plain http.
        assertTrue(withImage.mImgUrl.startsWith("http://platform.vendor.example/ENAOPlatform/img/"));
        int pos = position(list, withImage);
        ImageView shown = (ImageView) list.getAdapter().getView(pos, null, list).findViewById(id("eg_fb_item_img"));
        assertEquals(View.VISIBLE, shown.getVisibility());
        // The image is downloaded in the background, so the test waits for it to be drawn.
        StandIns.waitFor("image download", () -> shown.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
    }

    private static android.support.v4.app.Fragment androidx_fragment(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(id("content"));
    }

    @Test
    public void fbMainIsTheStandaloneCustomerService() throws Exception {
        signInAsGuest();
        Map<String, String> role = new HashMap<String, String>();
        // The standalone screen takes its user from the role info, in the same "<user id>_eg" form
        // as the evaluate request.
        role.put("CsUid", Connector.GetUserId() + "_eg");
        EGSDK.getInstance().updateRoleInfo(role);
        FbMain main = org.robolectric.Robolectric.buildActivity(FbMain.class).setup().get();
        ListView list = view(main, "eg_fb_list");
        // a picker that answers without data, and a cancelled one, leave no image attached
        click(main, "eg_fb_sel_img_btn");
        Intent pick = shadowOf(main).getNextStartedActivity();
        // An OK result with no data must not attach anything.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, null);
        java.lang.reflect.Field attached = FbMain.class.getDeclaredField("picPath");
        attached.setAccessible(true);
        // Pretends an image is attached, so that the cancel below is seen to clear it.
        attached.set(main, "/sdcard/shot.png");
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(attached.get(main));
        type(main, "eg_fb_edit_text", "Hello from FbMain");
        click(main, "eg_fb_send_btn");
        StandIns.waitFor("message", () -> itemWith(list, "Hello from FbMain") != null);
    }

    @Test
    public void homepageTabShowsTheConfiguredPageElseTheBlankText() throws Exception {
        signInAsAccount();
        // The remote config arrives in the background. The homepage tab is only checked once
        // sdk_homepage_url is there.
        StandIns.waitFor("remote config", () -> EGSDK.getInstance().getRemoteCfg("sdk_homepage_url", null) != null);
        Connector.ShowUserCenter();
        Center center = started(Center.class);
        ((RadioButton) view(center, "eg_center_tab_homepage")).setChecked(true);
        // Lets the tab change reach the web view.
        idle();
        WebView page = view(center, "eg_center_homepage_webview");
        assertEquals("http://platform.vendor.example/ENAOPlatform/home.html", shadowOf(page).getLastLoadedUrl());

        // With the saved config cleared, the homepage URL is gone and the tab falls back to the
        // blank text. Switching away and back makes the tab load again.
        launcher.getSharedPreferences("eg_ol_cfg", 0).edit().clear().commit();
        ((RadioButton) view(center, "eg_center_tab_ucenter")).setChecked(true);
        ((RadioButton) view(center, "eg_center_tab_homepage")).setChecked(true);
        idle();
        page = view(center, "eg_center_homepage_webview");
        assertEquals(string("eg_ucenter_homepage_blank"), shadowOf(page).getLastLoadData().data);
    }

    @Test
    public void statsReportsReachTheServerRefuseReservedIdsAndRetry() throws Exception {
        // Role and pay reports go out without any sign-in.
        Map<String, String> role = new HashMap<String, String>();
        role.put("ServerId", "S1");
        role.put("RoleId", "R9");
        role.put("RoleName", "Hero");
        role.put("RoleLv", "12");
        EGSDK.getInstance().updateRoleInfo(role);
        EGSDK.getInstance().reportPay("S1", "R9", "4.99", "sku_100");
        StandIns.waitFor("role and pay", () -> StandIns.serverLog().contains("/ENAOInterface/confirmrole")
                && StandIns.serverLog().contains("/ENAOInterface/confirmpay"));
        String log = StandIns.serverLog();
        // Only the line of the latest confirmrole request is checked.
        assertTrue(log.substring(log.lastIndexOf("confirmrole")).split("\n")[0].contains("name=Hero"));
        assertTrue(log.substring(log.lastIndexOf("confirmpay")).split("\n")[0].contains("eventid=pay"));

        String before = Config.egapp_string_stats_url;
        // Points the stats at a path where sends fail. The finally block puts the URL back, even
        // on failure, for the other tests.
        Config.egapp_string_stats_url = "http://metrics.vendor.example/down/";
        try {
            EGSDK.getInstance().reportEvent("install", null);
            EGSDK.getInstance().reportEvent("levelup", "12");
            StandIns.waitFor("failed send", () -> StandIns.serverLog().contains("/down/confirmevent"));
        } finally {
            Config.egapp_string_stats_url = before;
        }
        // The install event never reaches confirmevent on either URL; the levelup event is the one
        // held for a retry.
        assertFalse(java.util.Arrays.stream(StandIns.serverLog().split("\n")).anyMatch(l -> l.contains("confirmevent") && l.contains("eventid=install")));
        // Moves the clock 21 seconds, so the held levelup event is sent again, this time to the
        // restored URL.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(21));
        StandIns.waitFor("retry", () -> java.util.Arrays.stream(StandIns.serverLog().split("\n"))
                .anyMatch(l -> l.contains("/ENAOInterface/confirmevent") && l.contains("eventid=levelup") && l.contains("ext1=12")));
        assertEquals("Hero", EGSDK.getInstance().getRoleInfo().get("RoleName"));
        // updateRoleInfo merges: only RoleLv changes, while RoleId and RoleName keep their earlier
        // values.
        role.clear();
        role.put("RoleLv", "13");
        EGSDK.getInstance().updateRoleInfo(role);
        assertEquals("13", EGSDK.getInstance().getRoleInfo().get("RoleLv"));
        assertEquals("R9", EGSDK.getInstance().getRoleInfo().get("RoleId"));
    }

    @Test
    public void browserShowsThePageWalksBackAndCloses() throws Exception {
        EGBrowser.start(launcher, "http://platform.vendor.example/ENAOPlatform/home.html");
        EGBrowser browser = started(EGBrowser.class);
        WebView web = view(browser, "eg_browser_webview");
        assertEquals("http://platform.vendor.example/ENAOPlatform/home.html", shadowOf(web).getLastLoadedUrl());
        // JavaScript is on, and the loading indicator shows until the page has finished.
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals(View.VISIBLE, view(browser, "eg_browser_loading").getVisibility());

        // Back first walks the page history and closes the browser only when there is none left.
        shadowOf(web).setCanGoBack(true);
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(browser.isFinishing());
        shadowOf(web).setCanGoBack(false);
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(browser.isFinishing());

        // The header close button and the exit button each close the browser.
        EGBrowser.start(launcher, "http://platform.vendor.example/ENAOPlatform/home.html");
        EGBrowser second = started(EGBrowser.class);
        click(second, "eg_header_close");
        assertTrue(second.isFinishing());
        EGBrowser.start(launcher, "http://platform.vendor.example/ENAOPlatform/home.html");
        EGBrowser third = started(EGBrowser.class);
        click(third, "eg_browser_exit");
        assertTrue(third.isFinishing());
    }

    @Test
    public void floatIconShowsAtItsPlaceDragsTapsAndSavesThePlace() throws Exception {
        // An array, so the listener's lambda can write the tapped tag.
        final String[] tapped = { null };
        FloatViewIcon icon = FloatViewIcon.getInstance();
        icon.setItemClickListener(tag -> tapped[0] = tag);
        // show() places the icon at the saved last_x and last_y.
        Util.saveIntPref(launcher, "last_x", 0);
        Util.saveIntPref(launcher, "last_y", 300);
        icon.show(launcher);
        ImageView image = (ImageView) ((View) field(icon, "mView")).findViewById(id("eg_float_icon"));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ((View) field(icon, "mView")).getLayoutParams();
        assertEquals(300, params.y);

        long t = SystemClock.uptimeMillis();
        // A down and an up one pixel apart count as a tap, which reports the tag "".
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 310, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 11, 311, 0));
        assertEquals("", tapped[0]);

        tapped[0] = null;
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 310, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200, 700, 0));
        // the icon follows the finger, keeping where in the icon it was held
        assertEquals(700 - 310, ((WindowManager.LayoutParams) ((View) field(icon, "mView")).getLayoutParams()).y);
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 700, 0));
        // A drag is not reported as a tap.
        assertNull(tapped[0]);
        View shown = (View) field(icon, "mView");
        // dropped right of the middle, the icon goes to the right edge
        assertEquals(launcher.getResources().getDisplayMetrics().widthPixels - shown.getWidth(), ((WindowManager.LayoutParams) shown.getLayoutParams()).x);
        // hide() saves the current place, so y 40 is what is read back afterwards.
        icon.setPosition(5, 40);
        assertEquals(40, ((WindowManager.LayoutParams) shown.getLayoutParams()).y);
        icon.hide();
        assertEquals(40, Util.getIntPref(launcher, "last_y", -1));
    }
}
