/*
 * Reports whether the device's sales code system property equals any of five fixed codes grouped
 * as the China check.
 */
package com.sec.android.app.gamehub;

import android.os.SystemProperties;

public class SalesCode 
{
	public static boolean checkSalesCodeChina()
	{
		return "CHC".equals(SystemProperties.get("ro.csc.sales_code")) ||
				"CHM".equals(SystemProperties.get("ro.csc.sales_code")) || 
				"CHN".equals(SystemProperties.get("ro.csc.sales_code")) ||
				"CHU".equals(SystemProperties.get("ro.csc.sales_code")) || 
				"CTC".equals(SystemProperties.get("ro.csc.sales_code"));
	}
}
