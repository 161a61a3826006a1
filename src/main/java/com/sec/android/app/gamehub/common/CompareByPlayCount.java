package com.sec.android.app.gamehub.common;

import com.sec.android.app.gamehub.CommonStructure;

import java.util.Comparator;

/**
 * Orders CommonStructure.GameInfo by m_playCount, highest first: counts 7 and 3 give -1, so 7
 * sorts ahead, and equal counts give 0.
 */
public class CompareByPlayCount implements Comparator {
	public int compare(Object object1, Object object2)
	{
		int retVal = 0;
			
		int o1 = ((CommonStructure.GameInfo) object1).m_playCount;
		int o2 = ((CommonStructure.GameInfo) object2).m_playCount;

		if(o1 > o2) {
			retVal = -1;
		} else if(o1 < o2) {
			retVal = 1;
		}
		return retVal;
	}
}
