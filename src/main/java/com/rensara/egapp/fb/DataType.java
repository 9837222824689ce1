/*
 * Turns JSON text into plain holder objects using Gson: a status result carrying a code, an error
 * message and an optional image key, and a list of message items. Every parse goes through the one
 * static JsonParser at the end of the class. Parse failures are caught and logged rather than
 * thrown, so callers get default field values or null. Item lists come from the data.msgs array,
 * with each element converted by Item.fromJson.
 */
package com.rensara.egapp.fb;

import com.rensara.utils.LogUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class DataType {
    private static final String TAG = "DataType";

    public static final int MAX_DESC_LEN = 5;

    /**
     * The defaults (code -1, null strings) remain in place for any field that parsing could not
     * reach.
     */
    public static class FbResponse {
        public int code = -1;
        public String errMsg = null;
        public String imgKey = null;
    }

    /**
     * Returns null if either argument is null, if the text is not a JSON object, or if the key is
     * absent, because a missing key makes get return null and the getAsString call then throws
     * inside the try.
     */
    public static String getStringValueFromJson(String key, String json) {
        String value = null;
        if (key != null && json != null) {
            try {
                JsonObject jsonObject = mJsonParser.parse(json).getAsJsonObject();
                if (jsonObject != null) {
                    value = jsonObject.get(key).getAsString();
                }
            } catch (Exception e) {
                // malformed JSON or missing key: return null
            }
        }
        return value;
    }

    /**
     * Fields are read in order, so a failure stops filling partway through. Example: with "code":0
     * and no "errMsg", code becomes 0 but errMsg and imgKey stay null. imgKey is read only from a
     * nested "data" object.
     */
    public static FbResponse parseFbResponseFromJson(String response) {
        LogUtils.d(TAG, "warn_test:" + response);
        FbResponse fbResponse = new FbResponse();
        try {
            JsonObject json = mJsonParser.parse(response).getAsJsonObject();
            fbResponse.code = json.get("code").getAsInt();
            fbResponse.errMsg = json.get("errMsg").getAsString();
            if (json.has("data")) {
                JsonObject data = json.getAsJsonObject("data");
                if (data.has("imgKey")) {
                    fbResponse.imgKey = data.get("imgKey").getAsString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtils.d(TAG, "response:" + response);
        LogUtils.d(TAG, "resp.code:" + fbResponse.code);
        LogUtils.d(TAG, "resp.errMsg:" + fbResponse.errMsg);
        return fbResponse;
    }

    public static class Item {
        private static final String TAG = "Item";

        public long mId = -1;
        public String mBody;
        public String mTime;
        public int mType = 0;
        public String mImgUrl = null;
        public String mImgKey = null;
        public float mRating = -1;
        public int mMsgType;

        public boolean isCsRatingMsg() {
            // sender type 0 with message type 40 is a rating message
            return mType == 0 && mMsgType == 40;
        }

        /**
         * Returns null if the response does not parse, if it lacks a "data" object (the chained
         * call throws), or if "data" lacks "msgs". Elements that fail are logged and left out, so
         * with three msgs where the second is a plain string, the result holds two items.
         */
        public static List<Item> parseItemsFromJson(String response) {
            List<Item> result = null;
            try {
                JsonParser parser = mJsonParser;
                JsonObject json = parser.parse(response).getAsJsonObject();
                JsonArray data = json.getAsJsonObject("data").getAsJsonArray(
                        "msgs");
                // getAsJsonArray yields null when the "msgs" key is absent.
                if (data == null) {
                    return null;
                }

                int nMsgs = data.size();
                if (nMsgs < 0) {
                    return null;
                }

                result = new ArrayList<DataType.Item>(nMsgs);
                for (int i = 0; i < nMsgs; ++i) {
                    try {
                        JsonObject msg = data.get(i).getAsJsonObject();
                        result.add(Item.fromJson(msg));
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.e(TAG, "parsing item err");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e(TAG, "parsing err");
                return null;
            }

            return result;

        }

        /**
         * Absent fields get defaults: id 0 rather than the field's -1, null strings, type 0,
         * msgType 0 and rating -1. senderType and msgType are read as strings and then parsed, so
         * both 40 and "40" give 40. A non-numeric value throws out of this method, and
         * parseItemsFromJson then drops that element.
         */
        public static Item fromJson(JsonObject msg) {
            Item item = new Item();
            JsonElement tmp;
            tmp = msg.get("msgId");
            long id = tmp == null ? 0 : tmp.getAsLong();
            tmp = msg.get("text");
            String body = tmp == null ? null : tmp.getAsString();
            tmp = msg.get("recTime");
            String time = tmp == null ? null : tmp.getAsString();
            tmp = msg.get("imgUrl");
            String imgUrl = tmp == null ? null : tmp.getAsString();
            tmp = msg.get("imgKey");
            String imgKey = tmp == null ? null : tmp.getAsString();
            tmp = msg.get("senderType");
            String gmType = tmp == null ? "0" : tmp.getAsString();
            int type = Integer.valueOf(gmType);
            tmp = msg.get("msgType");
            gmType = tmp == null ? "0" : tmp.getAsString();
            int msgType = Integer.valueOf(gmType);
            tmp = msg.get("rating");
            float rating = tmp == null ? -1 : tmp.getAsFloat();

            item.mId = id;
            item.mBody = body;
            item.mTime = time;
            item.mType = type;
            item.mBody = body;
            item.mImgUrl = imgUrl;
            item.mImgKey = imgKey;
            item.mRating = rating;
            item.mMsgType = msgType;
            return item;
        }

    };


    /**
     * A single shared instance used by all three parse methods.
     */
    private static JsonParser mJsonParser = new JsonParser();
}
