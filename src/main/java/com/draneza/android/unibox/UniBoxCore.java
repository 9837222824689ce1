/*
 * Builds a signed order payload for a payment widget, posts it with OrderPostTask and shows the
 * page from the reply in a WebView. Setters fill the merchant fields and the denominations, and
 * createView turns them into JSON plus an MD5 signature. The task receives this object as its
 * ResponseHandler, and handleResponse loads the returned url or passes an error reply to the
 * listener. getHashInput and getSignature return the values from the latest createView call, and
 * both are empty strings before it.
 */
package com.draneza.android.unibox;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UniBoxCore implements ResponseHandler
{
	/**
	 * Created only in createView; handleResponse loads its url into this view.
	 */
	private WebView webView = null;
	/**
	 * Keyed by amount. Insertion order fixes the order of both the JSON array and the hash input,
	 * and re-adding an amount keeps its first position.
	 */
	private LinkedHashMap denominations = null; 
	private IUniBoxWidget listener = null;

	/**
	 * Stays null until set; a null value is appended to the hash input as the text "null".
	 */
	private String guid = null;
	/**
	 * Goes only into the hash input, never into the JSON payload.
	 */
	private String secretKey = null;
	/**
	 * Empty defaults add nothing to the hash input.
	 */
	private String reference = "";
	private String message = "";
	private String channel = "";
	private String urlAck = "";
	private String urlReturn = "";
	private String hashInput = "";
	private String signature = "";

	public UniBoxCore(String guid, String vGuid, IUniBoxWidget listener)
	{
		this.guid = guid;
		this.secretKey = vGuid;
		this.listener = listener;

		this.denominations = new LinkedHashMap();
	}

	/**
	 * Returns 32 lowercase hex digits, or an empty string if MD5 is unavailable.
	 */
	private static String md5Hex(String message)
	{
		MessageDigest md;

		String hex = "";

		try
		{
			md = MessageDigest.getInstance("MD5");

			// getBytes uses the platform default charset.
			md.update(message.getBytes());

			byte[] digest = md.digest();
			StringBuffer hexString = new StringBuffer();

			for (byte aMessageDigest : digest)
			{
				// Masking makes the byte 0–255, so byte -1 becomes "ff" rather than "ffffffff".
				hex = Integer.toHexString(0xFF & aMessageDigest);

				// Pads to two digits, for example 0x0a gives "a" and then "0a".
				while (hex.length() < 2)
				{
					hex = "0" + hex;
				}

				hexString.append(hex);
			}

			hex = hexString.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}

		return hex;
	}

	private JSONObject buildPayload()
	{
		StringBuffer buffer = new StringBuffer();

		JSONObject joMerchant = new JSONObject();
		JSONArray jaDenominations = new JSONArray();

		JSONObject joPayload = new JSONObject();

		try
		{
			// Hash input order is guid, reference, message, urlAck, urlReturn, then amount and
			// description for each denomination, then channel and secretKey. For example, guid
			// "g", reference "r", one denomination "100"/"Gold", channel "c" and key "k" give
			// "gr100Goldck".
			buffer.append(guid);
			buffer.append(reference);
			buffer.append(message);
			buffer.append(urlAck);
			buffer.append(urlReturn);

			joMerchant.put("guid", guid);
			joMerchant.put("reference", reference);
			joMerchant.put("message", message);
			joMerchant.put("urlAck", urlAck);
			joMerchant.put("urlReturn", urlReturn);

			for (Object o : denominations.keySet())
			{
				String key = (String) o;

				JSONObject joDenomination = new JSONObject();

				joDenomination.put("amount", key);
				joDenomination.put("description", denominations.get(key));

				jaDenominations.put(joDenomination);

				buffer.append(key);
				buffer.append(denominations.get(key));
			}

			buffer.append(channel);
			buffer.append(secretKey);

			// Kept so that getHashInput and getSignature can show exactly what was signed.
			hashInput = buffer.toString();

			signature = md5Hex(hashInput);

			joPayload.put("merchant", joMerchant);
			joPayload.put("denominations", jaDenominations);
			joPayload.put("channel", channel);
			joPayload.put("signature", signature);
		}
		catch (JSONException e)
		{
			// After an exception the payload is returned as far as it was built.
			Log.d("UniBoxWidget", e.getMessage());
		}

		return joPayload;
	}

	public View createView(Context context)
	{
		OrderPostTask pt = new OrderPostTask(this);

		// The payload is built here, so setters called after createView do not change the order
		// that was sent.
		pt.execute("https://payment.unipay.co.id/unibox/new", buildPayload()
				.toString());

		webView = new WebView(context);

		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		// Exposed to the page script as jsInterface, with the listener, which may be null.
		webView.addJavascriptInterface(new CJsInterface(listener), "jsInterface");

		// setSavePassword is applied only on API 18 and below.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			webView.getSettings().setSavePassword(false);
		}

		return webView;
	}

	public String getGuid()
	{
		return this.guid;
	}

    @Override
    public void handleResponse(String response) 
    {
		JSONObject jsonResp = null;
		String state = null;
		String url;

        try
        {
			jsonResp = new JSONObject(response);
			// status is read before url, so a reply with a status but no url reaches the catch
			// with state set.
			state = jsonResp.getString("status");

			url = jsonResp.getString("url");
		}
		catch (Exception e)
		{
			// a parsed status means the server answered with an error
			if ( state != null )			
			{
				// The listener is optional, and the error JSON is dropped when it is absent.
				if ( listener != null )
					listener.delUniBoxWidget(jsonResp);
			}
			else
				Log.d("vHttpResponse", e.getMessage());
			return;
        }

		// Runs only when both status and url were parsed.
		webView.loadUrl(url);
    }

	public void addDenomination(String amount, String description)
	{
		// Adding an amount that already exists replaces its description.
		denominations.put(amount, description);
	}

	public String getSecretKey()
	{
		return this.secretKey;
	}

	public void setGuid(String guid)
	{
		this.guid = guid;
	}

	public String getReference()
	{
		return this.reference;
	}

	public void setSecretKey(String secretKey)
	{
		this.secretKey = secretKey;
	}

	public String getMessage()
	{
		return this.message;
	}

	public void setReference(String reference)
	{
		this.reference = reference;
	}

	public String getChannel()
	{
		return this.channel;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public String getUrlAck()
	{
		return this.urlAck;
	}

	public void setChannel(String channel)
	{
		this.channel = channel;
	}

	public String getUrlReturn()
	{
		return this.urlReturn;
	}

	public void setUrlAck(String ack)
	{
		this.urlAck = ack;
	}

	public String getHashInput()
	{
		return this.hashInput;
	}

	public void setUrlReturn(String return1)
	{
		this.urlReturn = return1;
	}

	public String getSignature()
	{
		return this.signature;
	}

	public void clearDenominations()
	{
		// Empties the map, so the next payload has an empty denominations array.
		denominations.clear();
	}
}
