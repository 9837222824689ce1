package com.draneza.android.unibox;

import org.json.JSONObject;

/**
 * Events for the owner of the widget: the payment ended, or the order was refused, and the widget
 * can be removed. The JSON holds at least "status".
 */
public interface IUniBoxWidget
{
	/**
	 * Receives only results that parsed as a JSON object.
	 */
	void delUniBoxWidget(JSONObject result);
}
