/*
 * Runs as a started, unbound service that turns system events into app broadcasts for the widgets.
 * A content observer on the system date-format setting sends ACTION_DATE_FORMAT_CHANGED when the
 * setting changes. A receiver for package installs and removals sends UPDATE_WIDGET. Both
 * listeners are registered in onCreate and removed in onDestroy.
 */
package com.sec.android.app.gamehub.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.sec.android.app.gamehub.constant.Constant;

public class WidgetService extends Service {
	
	private DateFormatObserver mDateFormatObserver;
	private static final Uri SYSTEM_DATE_FORMAT = Uri.parse("content://settings/system/date_format");

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mDateFormatObserver = new DateFormatObserver();
		// Passing true also reports changes to URIs below the date-format setting.
		getContentResolver().registerContentObserver(SYSTEM_DATE_FORMAT, true, mDateFormatObserver);
		
		IntentFilter filterPackage = new IntentFilter();
		filterPackage.addAction(Intent.ACTION_PACKAGE_ADDED);
		filterPackage.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: data URI, so without this scheme the filter would
		// match none of them.
		filterPackage.addDataScheme("package");
		registerReceiver(mPackageReceiver, filterPackage);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if it is killed, which restores
		// both listeners through onCreate.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Both unregistrations share one try, and any exception is only logged so super.onDestroy
		// still runs.
		try {
			getContentResolver().unregisterContentObserver(mDateFormatObserver);
			unregisterReceiver(mPackageReceiver);
		} catch (Exception e) {
			Log.d("GameHub", "unregisterReceiver IllegalArgumentException");
		}
		super.onDestroy();
	}
	
	private BroadcastReceiver mPackageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (action.equals(Intent.ACTION_PACKAGE_ADDED)
					|| action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
				Intent installUpdate = new Intent(Constant.UPDATE_WIDGET);
				// -100 is put in the widget-id extra in place of a real widget id.
				installUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -100);
				sendBroadcast(installUpdate);
			}

		}
	};

	private class DateFormatObserver extends ContentObserver {
		public DateFormatObserver() {
			// The Handler binds to the looper of the thread creating the observer, the main thread
			// in onCreate, so onChange runs there.
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			sendBroadcast(new Intent(Constant.ACTION_DATE_FORMAT_CHANGED));
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
