/*
 * Describes one list request and names the bundle keys used in requests and responses. The class
 * is Parcelable so it can ride back in the response bundle that is broadcast to clients.
 * writeToParcel and readFromParcel must keep the same field order: request id, message id, then
 * the bundle.
 */
package com.sec.android.app.gamehub.contentprovider;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class RequestMessage implements Parcelable {
	/**
	 * Message ids; processMessage lets only GH_REQ_INSTALLED_GAMES through while offline.
	 */
	public static final int GH_REQ_INSTALLED_GAMES= 100;
	public static final int	GH_REQ_POPULAR_GAMES= 101;
	public static final int	GH_REQ_PREMIUM_GAMES = 102;
	public static final String GH_REQ_MSG_REQUEST_MSG = "req_message";
	
	public static final String GH_RSP_MSG_RESULT = "response_msg";
	public static final String GH_RSP_MSG_REQUEST_ID = "request_id";
	public static final String GH_RSP_EXTRA_ERROR_CODE = "error_code";
	public static final String GH_RSP_EXTRA_ERROR_MSG = "error_msg";
	public static final String GH_RSP_EXTRA_TOTAL_COUNT = "req_totalcount";
	public static final String GH_RSP_EXTRA_IMAGE_URI = "req_image_uri";
	public static final String GH_RSP_EXTRA_FINISHED = "req_finished";
	
	public static final String GH_REQ_EXTRA_IMAGE_URL = "image_url";
	public static final String GH_REQ_EXTRA_IMAGE = "image";
	public static final String GH_REQ_EXTRA_IMAGE_SIZE = "image_size";
	
	/**
	 * reqId is assigned by the service; messageId picks the fetch in ContentProviderThread; data
	 * holds the bundle the caller sent with the request.
	 */
	public long reqId;
	public int messageId;
	public Bundle data;
	
	public RequestMessage() {
	}
	public RequestMessage(Parcel src) {
		readFromParcel(src);
	}

	/**
	 * 0 means the flattened form holds no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(reqId);
		dest.writeInt(messageId);
		dest.writeBundle(data);
	}

	public void readFromParcel(Parcel src) {
		reqId = src.readLong();
		messageId = src.readInt();
		data = src.readBundle();
	}

	/**
	 * Parcelable requires this CREATOR to rebuild the object, as when mHandlerWorkFinish reads it
	 * with getParcelable.
	 */
	public static final Creator<RequestMessage> CREATOR = new Parcelable.Creator<RequestMessage>() {
		public RequestMessage[] newArray(int size) {
			return new RequestMessage[size];
		}

		public RequestMessage createFromParcel(Parcel source) {
			return new RequestMessage(source);
		}
	};

}
