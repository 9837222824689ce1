package com.rensara.sdk.pay.gp;

/**
 * Result of a billing operation: the Play response code (0 ok) or one of IabHelper's own codes
 * (below -1000), with its message.
 */
public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public boolean isSuccess() {
		// Only 0 is success; every Play error and every code below -1000 is a failure.
		return mResponse == IabHelper.RESPONSE_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mResponse + " " + mMessage;
	}
}
