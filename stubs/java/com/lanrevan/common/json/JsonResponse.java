// Stand-in for the Lanrevan billing SDK (a carrier/cash-card payment service that cannot be reached here).
package com.lanrevan.common.json;

import com.lanrevan.sdk.exception.SdkException;

import org.json.JSONObject;

public class JsonResponse {
    private final JSONObject mJson;

    JsonResponse(JSONObject json) {
        mJson = json;
    }

    public int getInt(String name) throws SdkException {
        try {
            return mJson.getInt(name);
        } catch (Exception e) {
            throw new SdkException(e.getMessage());
        }
    }

    public String getString(String name) throws SdkException {
        try {
            return mJson.getString(name);
        } catch (Exception e) {
            throw new SdkException(e.getMessage());
        }
    }
}
