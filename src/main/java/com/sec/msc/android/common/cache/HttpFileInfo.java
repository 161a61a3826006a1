package com.sec.msc.android.common.cache;

/**
 * The header of one cache file: its name, the url it was fetched from and its expiry time in ms.
 */
public class HttpFileInfo {
	public String filename;
	public String url;
	public long expire;
}
