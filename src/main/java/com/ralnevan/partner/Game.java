package com.ralnevan.partner;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A game of the Ralnevan network: one installed on the device, or one of the popular games that
 * the Ralnevan server lists.
 */
public class Game implements Serializable {
	/**
	 * Every Ralnevan game's package starts with this.
	 */
	private static final String GAME_PACKAGE_PREFIX = "com.ralnevan.ww.a";
	private static final String GAME_HUB_BOOT_URL = "https://gamehub.ralnevan.com/app/1.0s/gamehub/configuration.json";
	private static final String GAME_HUB_POPULAR_GAMES_PATH = "Content/conf/PopularGames.json";

	private String name;
	private String packageName;
	private String smallIconUrl;
	private String promotionImageUrl;
	// Drawables can't be serialized; a game read back from a file has no icon.
	private transient Drawable icon;

	private Game(String name, String packageName) {
		this.name = name;
		this.packageName = packageName;
	}

	/**
	 * The Ralnevan games installed on the device, each with its icon.
	 */
	public static List<Game> getInstalledGames(Activity caller, int requestCode) {
		PackageManager pm = caller.getPackageManager();
		List<Game> games = new ArrayList<Game>();
		for (ApplicationInfo info : pm.getInstalledApplications(0)) {
			if (info.packageName.startsWith(GAME_PACKAGE_PREFIX)) {
				Game game = new Game(info.loadLabel(pm).toString(), info.packageName);
				game.icon = info.loadIcon(pm);
				games.add(game);
			}
		}
		return games;
	}

	/**
	 * Reads the configuration for contentUrl, then the popular games listed under it. The caller
	 * may be null.
	 */
	public static List<Game> getPopularGames(Activity caller, int requestCode) throws IOException, JSONException {
		JSONObject configuration = new JSONObject(get(GAME_HUB_BOOT_URL));
		String url = configuration.getString("contentUrl") + "/" + GAME_HUB_POPULAR_GAMES_PATH;
		JSONArray list = new JSONObject(get(url)).getJSONArray("games");
		ArrayList<Game> games = new ArrayList<Game>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			Game game = new Game(item.getString("name"), item.getString("package"));
			game.smallIconUrl = item.getString("smallIconUrl");
			game.promotionImageUrl = item.getString("promotionImageUrl");
			games.add(game);
		}
		return games;
	}

	private static String get(String url) throws IOException {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 60000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 60000);
		try {
			HttpResponse response = client.execute(new HttpGet(url));
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				throw new IOException("status code is " + statusCode);
			}
			return EntityUtils.toString(response.getEntity());
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Starts the installed game. Throws NameNotFoundException when it is not installed.
	 */
	public void launch(Activity caller, int requestCode) throws NameNotFoundException {
		Intent intent = caller.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			throw new NameNotFoundException(packageName);
		}
		caller.startActivityForResult(intent, requestCode);
	}

	/**
	 * Opens the game's market page.
	 */
	public void install(Activity caller, int requestCode) throws NameNotFoundException {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		caller.startActivityForResult(intent, requestCode);
	}

	public String getName() {
		return name;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getSmallIconUrl() {
		return smallIconUrl;
	}

	public String getPromotionImageUrl() {
		return promotionImageUrl;
	}

	public Drawable getIcon() {
		return icon;
	}
}
