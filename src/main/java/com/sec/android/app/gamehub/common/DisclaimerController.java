/*
 * Stores the agreement flag and the time it was saved in the calling activity's private
 * preferences. The flag is read back only while that save is newer than EXPIRATION_DURATION.
 * getPreferences is per activity, so saves and reads must come from the same activity class.
 */
package com.sec.android.app.gamehub.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class DisclaimerController { 	
	
	private final String CHK_CLAIMER = "chk_claimer";
	private final String CHK_EXPIRATION_DATE = "chk_date";
	/**
	 * 7776000000 ms = 90 × 86,400,000 ms, which is 90 days.
	 */
	private final Long EXPIRATION_DURATION =7776000000L;
	

	public DisclaimerController() {
	}
	
	public void saveChkDisclaimer(Activity activity, boolean chk_disclaimer){
	
		SharedPreferences shared_pref = activity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor pref_editor = shared_pref.edit();		
		pref_editor.putBoolean(CHK_CLAIMER, chk_disclaimer);
		// Stamped on every save, a save of false included, so an expired read restarts the clock.
		pref_editor.putLong(CHK_EXPIRATION_DATE, System.currentTimeMillis());
		pref_editor.commit();		
	}
	
	public boolean readChkDisclaimer(Activity activity){
		SharedPreferences shared_pref = activity.getPreferences(Context.MODE_PRIVATE);
		// A value never saved reads as 0, so the difference is the whole current time, which
		// exceeds 90 days, and the read returns false.
		Long lastAgreement = shared_pref.getLong(CHK_EXPIRATION_DATE, 0);
		Long curMilli = System.currentTimeMillis();
		
		/**
		 * 해당 부분에서 90일이 경과 했으면 false값을 넣고 return 한다.
		 */
		boolean retValue = false;
		if (curMilli - lastAgreement >= EXPIRATION_DURATION) {
			saveChkDisclaimer(activity, false);
		}
		else {
			retValue = shared_pref.getBoolean(CHK_CLAIMER, false);
		}		
			
		return retValue;			
	}
}
