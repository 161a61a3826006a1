package com.sec.android.app.gamehub.samsungapps;

public class SamsungAppsAPI {

	/**
	 * Builds the URL only, nothing is sent. Arguments are appended exactly as given.
	 */
	public static String makeRequest(String sDeviceId, String sMCC, String sMNC, String sCSC){
		String url = "http://hub.samsungapps.com/product/getCategoryProductList.as?"
				+ "contentCategoryID=0000000328"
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
