package com.ralnevan.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Environment;

import com.ralnevan.gamehub.FeatureGame;
import com.sec.android.app.gamehub.Host;
import com.sec.msc.android.common.util.WebImage;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GameTest extends Host {

	@Test
	public void popularGamesComeFromTheServerWithImagesThatDownload() throws Exception {
		List<Game> games = Game.getPopularGames(null, 0);
		assertEquals(3, games.size());
		assertEquals("Castle Realm", games.get(0).getName());
		assertEquals("com.ralnevan.ww.a429.Kingdoms_Android", games.get(0).getPackageName());
		assertNotNull(WebImage.getInstance().getWebImage(games.get(0).getSmallIconUrl()));
		assertNotNull(WebImage.getInstance().getWebImage(games.get(0).getPromotionImageUrl()));
	}

	@Test
	public void anInstalledGameLaunchesAndAnotherOpensItsMarketPage() throws Exception {
		installGame("com.ralnevan.ww.a465.zombiefarm_android", "Harvest Night", 0);
		installGame("com.gameloft.android.GAND.GloftRACE", "Street Racer", 0);
		Activity caller = Robolectric.setupActivity(Activity.class);
		List<Game> installed = Game.getInstalledGames(caller, 0);
		assertEquals(1, installed.size());
		assertEquals("Harvest Night", installed.get(0).getName());
		assertNotNull(installed.get(0).getIcon());

		installed.get(0).launch(caller, 0);
		assertEquals("com.ralnevan.ww.a465.zombiefarm_android", shadowOf(caller).getNextStartedActivity().getComponent().getPackageName());

		Game notInstalled = Game.getPopularGames(null, 0).get(0);
		try {
			notInstalled.launch(caller, 0);
			fail();
		} catch (NameNotFoundException expected) {
		}
		notInstalled.install(caller, 0);
		assertEquals("market://details?id=com.ralnevan.ww.a429.Kingdoms_Android", shadowOf(caller).getNextStartedActivity().getDataString());
	}

	@Test
	public void featuredGamesAreFetchedAndTheDistributionFilesRemoved() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), ".ngmoco");
		folder.mkdirs();
		File name = new File(folder, "distributionName");
		File distribution = new File(folder, "distribution");
		assertTrue(name.createNewFile() && distribution.createNewFile());
		assertEquals(Arrays.asList("com.ralnevan.ww.a429.Kingdoms_Android", "com.ralnevan.ww.a465.zombiefarm_android"),
				FeatureGame.getFeaturGames());
		assertFalse(name.exists() || distribution.exists());
	}

	@Test
	public void launchOpensTheStoredMarketUrl() throws Exception {
		// Ralnevan.launch reads the device's /sdcard/.ngmoco; the test makes and removes it.
		File sdcard = new File("/sdcard");
		boolean made = !sdcard.exists();
		File marketUrl = new File("/sdcard/.ngmoco/marketUrl");
		marketUrl.getParentFile().mkdirs();
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(marketUrl))) {
			out.writeUTF("market://details?id=com.ralnevan.ww.a435.pocketfrogs_android");
		}
		Activity caller = Robolectric.setupActivity(Activity.class);
		try {
			Ralnevan.launch(caller, 0);
		} finally {
			for (String file : new String[] { "marketUrl", "distribution", "distributionName", "" }) {
				new File("/sdcard/.ngmoco", file).delete();
			}
			if (made) {
				sdcard.delete();
			}
		}
		Intent market = shadowOf(caller).getNextStartedActivity();
		assertEquals("market://details?id=com.ralnevan.ww.a435.pocketfrogs_android", market.getDataString());
	}
}
