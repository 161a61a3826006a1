package com.sec.msc.android.common.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * A client on the shared connection pool that retries a failed request a set number of times.
 */
public class AdvancedHttpClient extends DefaultHttpClient {

	public AdvancedHttpClient(ThreadSafeClientConnManager manager, HttpParams params) {
		super(manager, params);
	}

	public void setRetryCount(int retryCount) {
		setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(retryCount, false));
	}
}
