/*
 * Singleton that fetches images over HTTP and caches them in the shared file cache. Lookups try
 * the cache first. getDrawableWebImage falls back to a download through the shared response
 * handler and stores the result. The other methods split this into check, cache-only read,
 * download-only, and save steps. A separate flag is created by initialize and cleared by shutDown
 * under a lock.
 */
package com.sec.msc.android.common.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.sec.msc.android.common.cache.ImageFileCacheProcessor;
import com.sec.msc.android.common.http.GetHttpClient;
import com.sec.msc.android.common.http.ResponseHandlerPlus;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;

public class WebImage {

	private static final WebImage instance = new WebImage();
	private Object lock = new Object(); // guards toDoWorks
	/**
	 * Null until initialize runs and again after shutDown.
	 */
	private volatile AtomicBoolean toDoWorks;

	public interface IWebImageLinster {
		public void onWebImageLoaded();
	}

	private WebImage() {
	}

	public static WebImage getInstance() {
		return instance;
	}

	/**
	 * Double-checked creation, so repeated calls keep the same flag until shutDown sets it to
	 * null.
	 */
	public void initialize() {
		if (toDoWorks == null) {
			synchronized (lock) {
				if (toDoWorks == null)
					toDoWorks = new AtomicBoolean(true);
			}
		}
	}

	public void shutDown() {
		synchronized (lock) {
			toDoWorks = null;
		}
	}

	public boolean checkCachedwebImage(String url) {
		if (url == null || url.length() == 0)
			return false;

		// check from the file cache
		ImageFileCacheProcessor ifcp = ImageFileCacheProcessor.getInstance();
		return ifcp.checkImage(url);
	}

	/**
	 * Reads the file cache only; null on a null or empty URL or on a cache miss.
	 */
	public Drawable getCachedwebImage(String url) {
		if (url == null || url.length() == 0)
			return null;

		// check from the file cache
		ImageFileCacheProcessor ifcp = ImageFileCacheProcessor.getInstance();
		Drawable image = ifcp.getImage(url);

		return image;
	}

	/**
	 * On a cache miss the image is downloaded. The downloaded drawable is cached, and a mutable
	 * ARGB_8888 copy is returned. An IOException is printed and yields null.
	 */
	public Drawable getDrawableWebImage(String url) {
		if (url == null || url.length() == 0)
			return null;

		// check from the file cache
		ImageFileCacheProcessor ifcp = ImageFileCacheProcessor.getInstance();
		Drawable image = ifcp.getImage(url);
		if (image == null) {
			// no image from local, load it from web
			try {
				Drawable webimage = GetHttpClient.get(url, httpResponseHandler);
				if (webimage == null)
					return null;
				else {
					BitmapDrawable bitmapDrawable = (BitmapDrawable) webimage;
					Bitmap resizeBitmap = bitmapDrawable.getBitmap().copy(
							Bitmap.Config.ARGB_8888, true);
					// put web Image to file cache for later use
					ifcp.putImage(url, webimage);
					// A null Resources argument leaves the drawable without a target density.
					image = new BitmapDrawable(null, resizeBitmap);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return image;
	}

	/**
	 * Unlike getDrawableWebImage, this neither reads nor writes the cache and lets exceptions
	 * reach the caller. An empty URL is passed on to the HTTP call.
	 */
	public Drawable getWebImage(String url) throws IOException, Exception {
		if (url == null) return null;

		Drawable webimage = GetHttpClient.get(url, httpResponseHandler);
		if (webimage == null) return null;
		return webimage;
	}

	/**
	 * Returns false on a null or empty URL or a failed download. Otherwise it returns the cache's
	 * put result.
	 */
	public boolean getAndSaveWebImage(String url) throws IOException, Exception {

		if (url == null || url.length() == 0) return false;

		Drawable webimage = getWebImage(url);
		if (webimage == null) return false;
		else return saveWebImage(url, webimage);
	}

	public boolean saveWebImage(String url, Drawable webimage) {
		if (url == null || url.length() == 0 || webimage == null) return false;
		// put web Image to file cache for later use
		ImageFileCacheProcessor ifcp = ImageFileCacheProcessor.getInstance();
		return ifcp.putImage(url, webimage);
	}

	/**
	 * One static handler shared by every download. It turns the response body into a Drawable.
	 */
	private static ResponseHandlerPlus<Drawable> httpResponseHandler = new ResponseHandlerPlus<Drawable>() {

		@Override
		public Drawable handleResponse(HttpResponse response) throws ClientProtocolException,
				IOException {
			// With no response, the response code is recorded as 0 and no image is produced.
			if (response == null) {
				setResponseCode(0);
				return null;
			} else {
				HttpEntity entity = response.getEntity();

				InputStream input = entity.getContent();

				if (input == null)
					return null;
				else {
					// The stream is decoded directly, and "src" is only the source name passed to
					// the decoder.
					Drawable webImage = Drawable.createFromStream(input, "src");

					return webImage;
				}
			}
		}

	};

}
