package com.draneza.android.unibox;

import android.util.Log;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

/**
 * The payment page's JavaScript bridge, added as "jsInterface": the page reports its result as a
 * JSON string, which goes to the widget's owner.
 */
class CJsInterface
{
	private final IUniBoxWidget listener;

	CJsInterface(IUniBoxWidget listener)
	{
		this.listener = listener;
	}

	/**
	 * Called by the page's script on a background thread, not the UI thread; the annotation is
	 * what makes it visible to the page.
	 */
	@JavascriptInterface
	public void delUniBoxWidget(String result)
	{
		// With no owner, the page's result is dropped without being read.
		if (listener == null)
			return;
		try
		{
			listener.delUniBoxWidget(new JSONObject(result));
		}
		catch (Exception e)
		{
			// A result that is not a JSON object is only logged, and the owner is never told.
			Log.d("UniBoxWidget", "bad result from page: " + result);
		}
	}
}
