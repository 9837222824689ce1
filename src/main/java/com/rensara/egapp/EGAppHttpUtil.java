package com.rensara.egapp;

import com.rensara.utils.IOUtils;
import com.rensara.utils.LogUtils;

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

public class EGAppHttpUtil {

	private static final String TAG = "EGSDK.Http";
	
	/**
	 * Returns the whole body of a 200 response with line breaks removed. Returns null for any
	 * other status or any exception.
	 */
	public static String get(String getUrl)
	{
		BufferedReader reader = null;
		
		LogUtils.d(TAG, "Http get " + getUrl);
		
		StringBuilder buff = new StringBuilder();
		
		try {

			
			URL url = new URL(getUrl);
			
			HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
			// setDoOutput is set although the method is GET. No body is written.
			httpConn.setDoOutput(true);
			httpConn.setRequestMethod("GET");
			httpConn.setRequestProperty("Content-Type", "application/octet-stream");
			httpConn.setRequestProperty("Charset", "utf-8");
			// Connect and read each wait at most 15 seconds, so a dead host costs up to about 30
			// seconds on the calling thread.
			httpConn.setConnectTimeout(15000);
			httpConn.setReadTimeout(15000);
			httpConn.connect();
			
			if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{				
				reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));

				String line = "";
				
				while ((line = reader.readLine()) != null)
				{
					buff.append(line);
				}
				
			}else
			{
				IOUtils.closeReader(reader);
				return null;
			}		

			LogUtils.d(TAG, "Http get result:"+buff.toString());

		} catch (Exception e) {
			e.printStackTrace();
			IOUtils.closeReader(reader);
			return null;
		}
		
		IOUtils.closeReader(reader);
		
		return buff.toString();
	}
	
	/**
	 * Sends the params form-encoded as UTF-8. Returns the body only on status 200, and null on any
	 * other status or an exception.
	 */
	public static String post(String url, List<NameValuePair> params)
	{
		LogUtils.d(TAG, "Http post " + url);
	       // 创建HttpPost对象
        HttpPost httpRequest = new HttpPost(url);
        HttpParams httpParameters = new BasicHttpParams();
        // Connect and socket timeouts here are 5 seconds, shorter than the 15 seconds used by get.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
        HttpConnectionParams.setSoTimeout(httpParameters, 5000);
        DefaultHttpClient httpclient = null;
        try {
            HttpEntity httpentity = new UrlEncodedFormEntity(params, "utf-8");
            // 设置HTTP POST请求参数必须用NameValuePair对象
            httpRequest.setEntity(httpentity);
            // 创建HttpClient对象
            httpclient = new DefaultHttpClient(httpParameters);
            // 获取HttpResponse
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            // 判断是够请求成功
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // 获取返回的数据
                String ret = EntityUtils.toString(httpResponse.getEntity());
                LogUtils.d(TAG, "Http post "+ret);
                return ret;
            }else{
				LogUtils.d(TAG, "Http post code:"+httpResponse.getStatusLine().getStatusCode());
			}
        } catch (Exception e) {
        	LogUtils.d(TAG, "failed: "+e.toString());
        } finally {
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }
        return null;
	}
}
