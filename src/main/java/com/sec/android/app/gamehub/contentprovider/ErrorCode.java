/*
 * Error codes put into response bundles under GH_RSP_EXTRA_ERROR_CODE, with readable text for some
 * of them.
 */
package com.sec.android.app.gamehub.contentprovider;

public class ErrorCode {
	public static final int	ERROR_UNKNOWN = 0;
	public static final int	ERROR_NETWORK = 1;
	public static final int ERROR_INVALID_REQUEST = 2;
	public static final int ERROR_WIFI = 3;
	public static final int ERROR_NOT_SUPPORTED_COUNTRY = 4;
	public static final int ERROR_SIGNAL_TO_BUSY = 5;
	public static final int ERROR_LOCATION__NOT_SUPPORTED = 6;
	public static final int ERROR_LOCATION__FIND_FAIL = 7;
	public static final int TIMEOUT_RALNEVAN = 9;
	public static final int TIMEOUT_PREMIUM = 10;
	/**
	 * Only ERROR_NETWORK and ERROR_INVALID_REQUEST get their own text; every other code, the
	 * timeouts included, maps to "Unknown ERROR".
	 */
	public static String getErrorMessage(int errorCode) {
		String message ;
		switch (errorCode) {
		case ERROR_NETWORK:
			message = "Network ERROR";
			break;
		case ERROR_INVALID_REQUEST:
			message = "Invalid request ERROR";
			break;
		case ERROR_UNKNOWN:
		default:
			message = "Unknown ERROR";
			break;
		}
		return message;
	}
	
}
