/*
 * Checks the rules the hub's screens rest on, using Host's runner but not Host's setup. The rules
 * are the 90-day expiry of the disclaimer agreement, play-count order, back on a dialog, toast
 * replacement and sales-code detection. Tests needing a context build a bare Activity.
 */
package com.sec.android.app.gamehub.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import com.sec.android.app.gamehub.CommonStructure.GameInfo;
import com.sec.android.app.gamehub.Host;
import com.sec.android.app.gamehub.R;
import com.sec.android.app.gamehub.SalesCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules that the hub's screens rest on.
 */
@RunWith(Host.Runner.class)
public class RulesTest {

	@Test
	public void theDisclaimerAgreementLastsNinetyDays() {
		Activity hub = Robolectric.setupActivity(Activity.class);
		// The agreement and its date live in the activity's preferences under "chk_date". A date
		// 89 days old still counts and one 90 days old does not, which puts the cut-off between
		// them.
		DisclaimerController disclaimer = new DisclaimerController();
		assertFalse(disclaimer.readChkDisclaimer(hub));
		disclaimer.saveChkDisclaimer(hub, true);
		assertTrue(disclaimer.readChkDisclaimer(hub));
		// Declared long, so 90 * day, 7,776,000,000, doesn't overflow an int.
		long day = 24L * 60 * 60 * 1000;
		hub.getPreferences(Context.MODE_PRIVATE).edit().putLong("chk_date", System.currentTimeMillis() - 89 * day).commit();
		assertTrue(disclaimer.readChkDisclaimer(hub));
		hub.getPreferences(Context.MODE_PRIVATE).edit().putLong("chk_date", System.currentTimeMillis() - 90 * day).commit();
		assertFalse(disclaimer.readChkDisclaimer(hub));
	}

	@Test
	public void mostPlayedComesFirst() {
		ArrayList<GameInfo> games = new ArrayList<GameInfo>();
		for (int count : new int[] { 1, 3, 2 }) {
			GameInfo game = new GameInfo();
			game.m_playCount = count;
			games.add(game);
		}
		// Sorted by descending play count: 1, 3, 2 becomes 3, 2, 1.
		Collections.sort(games, new CompareByPlayCount());
		assertEquals(Arrays.asList(3, 2, 1), Arrays.asList(games.get(0).m_playCount, games.get(1).m_playCount, games.get(2).m_playCount));
	}

	@Test
	public void backOnADialogLeavesTheScreenUnlessAGameWasStarted() {
		Activity screen = Robolectric.setupActivity(Activity.class);
		// setStartApp sets a static flag: when true, back on the network error dialog leaves the
		// screen open; when false, back finishes it. The test ends with the flag false.
		AlertDialogHelper.setStartApp(true);
		AlertDialogHelper.showNetworkErrorDialog(screen, new Handler());
		ShadowAlertDialog.getLatestAlertDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(screen.isFinishing());
		AlertDialogHelper.setStartApp(false);
		AlertDialogHelper.showNetworkErrorDialog(screen, new Handler());
		// A toast from another context while the dialog shows leaves the dialog's screen its own.
		AlertDialogHelper.showToast(screen.getApplicationContext(), R.string.request_fail, Toast.LENGTH_SHORT);
		ShadowAlertDialog.getLatestAlertDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aToastReplacesTheLastOne() {
		Activity screen = Robolectric.setupActivity(Activity.class);
		// The second showToast, given a resource id, cancels the first toast, and its resolved
		// text becomes the latest toast.
		AlertDialogHelper.showToast(screen, "first", Toast.LENGTH_SHORT);
		Toast first = ShadowToast.getLatestToast();
		AlertDialogHelper.showToast(screen, R.string.request_fail, Toast.LENGTH_SHORT);
		assertEquals(screen.getString(R.string.request_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(first).isCancelled());
	}

	@Test
	public void onlyChinasSalesCodesCountAsChina() {
		// The sales code is read from the ro.csc.sales_code system property, overridden here: CHN
		// counts as China and KOR does not.
		ShadowSystemProperties.override("ro.csc.sales_code", "CHN");
		assertTrue(SalesCode.checkSalesCodeChina());
		ShadowSystemProperties.override("ro.csc.sales_code", "KOR");
		assertFalse(SalesCode.checkSalesCodeChina());
	}
}
