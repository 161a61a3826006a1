/*
 * Formats stored millisecond timestamps as date-and-time text that follows the device's date and
 * 12/24-hour settings. It also writes and reads long values in a private preferences file through
 * the Context given to the constructor.
 */
package com.sec.msc.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

	private Context mContext;

	public Utils() {
	}
	
	public Utils(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * The locale-formatted date text becomes the start of a SimpleDateFormat pattern. " kk:mm"
	 * (hours 1–24) or " hh:mm a" is then appended.
	 */
	public static String getCurrentDate(Context mContext, long sec) {
		String strFormat = "";

		Date curDate = new Date(sec);

		// date 출력
		strFormat = DateFormat.getDateFormat(mContext).format(curDate)
				.toString();

		// time 출력
		if (DateFormat.is24HourFormat(mContext)) { // 24시간 사용
			strFormat += " kk:mm";
			Log.d("utilslog", "24hour format!!! " + curDate);
		} else { // 12시간 사용
			strFormat += " hh:mm a";
		}

		SimpleDateFormat sfd = new SimpleDateFormat(strFormat, Locale
				.getDefault());
		return sfd.format(curDate);
	}

	/**
	 * Does nothing when the instance has no Context. commit() writes synchronously.
	 */
	public void writePreference(String key, long value, int mod) {
		if (mContext != null) {			
			SharedPreferences sp = mContext.getSharedPreferences("GameHub", mod);
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong(key, value);
			editor.commit();
		}
	}

	/**
	 * Returns "" when the instance has no Context. The stored value is read from the instance's
	 * Context, while the parameter is used only for formatting.
	 */
	public String readPreference(Context mContext, String key, int mod) {
		String strDate = "";
		if (this.mContext == null) {
			strDate = "";
		} else {
			SharedPreferences sp = this.mContext.getSharedPreferences("GameHub", mod);
			Log.d("utilslog", "get current seconds : " + sp.getLong(key, 0));
			// A missing key reads as 0, which formats as the epoch start.
			strDate = getCurrentDate(mContext, sp.getLong(key, 0));
		}
		return strDate;
	}
}
