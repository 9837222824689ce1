// Stand-in for the TalkingData game analytics SDK: it logs what it is given and keeps it for inspection.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TalkingDataGA {
    public static final List<String> calls = new ArrayList<String>();

    static void record(String call) {
        Log.i("TalkingData", call);
        calls.add(call);
    }

    public static void init(Context context, String appId, String channel) { record("init " + appId + " " + channel); }

    public static void onPause(Activity activity) { record("onPause"); }

    public static void onResume(Activity activity) { record("onResume"); }
}
