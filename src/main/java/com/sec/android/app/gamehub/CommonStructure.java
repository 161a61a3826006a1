/*
 * Holds GameInfo, a serializable record of one game's publisher, title, package, icon and play
 * statistics, which hands its icon URL out through IWebImage.
 */
package com.sec.android.app.gamehub;

import android.graphics.drawable.Drawable;

import com.ralnevan.partner.Game;

import java.io.Serializable;

public class CommonStructure {

	/**
	 * Lets code ask an item for the URI of its image; GameInfo answers with m_IconURL.
	 */
	public interface IWebImage {
		public String getImageUri();
	}

	public static class GameInfo implements IWebImage, Serializable {
		public String m_Publisher; // Developer name
		public String m_GameTitle; // Game title
		public String m_PackageName; // Package name
		public Drawable m_Image;
		public String m_IconURL; // Icon image URL
		public Game m_SNGame; // Social network game data received from Ralnevan.
		public String m_AppId; // Application ID
		public long m_InstallTime;
		public int m_playCount;
		public long m_lastPlayed;
		
		/**
		 * Defaults are placeholder strings, an empty app ID, null image and network data, and zero
		 * counters and times.
		 */
		public GameInfo() {
			m_Publisher = "NONAME";
			m_GameTitle = "NONAME";
			m_PackageName = "PACKAGE";
			m_Image = null;
			m_IconURL = null;
			m_SNGame = null;
			m_AppId = "";
			m_InstallTime = 0;
			m_playCount = 0;
			m_lastPlayed = 0;
		}

		/**
		 * The copy shares the source's string and Game references, drops the loaded Drawable and
		 * sets install time to zero, while play count and last-played time carry over.
		 */
		public GameInfo(GameInfo gI) {
			m_Publisher = gI.m_Publisher;
			m_GameTitle = gI.m_GameTitle;
			m_PackageName = gI.m_PackageName;
			m_IconURL = gI.m_IconURL;
			m_SNGame = gI.m_SNGame;
			m_Image = null;
			m_AppId = gI.m_AppId;
			m_InstallTime = 0;
			m_playCount = gI.m_playCount;
			m_lastPlayed = gI.m_lastPlayed;
		}

		public String getImageUri() {
			return m_IconURL;
		}
	}
}
