/*
 * Holds per-channel item lists, with only channel "z" registered, and loads them either from a
 * local file or from the server. asyncLoadItems posts appId and uuid taken from FbMgr, parses the
 * JSON reply, saves the raw text as "items_cache_z" and stores the parsed list; syncLoadLocalItems
 * reads that same file back. init must run first, because the stored Activity is passed to every
 * NetUtil.post call. The Channel flags are written inside the task's Runnable and read by other
 * methods.
 */
package com.rensara.egapp.fb;

import android.app.Activity;

import com.rensara.utils.LogUtils;
import com.rensara.utils.TurAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ContentMgr {
    private static final String TAG = "ContentMgr";
    public static final String API_HOST = "https://platform.vendor.example/ENAOPlatform/";
    /**
     * Each endpoint is the shared API_HOST prefix plus an action name.
     */
    public static final String API_ITEMS_URL = ContentMgr.API_HOST + "CSMClient_getHisMsg.action";

    public static final String API_SENDMSG_URL = ContentMgr.API_HOST + "CSMClient_sendMsg.action";
    public static final String API_UPIMG_URL = ContentMgr.API_HOST
            + "CSMClient_upImg.action";
    public static final String API_RATING_URL = ContentMgr.API_HOST
            + "CSMClient_evaluate.action";
    public static interface ItemLoadListener {
        void onLoadStarted(String channel);

        void onLoadFinished(String channel, List<DataType.Item> items);
    }

    public static class Channel {
        /**
         * Replaced whole, never edited in place; volatile so a list set inside the load task is
         * visible to readers of getItems.
         */
        volatile List<DataType.Item> items;
        volatile boolean loading = false;
        volatile boolean netLoaded = false;
    }

    private Map<String, Channel> mItems = new HashMap<String, Channel>();

    public ContentMgr() {
        mItems.put("z", new Channel());
    }

    private Activity mContext;

    private static ContentMgr mInstance;

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static ContentMgr getInstance() {
        if (mInstance == null) {
            mInstance = new ContentMgr();
        }
        return mInstance;
    }

    public void init(Activity context) {
        mContext = context;
        FileUtil.checkRootDir();
    }

    public void destroy() {
    }

    public List<DataType.Item> getItems(String channelId) {
        // channelId must be registered in mItems (only "z" is); any other id makes get return null
        // and the field access throw NullPointerException.
        return mItems.get(channelId).items;
    }

    public List<DataType.Item> syncLoadLocalItems(String channelId) {
        List<DataType.Item> items = null;
        String strItemInfos = null;
        try {
            // Reads the same file name that asyncLoadItems writes, so a previous successful
            // network load is what gets restored here.
            strItemInfos = FileUtil.readFile("items_cache_" + channelId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (strItemInfos != null) {
            items = DataType.Item.parseItemsFromJson(strItemInfos);
            // A non-null parse result replaces the channel's list; on a missing file or a failed
            // parse the list is left unchanged.
            mItems.get(channelId).items = items;
        }
        return items;
    }

    public synchronized boolean asyncLoadItems(final ItemLoadListener itemLoadListener) {
        // Checking and setting the flag inside this synchronized method lets only one load run at
        // a time; a second call returns false without starting anything.
        if (mItems.get("z").loading) {
            return false;
        }
        mItems.get("z").loading = true;
        TurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {

                if (itemLoadListener != null) {
                    itemLoadListener.onLoadStarted("z");
                }
                String strItemInfos = null;
                List<DataType.Item> items = null;
                // Null on any network failure, which leads to onLoadFinished being called with
                // null items.
                strItemInfos = fetchItems();

                if (strItemInfos != null) {
                    items = DataType.Item.parseItemsFromJson(strItemInfos);
                }
                // Only a list that parsed successfully overwrites the cache file and the in-memory
                // list, so a failed fetch keeps the previous data.
                if (items != null) {
                    FileUtil.saveFile("items_cache_z", strItemInfos);
                    mItems.get("z").items = items;
                }
                if (itemLoadListener != null) {
                    itemLoadListener.onLoadFinished("z", items);
                }

                // The flag is cleared only after the listener returns, and netLoaded becomes true
                // even when the fetch or the parse failed.
                mItems.get("z").loading = false;
                mItems.get("z").netLoaded = true;
            }
        });

        return true;
    }

    public long getLastestItemId(String channelId) {
        if (mItems == null || mItems.get(channelId) == null) {
            return -1;
        }

        List<DataType.Item> items = mItems.get(channelId).items;
        if (items != null && items.size() > 0) {
            // Index 0 is treated as the latest item; an unknown channel or an empty or null list
            // gives -1.
            return items.get(0).mId;
        }

        return -1;
    }

    public boolean isLoading(String channelId) {
        return mItems.get(channelId).loading;
    }

    public boolean isLoading() {
        // True as soon as any registered channel has a load in progress.
        for (String channelId : mItems.keySet()) {
            if (mItems.get(channelId).loading) {
                return true;
            }
        }
        return false;
    }

    public DataType.Item getItem(int id) {
        // Linear search over every channel's list; channels not yet loaded are skipped, and null
        // comes back when no item has the id.
        for (String channelId : mItems.keySet()) {
            if (mItems.get(channelId).items == null) {
                continue;
            }
            for (DataType.Item item : mItems.get(channelId).items) {
                if (item.mId == id) {
                    return item;
                }
            }
        }
        return null;
    }

    private String fetchItems() {
        String strItemInfos = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("appId", FbMgr
                    .getInstance().appId));
            params.add(new BasicNameValuePair("uuid", FbMgr
                    .getInstance().getUuid()));
            strItemInfos = NetUtil.post(mContext, params,
                    API_ITEMS_URL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strItemInfos;
    }

    public String sendCsRating(float rate, String reason, String msgId) {
        String csRatingResult = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("appId", FbMgr
                    .getInstance().appId));
            params.add(new BasicNameValuePair("uuid", FbMgr
                    .getInstance().getUuid()));
            // The float goes out in String.valueOf form, for example 4.5f becomes "4.5".
            params.add(new BasicNameValuePair("rating", String
                    .valueOf(rate)));
            params.add(new BasicNameValuePair("msgId", msgId));
            // The reason parameter is omitted entirely when it is null or empty.
            if (reason != null && reason.length() > 0) {
                params.add(new BasicNameValuePair("reason", reason));
            }
            csRatingResult = NetUtil.post(mContext, params,
                    API_RATING_URL);
            LogUtils.d(TAG, "sendcsratingresult:" + csRatingResult);
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Raw server response text, or null if the request threw.
        return csRatingResult;
    }
}
