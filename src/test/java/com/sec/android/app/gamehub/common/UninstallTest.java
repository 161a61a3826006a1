/*
 * Checks the list screen opened from the hub, building rows by calling the list adapter's getView
 * directly. The tests cover titles, install dates, button labels, the delete intent and the reload
 * after pause and resume. In widget mode the same buttons start games, the game just played moves
 * to the top, and a game removed while its row shows gives a failure toast.
 */
package com.sec.android.app.gamehub.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sec.android.app.gamehub.GameHub;
import com.sec.android.app.gamehub.Host;
import com.sec.android.app.gamehub.R;
import com.sec.android.app.gamehub.constant.Constant;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class UninstallTest extends Host {

	/**
	 * With a null convertView every call builds a new row from the adapter's current data, and no
	 * layout pass is needed.
	 */
	private static View row(Uninstall screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.uninstall_list);
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsInstalledGamesAndAnUninstalledOneIsGone() throws Exception {
		GameHub hub = launchAgreed(new Intent()).get();
		shadowOf(hub).clickMenuItem(R.id.menu_uninstall);
		ActivityController<Uninstall> screen = openStarted(hub, Uninstall.class);
		assertEquals(3, ((ListView) screen.get().findViewById(R.id.uninstall_list)).getAdapter().getCount());
		View row = row(screen.get(), 1);
		assertEquals("Street Racer", text(row, R.id.uninstall_txt));
		// Formats the install time with the same pattern in the default time zone, so the expected
		// text follows the machine's zone.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(1310000000000L), text(row, R.id.uninstall_date));
		assertEquals(app.getString(R.string.uninstall), text(row, R.id.uninstall_btn));

		row.findViewById(R.id.uninstall_btn).performClick();
		Intent delete = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.gameloft.android.GAND.GloftRACE", delete.getDataString());

		// Only the package is removed; after pause and resume the list reloads and drops from
		// three rows to two.
		shadowOf(app.getPackageManager()).removePackage("com.gameloft.android.GAND.GloftRACE");
		screen.pause().resume();
		assertEquals(2, ((ListView) screen.get().findViewById(R.id.uninstall_list)).getAdapter().getCount());
	}

	@Test
	public void playStartsTheGameAndPutsItFirst() throws Exception {
		// Builds the screen from the very intent the hub started. Later starts are read through
		// the hub's shadow, which also records starts made by this screen.
		GameHub hub = launchAgreed(new Intent().putExtra(Constant.WIDGET_MODE, true)).get();
		Intent opened = shadowOf(hub).getNextStartedActivity();
		ActivityController<Uninstall> screen = Robolectric.buildActivity(Uninstall.class, opened).setup();
		View row = row(screen.get(), 2);
		assertEquals("Home Run Star", text(row, R.id.uninstall_txt));
		assertEquals(app.getString(R.string.play), text(row, R.id.uninstall_btn));

		row.findViewById(R.id.uninstall_btn).performClick();
		assertEquals("com.com2us.homerun", shadowOf(hub).getNextStartedActivity().getComponent().getPackageName());
		screen.pause().resume();
		// After Home Run Star is played it moves from index 2 to index 0, so index 1 now holds the
		// first installed game and index 2 holds Street Racer.
		assertEquals("Home Run Star", text(row(screen.get(), 0), R.id.uninstall_txt));

		row(screen.get(), 1).findViewById(R.id.uninstall_btn).performClick();
		assertEquals("com.ralnevan.ww.a465.zombiefarm_android", shadowOf(hub).getNextStartedActivity().getComponent().getPackageName());

		// A game removed while its row shows can't be started.
		row = row(screen.get(), 2);
		assertEquals("Street Racer", text(row, R.id.uninstall_txt));
		// removeGame takes away both the launcher activity and the package, so the tap gets the
		// request_fail toast instead of a launch.
		removeGame("com.gameloft.android.GAND.GloftRACE");
		row.findViewById(R.id.uninstall_btn).performClick();
		assertEquals(app.getString(R.string.request_fail), ShadowToast.getTextOfLatestToast());
	}
}
