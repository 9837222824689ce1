package com.draneza.android.unibox;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the JSON order (params: url, body) and hands the answer to the handler on the UI thread.
 */
class OrderPostTask extends AsyncTask<String, Void, String>
{
	private final ResponseHandler handler;

	OrderPostTask(ResponseHandler handler)
	{
		this.handler = handler;
	}

	@Override
	protected String doInBackground(String... params)
	{
		try
		{
			// params[0] is the URL and params[1] the JSON body; with fewer params the task ends in
			// the catch with an empty answer.
			HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(params[1].getBytes("UTF-8"));
			out.close();

			// Codes 400 and up are read from the error stream, so the handler still gets the
			// server's error body; a null stream gives an empty answer.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while (in != null && (n = in.read(buf)) > 0)
				body.write(buf, 0, n);
			if (in != null)
				in.close();
			return body.toString("UTF-8");
		}
		catch (Exception e)
		{
			Log.d("UniBoxWidget", "order post failed: " + e);
			// Any failure, including a 15 s connect or read timeout, hands the handler "" rather
			// than null.
			return "";
		}
	}

	@Override
	protected void onPostExecute(String response)
	{
		// Runs on the UI thread.
		handler.handleResponse(response);
	}
}
