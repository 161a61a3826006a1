/*
 * Stores and reads four settings in an Activity's private SharedPreferences: a quality flag, a
 * form id string, a data-charge popup flag and a coming-soon flag. Each save opens an editor, puts
 * one key and commits it. Each read returns a fixed default when its key is absent.
 */
package com.sec.android.app.gamehub.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.sec.android.app.gamehub.constant.Constant;

public class SettingPreferenceCheck 
{
	private final String CHK_QUALITY = "chk_quality";
	private final String FORM_ID = "form_id";
	private final String CHK_DATA_CHARGE_POP_UP = "chk_data_charge_pop_up";
	private final String COMING_SOON = "check_coming_soon";
	private Activity mActivity;
	
	public SettingPreferenceCheck(Context _context)
	{
		// The context must be an Activity, or this cast throws ClassCastException; getPreferences
		// then gives a store private to that activity's class.
		mActivity = (Activity) _context;
	}
	
	public void saveChkDataChargePopup(boolean chkDataChargePopup)
	{
		SharedPreferences shared_pref = mActivity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor pref_editor = shared_pref.edit();
		
		pref_editor.putBoolean(CHK_DATA_CHARGE_POP_UP, chkDataChargePopup);
		
		// commit writes synchronously, and its boolean result is dropped.
		pref_editor.commit();
	}
	
	
	public void saveChkSetting(boolean chk_quality)
	{
		SharedPreferences shared_pref = mActivity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor pref_editor = shared_pref.edit();
		
		pref_editor.putBoolean(CHK_QUALITY, chk_quality);
		
		pref_editor.commit();
	}
	
	public void saveFormId(String formid)
	{
		SharedPreferences shared_pref = mActivity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor pref_editor = shared_pref.edit();
		
		pref_editor.putString(FORM_ID, formid);

		pref_editor.commit();
	}
	
	/**
	 * Uses the activity passed in rather than mActivity, so it reaches that activity's store,
	 * which can differ from the one the other methods use.
	 */
	public void saveCheckComingSoon(Activity activity, boolean chk_coming_soon)
	{
		SharedPreferences shared_pref = activity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor pref_editor = shared_pref.edit();
		pref_editor.putBoolean(COMING_SOON, chk_coming_soon);
		pref_editor.commit();
	}
	
	public boolean readCheckComingSoon(Activity activity)
	{
		SharedPreferences shared_pref = activity.getPreferences(Context.MODE_PRIVATE);
		// Reads as true until a value has been saved.
		return shared_pref.getBoolean(COMING_SOON, true);
	}
	
	public boolean readChkDataChargePopup()
	{
		SharedPreferences shared_pref = mActivity.getPreferences(Context.MODE_PRIVATE);
		
		return shared_pref.getBoolean(CHK_DATA_CHARGE_POP_UP, false);
		
		
	}
	
	public boolean readChkSetting()
	{
		SharedPreferences shared_pref = mActivity.getPreferences(Context.MODE_PRIVATE);
		
		return shared_pref.getBoolean(CHK_QUALITY, false);
		
	}
	
	public String readFormId()
	{
		SharedPreferences shared_pref = mActivity.getPreferences(Context.MODE_PRIVATE);

		// With no saved id this returns Constant.DOWNLOAD_HIGH_QUALITY.
		return shared_pref.getString(FORM_ID, Constant.DOWNLOAD_HIGH_QUALITY);
	}
	
	

}
