package com.sec.msc.android.common.http;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;

/**
 * Sends a GET through the pooled client of HttpClientPoolManager, with its default headers.
 */
public class GetHttpClient {

	public static <T> T get(String url, ResponseHandlerPlus<T> handler) throws IOException {
		HttpClientPoolManager pool = HttpClientPoolManager.getInstance();
		HttpGet request = new HttpGet(url);
		request.setHeaders(pool.getDefaultHeaderGroup().getAllHeaders());
		return pool.getHttpClient().execute(request, handler);
	}
}
