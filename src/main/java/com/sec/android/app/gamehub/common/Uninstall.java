package com.sec.android.app.gamehub.common;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.sec.android.app.gamehub.CommonStructure.GameInfo;
import com.sec.android.app.gamehub.GameHub;
import com.sec.android.app.gamehub.R;
import com.sec.android.app.gamehub.constant.Constant;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the installed games: with Uninstall buttons from the hub's menu, or with Play buttons,
 * most recently played first, for the widget's "more".
 */
public class Uninstall extends Activity {

	private ListView mList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uninstall);
		mList = (ListView) findViewById(R.id.uninstall_list);
	}

	/**
	 * The list is read again each time the screen comes back, so a removed game is gone.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ArrayList<GameInfo> games = GameHub.getInstalledGames(this);
		if (getIntent().getBooleanExtra(Constant.WIDGET_MODE, false)) {
			PlayedTimeController playedTime = new PlayedTimeController();
			for (GameInfo game : games) {
				game.m_lastPlayed = playedTime.readPlayedTime(game.m_PackageName, this);
			}
			Collections.sort(games, new CompareByTimePlayed());
			mList.setAdapter(new InstalledAdapter(this, games));
		} else {
			mList.setAdapter(new UninstallAdapter(this, games));
		}
	}
}
