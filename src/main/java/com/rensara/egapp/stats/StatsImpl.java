/*
 * Queues analytics reports (install, startup, role info, pay and custom events) and posts them to
 * the stats server from a dedicated Looper thread. init creates the queue and starts SendThread,
 * which creates SendHandler. Each report method builds a map from getBasicEventInfo plus its own
 * fields, appends a Report, and calls sendReportMsg to post MSG_SEND 500 ms later. The handler
 * posts every pending report to an endpoint chosen by its type, drops the accepted ones and
 * reschedules the rest with backoff. The report list, handler, flag and retry count are shared
 * between caller threads and the send thread; list changes go through methods synchronized on the
 * instance.
 */
package com.rensara.egapp.stats;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rensara.egapp.EGAppHttpUtil;
import com.rensara.egapp.EGAppUtil;
import com.rensara.utils.Config;
import com.rensara.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class StatsImpl {
    private static final String TAG = "EGApp.StatsImpl";

    /**
     * These types only pick the endpoint suffix in SendHandler. Any other value, including -1 from
     * the one-argument Report constructor, goes to "confirmevent".
     */
    private static final int REPORT_TYPE_INSTALL = 0;
    private static final int REPORT_TYPE_STARTUP = 1;
    private static final int REPORT_TYPE_ROLEINFO = 2;
    private static final int REPORT_TYPE_PAY = 3;
    private static final int REPORT_TYPE_CUSTOM = 4;

    private static final int MSG_SEND = 0;

    private Handler mHandler;
    /**
     * Set by every sendReportMsg call, whether or not the handler exists yet. SendThread reads it
     * once to post the first send.
     */
    private boolean mInitHasReports;
    private List<Report> mReports;
    private Context mContext;
    private String mAppId;
    private String mAppKey;
    private String mChannelId;
    private String mUid;
    /**
     * Retry delays in seconds, indexed by mTryCnt-1. The first failed round waits 20 s and the
     * seventh waits 1200 s. After the eighth, nothing is scheduled until a new report resets the
     * count.
     */
    private int[] mWaits = {20, 60, 120, 180, 300, 600, 1200};
    private int mTryCnt = 0;
    private SendThread mThread;

    private class SendThread extends Thread {
        /**
         * Both fields are volatile because the send thread writes mLooper and destroy, on another
         * thread, writes mQuit and reads mLooper.
         */
        public volatile Looper mLooper;
        public volatile boolean mQuit;
        public void run() {
            Looper.prepare();
            mLooper = Looper.myLooper();
            // destroy ran before the looper started, so the thread ends without ever looping.
            if (mQuit) return;
            // Reports added before the handler existed only set mInitHasReports, so the first send
            // is posted here once the looper thread is ready; the lock keeps a report added
            // meanwhile from being missed.
            synchronized (StatsImpl.this) {
                mHandler = new SendHandler();
                if (mInitHasReports) sendReportMsg();
            }
            LogUtils.d(TAG, "SendThread looper=" + mLooper);
            // Blocks, dispatching messages, until destroy calls quit on this looper.
            Looper.loop();
        }
    }

    private class SendHandler extends Handler {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case MSG_SEND: {
                        LogUtils.d(TAG, "Do send now");
                        List<Report> sentReports = new ArrayList<Report>();
                        // Iterates a copy taken under the lock that addReport and delReport use.
                        List<Report> pending;
                        synchronized (StatsImpl.this) {
                            // Working on a copy lets the slow network posts run without holding
                            // the lock, so caller threads adding reports are not blocked.
                            pending = new ArrayList<Report>(mReports);
                        }
                        for (Report r : pending) {
                            // The endpoint name is appended to the base URL; for example, an
                            // install report posts to base + "confirmdevice".
                            String rUrl = Config.egapp_string_stats_url;
                            if (r.reportType == REPORT_TYPE_INSTALL) {
                                rUrl += "confirmdevice";
                            } else if (r.reportType == REPORT_TYPE_STARTUP) {
                                rUrl += "confirmstartup";
                            } else if (r.reportType == REPORT_TYPE_ROLEINFO) {
                                rUrl += "confirmrole";
                            } else if (r.reportType == REPORT_TYPE_PAY) {
                                rUrl += "confirmpay";
                            } else {
                                rUrl += "confirmevent";
                            }
                            boolean ok = sendPost(r.values, rUrl);
                            // A report counts as sent only when the response body contains
                            // "success". Removal happens after the loop, under the lock.
                            if (ok) sentReports.add(r);
                            if (ok && r.reportType == REPORT_TYPE_INSTALL) {
                                EGAppUtil.savePrefString(mContext, "egapp.install.lastver", mContext.getPackageName());
                            }
                        }
                        // Report does not override equals, so removal is by identity. Reports
                        // added during this round stay queued.
                        for (Report r : sentReports) delReport(r);

                        // Retry the remaining reports with increasing delays
                        if (mReports.size() > 0) {
                            // mTryCnt counts failed rounds in a row. sendReportMsg resets it to 0,
                            // so each new report restarts the backoff at 20 s.
                            mTryCnt++;
                            if (mTryCnt <= mWaits.length) {
                                LogUtils.d(TAG, "Do send fail, schedule next report after:" + mWaits[mTryCnt-1]);
                                mHandler.sendEmptyMessageDelayed(MSG_SEND, mWaits[mTryCnt-1]*1000L);
                            }
                        }

                        break;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Must run before any report method, because the queue and context used by the report methods
     * are set here.
     */
    public void init(Activity activity, String appId, String appkey, String channelId) {
        mContext = activity;
        mAppId = appId;
        mAppKey = appkey;
        mChannelId = channelId;
        mReports = new LinkedList<Report>();
        mThread = new SendThread();
        // mHandler stays null until the new thread runs; the flag-and-lock step in SendThread
        // covers reports added before then.
        mThread.start();
    }

    /**
     * Only reports built after this call carry "uid", because getBasicEventInfo reads mUid when
     * each report is created.
     */
    public void setUserId(String uid) {
        mUid = uid;
    }

    /**
     * Quitting the looper drops delayed send messages, and reports not yet accepted remain only in
     * the in-memory list.
     */
    public void destroy() {
        if (mThread != null) {
            // mLooper is set on the send thread, so it can still be null if destroy runs before
            // that thread has started looping; the thread then stops itself.
            mThread.mQuit = true;
            if (mThread.mLooper != null) {
                mThread.mLooper.quit();
            }
        }
    }

    /**
     * Queued on every call, with no deduplication.
     */
    public void reportStartup() {
        LogUtils.d(TAG, "reportStartup");
        Map<String, String> basicValues = getBasicEventInfo();
        basicValues.put("eventid", "startup");
        Report r = new Report(REPORT_TYPE_STARTUP, basicValues);
        addReport(r);
        sendReportMsg();
    }

    public void reportInstall() {
        LogUtils.d(TAG, "reportInstall");
        // Skips the install report when the stored value equals the package name: the send loop
        // stores it once an install report has been accepted.
        String lastVer = EGAppUtil.getPrefString(mContext, "egapp.install.lastver", "");
        String curVer  = mContext.getPackageName();
        // On first run the stored default is "", which never matches a package name, so the report
        // goes ahead.
        if (lastVer != null && curVer != null && lastVer.contentEquals(curVer)) {
            LogUtils.d(TAG, "skip reportInstall");
            return;
        }

        Map<String, String> basicValues = getBasicEventInfo();

        String imei = EGAppUtil.getIMEI(mContext);
        String mac = EGAppUtil.getLocalMacAddress(mContext);
        String operator = EGAppUtil.getOperator(mContext);

        basicValues.put("eventid", "install");
        basicValues.put("packagename", mContext.getPackageName());
        basicValues.put("os", "android");
        basicValues.put("model", EGAppUtil.getModel(mContext));
        basicValues.put("sysversion", EGAppUtil.getOsVersion(mContext));
        // Device identifiers are added only when non-empty, so a missing IMEI, MAC or operator
        // leaves its key out of the post.
        if (imei != null && imei.length() > 0) basicValues.put("imei", imei);
        if (mac != null && mac.length() > 0) basicValues.put("mac", mac);
        if (operator != null && operator.length() > 0) basicValues.put("operator", operator);
        basicValues.put("simulator", EGAppUtil.isSimulator(mContext));

        Report r = new Report(REPORT_TYPE_INSTALL, basicValues);
        addReport(r);
        sendReportMsg();
    }

    public void reportRoleInfo(String serverId, String roleId, String name, String level, String exp, String gold) {
        LogUtils.d(TAG, "reportUser");
        // Only serverId and roleId are checked. A null level, exp or gold passes through
        // String.valueOf and becomes the text "null".
        if (serverId == null || roleId == null) {
            LogUtils.d(TAG, "reportUser invalid param ");
            return;
        }

        Map<String, String> basicValues = getBasicEventInfo();
        basicValues.put("eventid", "roleinfo");
        basicValues.put("serverid", serverId);
        basicValues.put("roleid", roleId);
        basicValues.put("name", name);
        basicValues.put("level", String.valueOf(level));
        basicValues.put("exp", String.valueOf(exp));
        basicValues.put("gold", String.valueOf(gold));

        Report r = new Report(REPORT_TYPE_ROLEINFO, basicValues);
        addReport(r);
        sendReportMsg();
    }

    public void reportPay(String serverId, String roleId, String price, String productId) {
        LogUtils.d(TAG, "reportPay");
        // No argument is checked here, so any of the four may be put into the map as null.
        Map<String, String> basicValues = getBasicEventInfo();
        basicValues.put("eventid", "pay");
        basicValues.put("serverid", serverId);
        basicValues.put("roleid", roleId);
        basicValues.put("productid", productId);
        basicValues.put("price", price);

        Report r = new Report(REPORT_TYPE_PAY, basicValues);
        addReport(r);
        sendReportMsg();
    }

    public void reportEvent(String eventId, String ext1) {
        LogUtils.d(TAG, "reportPay");
        Map<String, String> basicValues = getBasicEventInfo();
        // Event ids used by the built-in reports are refused, so a custom event never carries one
        // of them. The map built above is then discarded.
        if (eventId == null || eventId.contentEquals("install") || eventId.contentEquals("startup") ||
                eventId.contentEquals("roleinfo") || eventId.contentEquals("pay")) return;
        basicValues.put("eventid", eventId);
        if (ext1 != null && ext1.length() > 0) {
            basicValues.put("ext1", ext1);
        }

        Report r = new Report(REPORT_TYPE_CUSTOM, basicValues);
        addReport(r);
        sendReportMsg();
    }

    public void reportEvent(String eventId) {
        LogUtils.d(TAG, "reportEvent");
        Map<String, String> basicValues = getBasicEventInfo();
        // Same reserved-id rule as the two-argument form, without the optional ext1 field.
        if (eventId == null || eventId.contentEquals("install") || eventId.contentEquals("startup") ||
                eventId.contentEquals("roleinfo") || eventId.contentEquals("pay")) return;
        basicValues.put("eventid", eventId);

        Report r = new Report(REPORT_TYPE_CUSTOM, basicValues);
        addReport(r);
        sendReportMsg();
    }

    /**
     * A new map is built for each report, so later changes to the user id never alter reports
     * already queued.
     */
    private Map<String, String> getBasicEventInfo() {
        Map<String, String> values = new HashMap<String, String>();
        values.put("appid", mAppId);
        values.put("platformid", mChannelId);
        values.put("deviceid", EGAppUtil.getDeviceId(mContext));
        if (mUid != null) {
            values.put("uid", mUid);
        }
        values.put("version", EGAppUtil.getVersionName(mContext));
        return values;
    }

    /**
     * Synchronized with addReport and SendThread's setup, so the flag and handler are seen
     * consistently. Each call posts another MSG_SEND, and every message runs a full round over the
     * current list.
     */
    private synchronized void sendReportMsg() {
        mTryCnt = 0;
        if (mHandler != null)
            mHandler.sendEmptyMessageDelayed(MSG_SEND, 500);
        mInitHasReports = true;
    }

    private synchronized void addReport(Report r) {
        LogUtils.d(TAG, "Add report " + r.reportType);
        mReports.add(r);
    }

    /**
     * remove deletes the first element equal to r, which, without an equals override, is that
     * exact object.
     */
    private synchronized void delReport(Report r) {
        LogUtils.d(TAG, "Del report " + r.reportType);
        mReports.remove(r);
    }

    private class Report {
        public int reportType;
        public Map<String, String> values;
        public Report(int rt, Map<String, String> v) {
            reportType = rt;
            values = v;
        }
        /**
         * Type -1 matches no constant, so such a report is sent to "confirmevent".
         */
        public Report(Map<String, String> v) {
            reportType = -1;
            values = v;
        }
    }

    /**
     * Every map entry becomes one form parameter. A reply such as {"result":"success"} returns
     * true, while null, an empty body or any reply without that word returns false.
     */
    private static boolean sendPost(Map<String, String> values, String rUrl) {
        LogUtils.d(TAG, "********************sendPost.start url=" + rUrl);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        Set<String> keys = values.keySet();
        for (String each : keys) {
            params.add(new BasicNameValuePair(each, values.get(each)));
            LogUtils.d(TAG, "\t sendPost.add: " + each + ":" + values.get(each));
        }

        String s = EGAppHttpUtil.post(rUrl, params);
        return s != null && s.length() >= 1 && s.contains("success");
    }
}
