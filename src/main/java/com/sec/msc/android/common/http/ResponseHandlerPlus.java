package com.sec.msc.android.common.http;

import org.apache.http.client.ResponseHandler;

/**
 * A response handler that keeps the HTTP status code of the last response it handled.
 */
public abstract class ResponseHandlerPlus<T> implements ResponseHandler<T> {

	private int mResponseCode = 0;

	protected void setResponseCode(int responseCode) {
		mResponseCode = responseCode;
	}

	public int getResponseCode() {
		return mResponseCode;
	}
}
