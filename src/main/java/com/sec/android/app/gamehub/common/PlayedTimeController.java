/*
 * Keeps a play time in epoch milliseconds per package in the calling activity's private
 * preferences, keyed by package name. InstalledAdapter saves System.currentTimeMillis() here when
 * play is pressed. A package never saved reads as 0, the oldest possible time. Read takes the
 * package name first, while save and delete take the activity first.
 */
package com.sec.android.app.gamehub.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class PlayedTimeController {
	
	public PlayedTimeController(){
		
	}
	
	public void savePlayedTime(Activity activity, String package_name, long time){
	
		SharedPreferences shared_pref = activity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor pref_editor = shared_pref.edit();		
		pref_editor.putLong(package_name, time);
		pref_editor.commit();
		
	}
	
	public long readPlayedTime(String package_name, Activity activity){
		SharedPreferences shared_pref = activity.getPreferences(Context.MODE_PRIVATE);
		long time = shared_pref.getLong(package_name, 0);							
		return time;		
	}
	
	public void deletePlayedTime(Activity activity, String package_name){
		
		SharedPreferences shared_pref = activity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor pref_editor = shared_pref.edit();		
		pref_editor.remove(package_name);	
		pref_editor.commit();
		
	}
}
