/*
 * Checks the home-screen widget under Robolectric: placing it, refreshing it through the content
 * service, and what each of its buttons and broadcast actions starts. Most steps send a broadcast
 * or click a view and then idle the main looper, because the provider's onReceive and the views it
 * pushes run there and the test sees nothing until they do. Started activities are read back from
 * the shadow application in order, so every click is followed by exactly one read of
 * getNextStartedActivity. placeWidgetAndRefresh, removeGame and the shared server come from Host.
 */
package com.sec.android.app.gamehub.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import com.sec.android.app.gamehub.CommonStructure.GameInfo;
import com.sec.android.app.gamehub.GameHub;
import com.sec.android.app.gamehub.Host;
import com.sec.android.app.gamehub.R;
import com.sec.android.app.gamehub.constant.Constant;
import com.sec.android.app.gamehub.contentprovider.ContentProviderHelper;
import com.sec.android.app.gamehub.contentprovider.RequestMessage;
import com.sec.msc.android.common.util.Utils;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WidgetTest extends Host {

	/**
	 * Sends the action with the package name straight to the provider, runs the looper, and
	 * reports where the started activity points: its data uri when it has one, such as a market
	 * link, else the package of the component it launches; an activity must have been started.
	 */
	private String tap(String action, String packageName) {
		app.sendBroadcast(new Intent(app, GameHubWidgetProvider.class).setAction(action).putExtra("packageName", packageName));
		shadowOf(app.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		return started.getData() != null ? started.getDataString() : started.getComponent().getPackageName();
	}

	@Test
	public void withoutListsTheDisclaimerViewOpensTheHub() throws Exception {
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		// Created with no lists cached yet, the state in which the disclaimer is shown.
		int id = shadowOf(manager).createWidget(GameHubWidgetProvider.class, R.layout.widget_main);
		shadowOf(app.getMainLooper()).idle();
		View widget = shadowOf(manager).getViewFor(id);
		assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_disclaimer_view).getVisibility());
		assertEquals(View.GONE, widget.findViewById(R.id.widget_with_data).getVisibility());
		widget.findViewById(R.id.btn_connect).performClick();
		shadowOf(app.getMainLooper()).idle();
		assertEquals(GameHub.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refreshStoresTheSocialListAndEachTapGoesWhereTheProviderSays() throws Exception {
		// Taken before the refresh, so the stored update time can be proved to come from it.
		long before = System.currentTimeMillis();
		int id = placeWidgetAndRefresh();
		// Reads the list the refresh cached under the social key, apart from any view.
		ArrayList<GameInfo> social = new GameHubWidgetProvider().loadCachedGames("social", app);
		assertEquals(2, social.size());
		assertEquals("Pond Hopper", social.get(1).m_GameTitle);
		assertTrue(app.getSharedPreferences("GameHub", 0).getLong(Constant.KEY_LAST_UPDATE, 0) >= before);
		View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
		// The label is built from the stored update time as Utils.readPreference returns it, so
		// the test uses the same call instead of formatting the time itself.
		String date = new Utils(app).readPreference(app, Constant.KEY_LAST_UPDATE, 0);
		assertEquals(app.getString(R.string.updated) + " " + date, ((TextView) widget.findViewById(R.id.tv_update_date)).getText());

		// Each factory gets the placed widget's id in its intent; onCreate is called before
		// getCount, as the RemoteViewsFactory contract requires.
		Intent grid = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		RemoteViewsFactory socialGrid = Robolectric.setupService(SocialGamesWidgetService.class).onGetViewFactory(grid);
		socialGrid.onCreate();
		assertEquals(1, socialGrid.getCount());
		RemoteViewsFactory premiumGrid = Robolectric.setupService(PremiumGamesWidgetService.class).onGetViewFactory(grid);
		premiumGrid.onCreate();
		assertEquals(1, premiumGrid.getCount());
		RemoteViewsFactory installedGrid = Robolectric.setupService(InstalledGamesWidgetService.class).onGetViewFactory(grid);
		installedGrid.onCreate();
		assertEquals(4, installedGrid.getCount());
		assertEquals(View.VISIBLE, widget.findViewById(R.id.installed_more_button).getVisibility());

		widget.findViewById(R.id.installed_more_button).performClick();
		shadowOf(app.getMainLooper()).idle();
		// The activity started by the more button carries WIDGET_MODE set to true.
		assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra(Constant.WIDGET_MODE, false));
		widget.findViewById(R.id.widget_ralnevan_btn).performClick();
		shadowOf(app.getMainLooper()).idle();
		assertEquals(Uri.parse(Constant.GOOGLE_MARKET_NGMOCO), shadowOf(app).getNextStartedActivity().getData());
		// The market link is built from the first cached social game's package name.
		assertEquals("market://details?id=" + social.get(0).m_PackageName, tap(GameHubWidgetProvider.GO_ANDROID_MARKET, social.get(0).m_PackageName));
		assertEquals("samsungapps://ProductDetail/com.ea.android.blocks", tap(GameHubWidgetProvider.GO_SAMSUNGAPPS, "com.ea.android.blocks"));
		assertEquals("com.com2us.homerun", tap(GameHubWidgetProvider.LAUNCH_GAME, "com.com2us.homerun"));

		// After removeGame the package cannot be launched, so the provider starts no activity and
		// shows the request_fail toast; tap is not used here because it reads a started activity.
		removeGame("com.glu.android.castle");
		app.sendBroadcast(new Intent(app, GameHubWidgetProvider.class).setAction(GameHubWidgetProvider.LAUNCH_GAME).putExtra("packageName", "com.glu.android.castle"));
		shadowOf(app.getMainLooper()).idle();
		assertEquals(app.getString(R.string.request_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRefreshEndsOnItsOwnReplyEvenAfterAnotherRequestsReplyAndWhenItFails() throws Exception {
		final int id = placeWidgetAndRefresh();
		final AppWidgetManager manager = AppWidgetManager.getInstance(app);
		server.stop();
		server = null;
		// Starts at -2, which no real request id equals since ids are positive, so answers that
		// arrive before the id is set never count.
		final long[] other = { -2 };
		final boolean[] answered = { false };
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The OR keeps the flag true once the matching reply has been seen.
				answered[0] |= ((RequestMessage) intent.getExtras().getParcelable(RequestMessage.GH_REQ_MSG_REQUEST_MSG)).reqId == other[0];
			}
		}, new IntentFilter(Constant.CONTENT_PROVIDER_RESPONSE));
		// A Ralnevan server that takes the connection and never answers holds the refresh's fetch.
		try (ServerSocket ralnevan = new ServerSocket(443, 1, InetAddress.getLoopbackAddress())) {
			shadowOf(manager).getViewFor(id).findViewById(R.id.iv_refresh).performClick();
			// Idling runs the click's pending work, so the refresh request is sent before accept
			// waits for its connection.
			shadowOf(app.getMainLooper()).idle();
			try (Socket fetch = ralnevan.accept()) {
				// A second request, answered at once with an error, is sent while the refresh is
				// still held.
				other[0] = ContentProviderHelper.getInstance(app).sendMessage(7, null);
				assertTrue(waitFor(() -> answered[0]));
				// The progress bar must stay up: the refresh did not end on another request's
				// reply.
				assertEquals(View.VISIBLE, shadowOf(manager).getViewFor(id).findViewById(R.id.progress_bar).getVisibility());
			}
		}
		// Once the sockets close the held fetch fails; the refresh must still end on that failure,
		// showing the refresh button again and hiding the progress bar.
		assertTrue(waitFor(() -> shadowOf(manager).getViewFor(id).findViewById(R.id.iv_refresh).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, shadowOf(manager).getViewFor(id).findViewById(R.id.progress_bar).getVisibility());
	}

	@Test
	public void widgetServiceTurnsPackageAndDateFormatChangesIntoUpdates() throws Exception {
		// Only the service is created here; it alone must turn the two events below into
		// broadcasts.
		Robolectric.setupService(WidgetService.class);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.com2us.homerun")));
		shadowOf(app.getMainLooper()).idle();
		app.getContentResolver().notifyChange(Uri.parse("content://settings/system/date_format"), null);
		shadowOf(app.getMainLooper()).idle();
		ArrayList<String> sent = new ArrayList<String>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			// Joins each broadcast's action with its widget id extra, 0 when absent, so one string
			// records both.
			sent.add(intent.getAction() + intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		}
		// Package removal is expected to give UPDATE_WIDGET with id -100, and the date format
		// change ACTION_DATE_FORMAT_CHANGED with id 0 or none.
		assertTrue(sent.contains(Constant.UPDATE_WIDGET + "-100"));
		assertTrue(sent.contains(Constant.ACTION_DATE_FORMAT_CHANGED + "0"));
	}
}
