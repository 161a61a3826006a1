package com.sec.android.app.gamehub.common;

import com.sec.android.app.gamehub.CommonStructure;

import java.util.Comparator;

/**
 * Orders CommonStructure.GameInfo by m_lastPlayed, latest first. Only the first argument is
 * type-checked, and 0 is returned when it is not a GameInfo.
 */
public class CompareByTimePlayed implements Comparator {
	public int compare(Object object1, Object object2)
	{
		int retVal = 0;
			
		if(object1 instanceof CommonStructure.GameInfo)
		{
			long o1 = ((CommonStructure.GameInfo) object1).m_lastPlayed;
			long o2 = ((CommonStructure.GameInfo) object2).m_lastPlayed;

			if(o1 > o2) {
				retVal = -1;
			} else if(o1 < o2) {
				retVal = 1;
			}
		}
		return retVal;
	}
}
