/*
 * Static logging facade in which every level method (v, d, i, w, e and their t variants) funnels
 * into println. println returns 0 and writes nothing. The overloads without a Throwable build a
 * new Exception on each call. printAppInfo runs a one-time setup that opens the "prefs_slog"
 * preferences and may set TAG. All state is held in static fields without synchronization.
 */
package com.sec.msc.android.common.log;

import android.content.Context;
import android.util.Log;

public class SLog {
	/**
	 * Not read by any code in this class.
	 */
	public final static boolean enabled = false;
	
	static final boolean FORCE_TAG = true;
	
	static String TAG = null;
	public final static String PREFS_SLOG = "prefs_slog";
	public final static String SLOG_ON    = "slog_on";
	
	static boolean mInitialized = false;
	static String  mAppTag = "com.samsung.app";
	static String  mPkgName = "";
	static String  mVerName = "";
	static String  mVerCode = "";

	static final int BUF_MAXLENGTH = 128; 
	static final String BUF_HEADER = "[MSC]>>> ";

	/**
	 * Each call builds an Exception, which captures a stack trace, even though println discards
	 * it.
	 */
	public static int v(String msg)                           {return vt(null, msg, new Exception());}
	public static int v(String tag, String msg)               {return vt(tag, msg, new Exception());}
	public static int vt(String msg, Throwable tr)            {return vt(null, msg, tr);}
	public static int vt(String tag, String msg, Throwable tr){return println(Log.VERBOSE, tag, msg, tr);}
	
	public static int d(String msg)                           {return dt(null, msg, new Exception());}
	public static int d(String tag, String msg)               {return dt(tag, msg, new Exception());}
	public static int dt(String msg, Throwable tr)            {return dt(null, msg, tr);}
	public static int dt(String tag, String msg, Throwable tr){return println(Log.DEBUG, tag, msg, tr);}
	
	public static int i(String msg)                           {return it(null, msg, new Exception());}
	public static int i(String tag, String msg)               {return it(tag, msg, new Exception());}
	public static int it(String msg, Throwable tr)            {return it(null, msg, tr);}
	public static int it(String tag, String msg, Throwable tr){return println(Log.INFO, tag, msg, tr);}
	
	public static int w(String msg)                           {return wt(null, msg, new Exception());}
	public static int w(String tag, String msg)               {return wt(tag, msg, new Exception());}
	public static int wt(String msg, Throwable tr)            {return wt(null, msg, tr);}
	public static int wt(String tag, String msg, Throwable tr){return println(Log.WARN, tag, msg, tr);}

	public static int e(String msg)                           {return et(null, msg, new Exception());}
	public static int e(String tag, String msg)               {return et(tag, msg, new Exception());}
	public static int et(String msg, Throwable tr)            {return et(null, msg, tr);}
	public static int et(String tag, String msg, Throwable tr){return println(Log.ERROR, tag, msg, tr);}

	/**
	 * The overload taking an Exception passes a null tag on to the four-argument println.
	 */
	public static int println(int priority, String msg, Exception e) {
		return println(priority, null, msg, e);
	}
	// Printing is disabled; nothing is written.
	public static int println(int priority, String tag, String msg, Throwable tr)
	{
		return 0;
	}
	public static void printAppInfo(Context ctx) {
		printAppInfo(ctx, null);
	}

	/**
	 * Does nothing when ctx is null.
	 */
	public static void printAppInfo(Context ctx, String tag_prefix) {
		if (ctx != null)
		{
			String clsName = ctx.getClass().getName();
			// The regex splits on a literal dot, so "com.example.MainActivity" leaves
			// "MainActivity" as the last element.
			String[] sp = clsName.split("[.]");
			clsName = sp[sp.length-1];
			// Only the first call with a non-null ctx does the setup. Later calls, even with a
			// different prefix, leave TAG unchanged.
			if (mInitialized == false)
			{
				// The returned preferences are discarded, so this call only opens the preference
				// file.
				ctx.getSharedPreferences(PREFS_SLOG, Context.MODE_PRIVATE);
				mInitialized = true;
				// A null or empty prefix leaves TAG as it was.
				if (tag_prefix != null && !"".equals(tag_prefix)) {
					TAG = tag_prefix;
				}	
			}
		}
	}
}
