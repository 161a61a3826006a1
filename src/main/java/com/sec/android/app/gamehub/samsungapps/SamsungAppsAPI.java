/*
 * Builds the request URL for the all-games content category, inserting the device and network
 * identifiers exactly as passed and asking for items 1 through 10000 with 300 by 300 images.
 */
package com.sec.android.app.gamehub.samsungapps;

import com.sec.android.app.gamehub.constant.Constant;

public class SamsungAppsAPI {

	public static String makeRequest(String sDeviceId, String sMCC, String sMNC, String sCSC){
		String url = Constant.SAMSUNG_APPS_API_BASE_URL + "?"
				+ "contentCategoryID=" + Constant.SAMSUNG_APPS_ALL_GAMES
				+ "&deviceId="+sDeviceId
				+ "&mcc="+ sMCC
				+ "&mnc=" + sMNC
				+ "&csc=" + sCSC
				+ "&imgWidth=300" 
				+ "&imgHeight=300" 
				+ "&startNum=1"
				+ "&endNum=10000"; 		
		return url;
	
	}
}
