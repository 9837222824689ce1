// Stand-in for the Lanrevan billing SDK (a carrier/cash-card payment service that cannot be reached here).
package com.lanrevan.common.json;

import com.lanrevan.sdk.exception.SdkException;

import org.json.JSONObject;

public class JsonParser2 {
    public static JsonResponse parse(String body) throws SdkException {
        try {
            return new JsonResponse(new JSONObject(body));
        } catch (Exception e) {
            throw new SdkException("bad json: " + body);
        }
    }
}
