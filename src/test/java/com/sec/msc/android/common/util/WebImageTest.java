/*
 * Exercises the image download cache: WebImage fetches urls from the shared server into files in
 * the app cache directory through the ImageFileCacheProcessor singleton, and answers later lookups
 * from there. Tests poll because lookups may lag behind a save, and they tell images apart by
 * bitmap width.
 */
package com.sec.msc.android.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.sec.android.app.gamehub.CommonStructure.GameInfo;
import com.sec.android.app.gamehub.Host;
import com.sec.android.app.gamehub.common.ThumbnailAsyncTask;
import com.sec.msc.android.common.cache.CacheFileManager;
import com.sec.msc.android.common.cache.ImageFileCacheProcessor;
import com.sec.msc.android.common.http.DefaultHttpResponseHandler;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Before;
import org.junit.Test;

public class WebImageTest extends Host {
	private static final String ICONS = "https://gamehub.ralnevan.com/Content/icons/";
	private final WebImage web = WebImage.getInstance();

	/**
	 * Runs before each test: the processor is pointed at the app cache directory before WebImage
	 * is initialized.
	 */
	@Before
	public void initialize() {
		ImageFileCacheProcessor.getInstance().initialize(app.getCacheDir());
		web.initialize();
	}

	/**
	 * Images are compared by width only; a drawable that is not a BitmapDrawable throws
	 * ClassCastException here.
	 */
	private static int width(Object drawable) {
		return ((BitmapDrawable) drawable).getBitmap().getWidth();
	}

	@Test
	public void downloadedImagesAreCachedAndReadBackEachWithItsSize() throws Exception {
		assertTrue(web.getAndSaveWebImage(ICONS + "realm.png"));
		assertTrue(web.getAndSaveWebImage(ICONS + "pond.png"));
		// The saves report success at once, but lookups may not find them yet, so the check is
		// polled.
		assertTrue(waitFor(() -> web.checkCachedwebImage(ICONS + "realm.png") && web.checkCachedwebImage(ICONS + "pond.png")));
		// One file per image, each named with the .cache_img suffix.
		assertEquals(2, app.getCacheDir().list((dir, name) -> name.endsWith(".cache_img")).length);
		assertEquals(96, width(web.getCachedwebImage(ICONS + "realm.png")));
		assertEquals(64, width(web.getCachedwebImage(ICONS + "pond.png")));

		// A url with no file behind it reports failure and leaves nothing to look up.
		assertFalse(web.getAndSaveWebImage(ICONS + "missing.png"));
		assertFalse(web.checkCachedwebImage(ICONS + "missing.png"));
		assertNull(web.getCachedwebImage(ICONS + "missing.png"));
	}

	@Test
	public void anExpiredCacheFileIsRemovedWhenTheCacheStarts() throws Exception {
		// Stopped first, so the two files written below are found only when the processor starts
		// again.
		ImageFileCacheProcessor.getInstance().shutDown();
		final File dir = app.getCacheDir();
		CacheFileManager files = new CacheFileManager(dir);
		byte[] png = Files.readAllBytes(Paths.get("stubs/www/hub.samsungapps.com/img/racer.png"));
		// The third argument is the expiry time: one second past for the old entry, a minute ahead
		// for the new one.
		files.saveFile("00000001.cache_img", "http://hub.samsungapps.com/old.png", System.currentTimeMillis() - 1000, png);
		files.saveFile("00000002.cache_img", "http://hub.samsungapps.com/new.png", System.currentTimeMillis() + 60000, png);
		ImageFileCacheProcessor.getInstance().initialize(dir);
		// On startup the expired file is deleted from disk while the valid one becomes readable.
		assertTrue(waitFor(() -> !new File(dir, "00000001.cache_img").exists()
				&& web.checkCachedwebImage("http://hub.samsungapps.com/new.png")));
		assertFalse(web.checkCachedwebImage("http://hub.samsungapps.com/old.png"));
		assertEquals(72, width(web.getCachedwebImage("http://hub.samsungapps.com/new.png")));
	}

	@Test
	public void thumbnailTaskPutsTheImageOnItsView() throws Exception {
		GameInfo game = new GameInfo();
		game.m_IconURL = "http://hub.samsungapps.com/img/racer.png";
		final ImageView view = new ImageView(app);
		new ThumbnailAsyncTask(game, view).execute();
		// The task sets the image on the view only after its download, so the view is polled.
		assertTrue(waitFor(() -> view.getDrawable() != null));
		assertEquals(72, width(view.getDrawable()));
	}

	@Test
	public void aReplyWithoutBodyReadsAsNullWithItsCodeKept() throws Exception {
		DefaultHttpResponseHandler handler = new DefaultHttpResponseHandler();
		// A 204 reply has no entity, so the handler returns null yet still records the status
		// code.
		assertNull(handler.handleResponse(new BasicHttpResponse(HttpVersion.HTTP_1_1, 204, "No Content")));
		assertEquals(204, handler.getResponseCode());
	}
}
