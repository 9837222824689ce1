/*
 * Fetches key/value settings from a remote config URL and keeps them in the private shared
 * preferences file "eg_ol_cfg", where getParam reads them. The constructor starts syncCfg at once,
 * and syncCfg passes a Runnable to TurAsyncTask.runAsyncParallel. That Runnable does a GET
 * request, and parseCfg stores each usable pair from the JSON reply. Until a fetch has stored a
 * key, getParam returns the caller's default or a value saved by an earlier run.
 */
package com.rensara.egapp.stats;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.rensara.egapp.EGAppUtil;
import com.rensara.utils.Config;
import com.rensara.utils.HttpUtil;
import com.rensara.utils.LogUtils;
import com.rensara.utils.TurAsyncTask;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class OlCfg {
    private static final String TAG = "EGSDK.OlCfg";

    private Activity mActivity;
    private String mAppId;
    private String mPlatformId;

    public OlCfg(Activity activity, String appid, String platformid) {
        mActivity = activity;
        mAppId = appid;
        mPlatformId = platformid;
        // The fetch starts as soon as the object exists, so callers do not need a separate sync
        // call.
        syncCfg();
    }

    public void syncCfg() {
        try {
            TurAsyncTask.runAsyncParallel(new Runnable() {
                public void run() {
                    String url = Config.egapp_string_olcfg_url;
                    // With appid "a1" and platformid "p2", the URL becomes base +
                    // "?appid=a1&os=android&platformid=p2&version=" + the version name.
                    url += "?appid=" + mAppId;
                    url += "&os=android";
                    url += "&platformid=" + mPlatformId;
                    url += "&version=" + EGAppUtil.getVersionName(mActivity);

                    String res = HttpUtil.get(url);
                    LogUtils.d(TAG, "syncCfg:" + res);
                    // A null or empty reply skips parsing. Any parse exception is caught here, so
                    // pairs saved before the failure stay stored.
                    if (res != null && res.length() > 0) {
                        try {
                            parseCfg(res);
                        } catch (Exception e) {e.printStackTrace();}
                    }
                }
            });
        } catch (ExceptionInInitializerError e) {
            LogUtils.d(TAG, e.toString());
        }
    }

    private void parseCfg(String json) throws Exception {
        JSONObject obj = new JSONObject(json);
        // The reply must hold an integer "code", or getInt throws. Only code 0 leads on to reading
        // the pairs.
        int code = obj.getInt("code");
        if (code != 0) {
            LogUtils.e(TAG, "parseCfg code " + code);
        } else {
            JSONArray msg = obj.getJSONArray("msg");
            if (msg != null && msg.length() > 0) {
                int len = msg.length();
                for (int i=0; i<len; i++) {
                    JSONObject pair = msg.getJSONObject(i);
                    String key = pair.getString("key");
                    // Values arrive URL-encoded and are decoded as UTF-8, so "a%20b" or "a+b" is
                    // stored as "a b".
                    String value = URLDecoder.decode(pair.getString("value"), "UTF-8");
                    // Pairs with an empty key or value are skipped, so an empty server value never
                    // overwrites a stored one.
                    if (key != null && value != null && key.length() > 0 && value.length() > 0) {
                        savePref(key, value);
                    }
                }
            } else {
                LogUtils.e(TAG, "parseCfg pairs null");
            }
        }
    }

    private void savePref(String key, String value) {
        SharedPreferences pref = mActivity.getSharedPreferences("eg_ol_cfg", Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putString(key, value);
        // commit writes synchronously, so a later getParam in the same process sees the value.
        editor.commit();
        LogUtils.d(TAG, "savePref: " + key + ":" + value);
    }

    public String getParam(String key, String def) {
        SharedPreferences pref = mActivity.getSharedPreferences("eg_ol_cfg", Context.MODE_PRIVATE);
        // Returns def only when the key was never stored.
        String val = pref.getString(key, def);
        LogUtils.d(TAG, "getParam: " + key + ":" + val);
        return val;
    }
}
