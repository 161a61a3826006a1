/*
 * Drives the hub end to end against the stub server through Host's helpers. The tests cover the
 * lists and the intents their taps send, the disclaimer's retry and back paths, the dialogs for a
 * server that is down, no network and mobile data, and the screens opened from the menu and in
 * widget mode.
 */
package com.sec.android.app.gamehub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sec.android.app.gamehub.common.AlertDialogHelper;
import com.sec.android.app.gamehub.common.Disclaimer;
import com.sec.android.app.gamehub.common.PlayCountController;
import com.sec.android.app.gamehub.common.SettingPreferenceCheck;
import com.sec.android.app.gamehub.common.Uninstall;
import com.sec.android.app.gamehub.constant.Constant;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class HubTest extends Host {

	/**
	 * Takes the next started intent off the queue. A store or market link carries a data URI,
	 * while a game launch carries only a component, whose package name is returned instead.
	 */
	private static String nextUri(GameHub hub) {
		Intent intent = shadowOf(hub).getNextStartedActivity();
		return intent.getData() != null ? intent.getDataString() : intent.getComponent().getPackageName();
	}

	/**
	 * Finds the index-th child of the container with the layout id, then the TextView inside it
	 * with textId.
	 */
	private static String text(GameHub hub, int layout, int index, int textId) {
		return ((TextView) ((ViewGroup) hub.findViewById(layout)).getChildAt(index).findViewById(textId)).getText().toString();
	}

	@Test
	public void showsTheStandInsGamesAndEachTapSendsItsIntent() throws Exception {
		GameHub hub = openHub().get();
		// Installed games appear in install order; the titles and counts of the social and premium
		// lists come from what the stub server serves.
		assertEquals("Harvest Night", text(hub, R.id.installedImageLayout, 0, R.id.text_1));
		assertEquals(3, ((ViewGroup) hub.findViewById(R.id.installedImageLayout)).getChildCount());
		assertEquals("Castle Realm", text(hub, R.id.ll_featured_socialgames, 0, R.id.popular_game_title));
		assertEquals("Pond Hopper", text(hub, R.id.ll_featured_socialgames, 2, R.id.popular_game_title));
		assertEquals("Block Drop", hub.findViewById(R.id.premium_2).getContentDescription());
		assertTrue(hub.findViewById(R.id.premium_comingsoon_4).isShown());

		((ViewGroup) hub.findViewById(R.id.installedImageLayout)).getChildAt(1).performClick();
		assertEquals("com.gameloft.android.GAND.GloftRACE", nextUri(hub));
		assertEquals(1, new PlayCountController().readPlayCount("com.gameloft.android.GAND.GloftRACE", hub));

		ViewGroup social = (ViewGroup) hub.findViewById(R.id.ll_featured_socialgames);
		// Child 1 is a game that is installed, so the tap launches it. Child 0 is not installed,
		// so the tap opens its market page. Child 4 gets its id from
		// Constant.social_default_games[4].
		social.getChildAt(1).findViewById(R.id.popular_thumbnail_img).performClick();
		assertEquals("com.ralnevan.ww.a465.zombiefarm_android", nextUri(hub));
		social.getChildAt(0).findViewById(R.id.popular_thumbnail_img).performClick();
		assertEquals("market://details?id=com.ralnevan.ww.a429.Kingdoms_Android", nextUri(hub));
		social.getChildAt(4).findViewById(R.id.popular_thumbnail_img).performClick();
		assertEquals("market://details?id=" + Constant.social_default_games[4], nextUri(hub));

		hub.findViewById(R.id.premium_1).performClick();
		assertEquals("samsungapps://ProductDetail/com.gameloft.android.GAND.GloftRACE", nextUri(hub));
		// The publisher button opens a list dialog, and item 1 leads to the category list named by
		// Constant.SAMSUNG_APPS_EA_ID.
		hub.findViewById(R.id.premium_btn).performClick();
		ListView publishers = ShadowAlertDialog.getLatestAlertDialog().getListView();
		shadowOf(publishers).performItemClick(1);
		assertEquals("samsungapps://CategoryList/" + Constant.SAMSUNG_APPS_EA_ID, nextUri(hub));

		// The game is removed from the package manager while its row still shows, so tapping the
		// row gives the request_fail toast instead of a launch.
		removeGame("com.com2us.homerun");
		((ViewGroup) hub.findViewById(R.id.installedImageLayout)).getChildAt(2).performClick();
		assertEquals(app.getString(R.string.request_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anUnagreedDisclaimerShowsAgainAndBackLeaves() throws Exception {
		// Agreeing without ticking the checkbox gives RESULT_RETRY, and the hub starts the
		// disclaimer again. Back then gives result code 3, after which the hub finishes.
		ActivityController<GameHub> hub = launchHub(new Intent());
		Disclaimer disclaimer = openStarted(hub.get(), Disclaimer.class).get();
		disclaimer.findViewById(R.id.btn_agree).performClick();
		assertEquals(AlertDialogHelper.RESULT_RETRY, shadowOf(disclaimer).getResultCode());
		returnResult(hub.get(), disclaimer);

		disclaimer = openStarted(hub.get(), Disclaimer.class).get();
		disclaimer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		disclaimer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(3, shadowOf(disclaimer).getResultCode());
		returnResult(hub.get(), disclaimer);
		assertTrue(hub.get().isFinishing());
	}

	@Test
	public void aServerThatIsDownShowsTheUnstableServerDialog() throws Exception {
		// Nulling the field keeps tearDownHost from stopping the server a second time. Wi-Fi is on
		// so the hub goes on to its requests and doesn't stop at the no-network dialog.
		server.stop();
		server = null;
		useWifi();
		launchAgreed(new Intent());
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals(app.getString(R.string.network_or_server_unstable), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void offlineShowsTheNetworkDialogAndStillListsInstalledGames() throws Exception {
		// A null active network means no connection at all, yet the installed list still fills to
		// three.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		final GameHub hub = launchAgreed(new Intent()).get();
		assertTrue(waitFor(() -> ((ViewGroup) hub.findViewById(R.id.installedImageLayout)).getChildCount() == 3));
		assertEquals(app.getString(R.string.no_data_connection), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void mobileDataAsksFirstCancelLeavesAndOkIsRemembered() throws Exception {
		// Without useWifi the hub first asks about data charges. Cancel finishes the hub; the wait
		// only drives the looper until that happens.
		GameHub first = launchAgreed(new Intent()).get();
		assertEquals(app.getString(R.string.wifi_diable_not_connected), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> first.isFinishing());
		assertTrue(first.isFinishing());

		// Clears the dialog record so the dialog read next is the one from the second launch. The
		// games, the binding and the agreement remain from the first launch, so launchHub alone is
		// enough.
		ShadowAlertDialog.reset();
		final GameHub second = launchHub(new Intent()).get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> ((ViewGroup) second.findViewById(R.id.installedImageLayout)).getChildCount() == 3));
		assertTrue(new SettingPreferenceCheck(second).readChkDataChargePopup());
	}

	@Test
	public void menuAndWidgetModeOpenTheirScreens() throws Exception {
		// In widget mode the hub starts Uninstall straight away and passes the flag on. The menu
		// starts it for a result with REQUEST_UNINSTALL, and legal info shows the disclaimer text
		// in a dialog.
		GameHub hub = launchAgreed(new Intent().putExtra(Constant.WIDGET_MODE, true)).get();
		Intent installed = shadowOf(hub).getNextStartedActivity();
		assertEquals(Uninstall.class.getName(), installed.getComponent().getClassName());
		assertTrue(installed.getBooleanExtra(Constant.WIDGET_MODE, false));

		shadowOf(hub).clickMenuItem(R.id.menu_uninstall);
		assertEquals(Constant.REQUEST_UNINSTALL, shadowOf(hub).getNextStartedActivityForResult().requestCode);
		shadowOf(hub).clickMenuItem(R.id.menu_legalinfo);
		assertEquals(app.getString(R.string.disclaimer), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
