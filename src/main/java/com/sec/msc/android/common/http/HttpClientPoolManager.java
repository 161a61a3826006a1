/*
 * Keeps one process-wide thread-safe connection pool and hands out AdvancedHttpClient instances
 * that all share it. The pool is built lazily, either by an explicit initialize call or through
 * getManager on the first client request, and it is discarded by shutdown. Both initialize and
 * shutdown are synchronized on the instance. The proxy, the user agent and the default http port
 * are read from system properties. Calling setHttpClientProperties before a client is requested
 * fills the proxy properties from the Android settings. The static helpers ask ConnectivityManager
 * about network state.
 */
package com.sec.msc.android.common.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.Proxy;

import java.util.concurrent.TimeUnit;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.HeaderGroup;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientPoolManager {

	public static final String LOG_TAG = "MusicHub";

	/**
	 * Volatile, so the unlocked reads in getManager and closeIdleConnections see the manager that
	 * initialize publishes and the null that shutdown writes.
	 */
	private volatile ThreadSafeClientConnManager manager;

	private static final int DEFAULT_RETRY_COUNT = 5;
	/**
	 * With both limits at 5, a single route can take the whole pool.
	 */
	private static final int MAX_TOTAL_CONNECTIONS = 5;
	private static final int MAX_CONNECTIONS_PER_ROUTE = 5;
	/**
	 * These timeouts reach a client only through getDefaultParams, so a client built from
	 * caller-supplied params gets them only if the caller sets them.
	 */
	public static final int DEFAULT_CON_TIMEOUT_MILLI = 20000;
	public static final int DEFAULT_SO_TIMEOUT_MILLI = 60000;

	/**
	 * Created eagerly, but the pool itself is not built until initialize runs.
	 */
	private static final HttpClientPoolManager instance = new HttpClientPoolManager();

	public static HttpClientPoolManager getInstance() {
		return instance;
	}

	private static final String DEFAULT_UA_STRING = "SAMSUNG-Android";
	public static final String HTTPCLIENTPOOL_PROXY_HOST = "HTTPCLIENTPOOL_PROXY_HOST";
	public static final String HTTPCLIENTPOOL_PROXY_PORT = "HTTPCLIENTPOOL_PROXY_PORT";
	public static final String HTTPCLINETPOOL_PORT = "HTTPCLIENTPOOL_PORT";
	public static final String HTTPCLINETPOOL_USERAGENT = "HTTPCLIENTPOOL_UA";

	public synchronized void initialize() {
		// Checked inside the lock, so concurrent callers build at most one manager.
		if (manager == null) {
			HttpParams hParam = new BasicHttpParams();
			hParam.setIntParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, MAX_TOTAL_CONNECTIONS);
			// Every route gets the same limit, whatever its host.
			hParam.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ConnPerRoute() {
				public int getMaxForRoute(HttpRoute route) {
					return MAX_CONNECTIONS_PER_ROUTE;
				}
			});

			SchemeRegistry schemeRegistry = new SchemeRegistry();

			// HTTPCLIENTPOOL_PORT gives the default port of plain http URLs. The proxy port is not
			// used here: the proxy is set per client, and URLs keep their own port. A non-numeric
			// value throws NumberFormatException.
			String portStr = System.getProperty(HTTPCLINETPOOL_PORT);

			int port = 80;
			if (portStr != null) {
				port = Integer.parseInt(portStr);
			}
			// Out-of-range ports become 80.
			if (port <= 0 || port > 65535) {
				port = 80;
			}

			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), port));
			// https always uses 443, and the HTTPCLIENTPOOL_PORT property does not affect it.
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			// Built fully in a local variable and only then assigned to the volatile field, so
			// readers without the lock see either null or the finished manager.
			ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(hParam, schemeRegistry);
			this.manager = manager;
		}
	}

	public static String getUAString() {
		String ret = System.getProperty(HTTPCLINETPOOL_USERAGENT);
		// An empty property also falls back to the default string.
		if (ret == null || ret.length() <= 0) {
			ret = DEFAULT_UA_STRING;
		}
		return ret;
	}

	/**
	 * A new group is built on each call, so a caller can change it without affecting other
	 * callers.
	 */
	protected HeaderGroup getDefaultHeaderGroup() {
		HeaderGroup headerGroup = new HeaderGroup();
		headerGroup.addHeader(new BasicHeader("User-Agent", getUAString()));
		headerGroup.addHeader(new BasicHeader("Accept", "*/*"));
		return headerGroup;
	}

	private HttpParams getDefaultParams() {
		HttpParams hParam = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(hParam, DEFAULT_CON_TIMEOUT_MILLI);
		HttpConnectionParams.setSoTimeout(hParam, DEFAULT_SO_TIMEOUT_MILLI);
		return hParam;
	}

	/**
	 * A non-empty proxy host requires a numeric proxy port property, or parseInt throws. The proxy
	 * is also set as the default host.
	 */
	protected HttpClient getHttpClient(HttpParams hParam, int retryCount) {
		// A null argument becomes empty params, so such a client has none of the default timeouts.
		if (hParam == null) {
			hParam = new BasicHttpParams();
		}
		String proxyHost = System.getProperty(HTTPCLIENTPOOL_PROXY_HOST);
		if (proxyHost != null && proxyHost.length() > 0) {
			String proxyPort = System.getProperty(HTTPCLIENTPOOL_PROXY_PORT);
			int port = Integer.parseInt(proxyPort);
			HttpHost proxy = new HttpHost(proxyHost, port);
			hParam.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			hParam.setParameter(ClientPNames.DEFAULT_HOST, proxy);
		}
		// This may build the pool on first use.
		ThreadSafeClientConnManager manager = getManager();
		AdvancedHttpClient client = new AdvancedHttpClient(manager, hParam);
		client.setRetryCount(retryCount);
		return client;
	}

	protected HttpClient getHttpClient(HttpParams hParam) {
		// DEFAULT_RETRY_COUNT is 5.
		return getHttpClient(hParam, DEFAULT_RETRY_COUNT);
	}

	protected HttpClient getHttpClient(int retryCount) {
		return getHttpClient(getDefaultParams(), retryCount);
	}

	protected HttpClient getHttpClient() {
		return getHttpClient(getDefaultParams());
	}

	private ThreadSafeClientConnManager getManager() {
		// Checked without the lock, and initialize checks again under its lock.
		if (manager == null) {
			initialize();
		}
		return manager;
	}

	/**
	 * The field is cleared only if shutdown succeeds. Synchronized with initialize, so a manager
	 * being built is neither lost nor shut down half made.
	 */
	public synchronized void shutdown() {
		if (manager != null) {
			try {
				manager.shutdown();
				manager = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void closeIdleConnections() {
		// Read once, as shutdown may clear the field meanwhile.
		ThreadSafeClientConnManager manager = this.manager;
		if (manager != null) {
			// An idle time of 0 closes every connection that is idle right now and leaves in-use
			// connections open.
			manager.closeIdleConnections(0, TimeUnit.SECONDS);
		}
	}

	/**
	 * With no proxy, the host is stored as "" and the port as "0", which getHttpClient treats as
	 * no proxy.
	 */
	public static void setHttpClientProperties(Context ctx) {
		String proxyHost = Proxy.getHost(ctx);
		int proxyPort = Proxy.getPort(ctx);
		if (proxyHost == null) {
			proxyHost = "";
			proxyPort = 0;
		}
		System.setProperty(HTTPCLIENTPOOL_PROXY_HOST, proxyHost);
		// The port is stored as a decimal string because getHttpClient reads it back with
		// parseInt.
		System.setProperty(HTTPCLIENTPOOL_PROXY_PORT, proxyPort + "");
	}

	public static boolean isNetWorkConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();

		// Both isConnected and the detailed state CONNECTED are required.
		if (ni != null && ni.isConnected()) {
			DetailedState ds = ni.getDetailedState();
			if (ds == DetailedState.CONNECTED) {
				return true;
			}
		}
		return false;
	}

	public static boolean isWifiConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();

		if (ni != null && ni.isConnected()) {
			// Only the active network is checked, so a connected mobile network with Wi-Fi idle
			// gives false.
			if ("WIFI".equals(ni.getTypeName())) {
				return true;
			}
		}
		return false;
	}

	public static boolean isWifiConnecting(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Queries the Wi-Fi network directly, whether or not it is the active one.
		NetworkInfo i = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean ret = false;
		if (i != null) {
			DetailedState d = i.getDetailedState();
			State s = i.getState();
			if (s == State.UNKNOWN) {
				ret = false;
			} else {
				// IDLE and SCANNING count as connecting. For example, detailed IDLE with state
				// DISCONNECTED gives true, while state UNKNOWN always gives false.
				if (d == DetailedState.IDLE || d == DetailedState.SCANNING || s == State.CONNECTING) {
					ret = true;
				}
			}
		}
		return ret;
	}

}
