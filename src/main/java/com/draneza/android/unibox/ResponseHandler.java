package com.draneza.android.unibox;

interface ResponseHandler
{
	/**
	 * Called on the UI thread; "" also stands for a failed post.
	 */
	void handleResponse(String response);
}
