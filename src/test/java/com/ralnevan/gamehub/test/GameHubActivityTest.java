package com.ralnevan.gamehub.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.sec.android.app.gamehub.Host;
import com.sec.android.app.gamehub.R;
import com.sec.android.app.gamehub.constant.Constant;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.StubServer;

public class GameHubActivityTest extends Host {
	@Rule
	public TemporaryFolder www = new TemporaryFolder();

	private static void touch(HorizontalScrollView view, int action) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp-mdpi")
	public void showsTheServersGamesAndBannersScrollsTheRowsTogetherAndOpensABannersLink() throws Exception {
		final GameHubActivity screen = Robolectric.buildActivity(GameHubActivity.class, new Intent(app, GameHubActivity.class)).setup().get();
		final ViewGroup popular = (ViewGroup) screen.findViewById(R.color.white_1);
		final ViewGroup promotions = (ViewGroup) screen.findViewById(R.color.premium_color);
		final ViewGroup banners = (ViewGroup) screen.findViewById(R.color.darkgray);
		assertTrue(waitFor(() -> loaded(popular) && loaded(promotions) && loaded(banners)));
		assertEquals(3, popular.getChildCount());
		assertEquals("Harvest Night", ((TextView) ((ViewGroup) promotions.getChildAt(1)).getChildAt(1)).getText());
		assertEquals(2, banners.getChildCount());

		layout(screen.getWindow().getDecorView(), 480, 800);
		HorizontalScrollView popularRow = (HorizontalScrollView) screen.findViewById(R.color.black);
		final HorizontalScrollView promoRow = (HorizontalScrollView) screen.findViewById(R.color.social_color);
		touch(popularRow, MotionEvent.ACTION_DOWN);
		popularRow.scrollTo(92, 0);
		touch(popularRow, MotionEvent.ACTION_UP);
		assertTrue(waitFor(() -> promoRow.getScrollX() == 480));

		((ViewGroup) popular.getChildAt(0)).getChildAt(0).performClick();
		assertEquals("market://details?id=com.ralnevan.ww.a429.Kingdoms_Android", shadowOf(screen).getNextStartedActivity().getDataString());
		screen.findViewById(R.color.actionbar_text).performClick();
		assertEquals(Constant.GOOGLE_MARKET_NGMOCO, shadowOf(screen).getNextStartedActivity().getDataString());

		((ViewGroup) banners.getChildAt(1)).getChildAt(0).performClick();
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(PremiumGameActivity.class.getName(), opened.getComponent().getClassName());
		PremiumGameActivity premium = Robolectric.buildActivity(PremiumGameActivity.class, opened).setup().get();
		ViewGroup content = (ViewGroup) premium.findViewById(android.R.id.content);
		WebView web = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals("http://shop-two.example/", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aConfigurationThatKeepsFailingStillLetsTheIconsLoadAndLeavingStopsTheTimer() throws Exception {
		// The configuration host answers 404; the Ralnevan server is the stand-in's.
		Path ralnevan = Paths.get("stubs/www/gamehub.ralnevan.com");
		for (Path file : (Iterable<Path>) Files.walk(ralnevan)::iterator) {
			Files.copy(file, www.getRoot().toPath().resolve("gamehub.ralnevan.com").resolve(ralnevan.relativize(file).toString()));
		}
		server.stop();
		server = new StubServer(www.getRoot(), new File("stubs/stub.p12"), "stubpass".toCharArray());
		ActivityController<GameHubActivity> controller = Robolectric.buildActivity(GameHubActivity.class, new Intent(app, GameHubActivity.class)).setup();
		final GameHubActivity screen = controller.get();
		final ViewGroup popular = (ViewGroup) screen.findViewById(R.color.white_1);
		final ViewGroup promotions = (ViewGroup) screen.findViewById(R.color.premium_color);
		assertTrue(waitFor(() -> loaded(popular) && loaded(promotions) && screen.findViewById(R.color.gray).getVisibility() != View.VISIBLE));
		assertEquals(0, ((ViewGroup) screen.findViewById(R.color.darkgray)).getChildCount());

		controller.destroy();
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(100);
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
	}
}
