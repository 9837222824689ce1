/*
 * Blocking HTTP helpers; on Android they must be called off the main thread.
 */
package com.rensara.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
    private static final String TAG = "EGSDK.Http";

    /**
     * Gives the body for a 200 response, with 15 s connect and read timeouts; any other status or
     * exception gives null. Lines are joined with no separator, so a body "a\nb" comes back as
     * "ab", decoded with the default charset.
     */
    public static String get(String url) {
        URL getUrl;
        StringBuilder buff = new StringBuilder();
        String line;

        BufferedReader br = null;
        HttpURLConnection httpConn = null;
        try {
            getUrl = new URL(url);
            httpConn = (HttpURLConnection) getUrl.openConnection();
            httpConn.setRequestMethod("GET");
            httpConn.setRequestProperty("Content-Type", "application/octet-stream");
            httpConn.setRequestProperty("Charset", "utf-8");
            httpConn.setConnectTimeout(15000);
            httpConn.setReadTimeout(15000);
            httpConn.connect();
            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
                while ((line = br.readLine()) != null) {
                    buff.append(line);
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            IOUtils.closeReader(br);
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
        return buff.toString();
    }

    /**
     * Sends params as a UTF-8 form body with 10 s timeouts. A 200 gives the body; any other status
     * or exception gives "", the same value as a 200 with an empty body.
     */
    public static String post(String url, List<NameValuePair> params) {
        LogUtils.d(TAG, "posting:" + url);
        String result = "";
        HttpPost httpPost = new HttpPost(url);
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
        HttpConnectionParams.setSoTimeout(httpParameters, 10000);
        DefaultHttpClient client = null;
        try {
            HttpEntity httpEntity = new UrlEncodedFormEntity(params, "utf-8");
            httpPost.setEntity(httpEntity);
            client = new DefaultHttpClient(httpParameters);
            HttpResponse httpResponse = client.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                result = EntityUtils.toString(httpResponse.getEntity());
                LogUtils.d(TAG, "post result: " + result);
                if (result == null) {
                    return "";
                }
                return result;
            } else {
                LogUtils.d(TAG, "post failed: code=" + httpResponse.getStatusLine().getStatusCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "post failed: " + e.toString());
        } finally {
            // Each call builds its own client, and shutting down its connection manager releases
            // that call's connections.
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        return "";
    }
    
}
