/*
 * Blocking HTTP helpers on Apache HttpClient, meant to run off the UI thread. They report failure
 * in different ways. post returns the body for any status, and null on an exception. getString
 * returns the body only for status 200 and an empty string otherwise. getBin returns bytes only
 * for 200 and null otherwise, while getBinCheckLen also returns null when fewer bytes arrive than
 * Content-Length promised.
 */
package com.rensara.egapp.fb;

import android.content.Context;

import com.rensara.utils.IOUtils;
import com.rensara.utils.LogUtils;

import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class NetUtil {

	private static String TAG = "NetUtil";
	private static String DBG_ITEMS_ASSET_FILE = "items";
	
	/**
	 * Sends params form-encoded in UTF-8, with 10000 ms connect and read timeouts.
	 */
	public static String post(Context context, List<NameValuePair> params, String url) {
		String result = "";
		
		boolean dbgEnable = false;
		
		if(dbgEnable){
			result = ResUtil.getAssetsString(context, DBG_ITEMS_ASSET_FILE);			
		}
		else{
			try {
				HttpPost httpPost = new HttpPost(url);
				HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				httpPost.setEntity(entity);
				DefaultHttpClient httpClient = new DefaultHttpClient();
	
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse httpResp = httpClient.execute(httpPost);
				if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					result = EntityUtils.toString(httpResp.getEntity(),
							HTTP.UTF_8);
					LogUtils.i("NetUtil", "HttpPost ok + result=" + result + " " + url);
				}
				else{
					// A non-200 response still returns its body, so callers cannot tell success
					// from failure by the result alone.
					result = EntityUtils.toString(httpResp.getEntity(),
							HTTP.UTF_8);
					LogUtils.i("NetUtil", "HttpPost fail " + url + " code:" + httpResp.getStatusLine().getStatusCode()
							+" result:" + result);						
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Replaces the initial "" so an exception is told apart from an empty body.
				result = null;
			}			
		}

		return result;
	}

	/**
	 * Uses 20 s connect and read timeouts. A non-200 status leaves the builder empty, and an
	 * exception returns "" directly, so both failures look like an empty body.
	 */
	public static String getString(Context context, String url) {
		LogUtils.d(TAG, "getString url=" + url);
		
		boolean dbgEnable = false;
		
		if(dbgEnable && url.contains("get_items") ){
			//mock
			try{
				Thread.sleep(2 * 1000);
			}
			catch(Exception e){}
			
			return ResUtil.getAssetsString(context,DBG_ITEMS_ASSET_FILE); 
		}
		else{
			final HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 20 * 1000); 
			HttpConnectionParams.setSoTimeout(httpParameters, 20 * 1000);
			HttpClient client = new DefaultHttpClient(httpParameters); 

			StringBuilder sb = new StringBuilder();
			HttpGet httpGet = new HttpGet(url);
			try {
				HttpResponse response = client.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					sb.append(EntityUtils.toString(response.getEntity(), "utf8"));
				}
				else{
					LogUtils.e(TAG,"HTTP Get [" + url + "]Fail: Code: " + response.getStatusLine().getStatusCode());
				}
	
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.d(TAG, "getString Exception url=" + url);
				return "";
			} finally {
				// Shutting down the connection manager in finally releases the client's
				// connections on every path, including the early return from the catch.
				client.getConnectionManager().shutdown();
			}
	
			LogUtils.d(TAG,"getString done url=" + url + " " + sb.toString());			
			return sb.toString();
		}
	}


	public static byte[] getBin(String url) {
		LogUtils.d(TAG, "getBin url=" + url);
		DefaultHttpClient client = new DefaultHttpClient();

		byte[] result = null;
		HttpGet httpGet = new HttpGet(url);
		int readLen = 0;
		try {
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				// The whole entity is read into memory, with no limit on its size.
				result = EntityUtils.toByteArray(entity);
			}
			else{
				LogUtils.e(TAG,"HTTP GetBin [" + url + "]Fail: Code: " + response.getStatusLine().getStatusCode());
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = null;
			LogUtils.d(TAG, "getBin Exception url=" + url);
		}

		LogUtils.d(TAG,"getBin done len=" + (result == null ? "null" : result.length) + " readLen=" + readLen 
				+ " url=" + url);
		return result;
	}	
	
	/**
	 * Sizes the buffer from Content-Length. When the length is unknown it is -1, so the array
	 * allocation throws and the catch returns null.
	 */
	public static byte[] getBinCheckLen(String url) {
		LogUtils.d(TAG, "getBin url=" + url);
		DefaultHttpClient client = new DefaultHttpClient();

		byte[] result = null;
		HttpGet httpGet = new HttpGet(url);
		InputStream is = null;
		int readLen = 0;
		try {
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				long len = response.getEntity().getContentLength();
				result = new byte[(int) len];

				is = response.getEntity().getContent();

				int count;
				// read may return fewer bytes than asked, so the loop advances the offset; for len
				// 1000 it might read 600, then the remaining 400.
				while(readLen < len){
					count = is.read(result, readLen,(int)(len-readLen));
					if(count < 0){
						break;
					}				
					readLen += count;
				}
				// A stream that ends before len bytes gives null rather than a partly filled
				// array.
				if(readLen < len){
					result = null;
				}
			}
			else{
				LogUtils.e(TAG,"HTTP GetBin [" + url + "]Fail: Code: " + response.getStatusLine().getStatusCode());
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = null;
			LogUtils.d(TAG, "getBin Exception url=" + url);
		}
		finally{
			IOUtils.closeInputStream(is);
		}

		LogUtils.d(TAG,"getBin done len=" + (result == null ? "null" : result.length) + " readLen=" + readLen 
				+ " url=" + url);
		return result;
	}
}
