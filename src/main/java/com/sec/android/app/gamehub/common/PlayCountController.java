/*
 * Keeps a play count per game in the calling activity's private preferences, keyed by package
 * name. Save overwrites, read returns 0 for a package never saved, and delete removes the key.
 * Read takes the package name first, while save and delete take the activity first.
 */
package com.sec.android.app.gamehub.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class PlayCountController {
	
	public PlayCountController(){
		
	}
	
	public void savePlayCount(Activity activity, String package_name, int count){
	
		SharedPreferences shared_pref = activity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor pref_editor = shared_pref.edit();		
		pref_editor.putInt(package_name, count);
		pref_editor.commit();
		
	}
	
	public int readPlayCount(String package_name, Activity activity){
		SharedPreferences shared_pref = activity.getPreferences(Context.MODE_PRIVATE);
		int count = shared_pref.getInt(package_name, 0);							
		return count;		
	}
	
	public void deletePlayCount(Activity activity, String package_name){
		
		SharedPreferences shared_pref = activity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor pref_editor = shared_pref.edit();		
		pref_editor.remove(package_name);	
		pref_editor.commit();
	}
}
