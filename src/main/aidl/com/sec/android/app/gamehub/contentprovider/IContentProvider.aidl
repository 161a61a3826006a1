package com.sec.android.app.gamehub.contentprovider;

import android.os.Bundle;

/**
 * Binder interface of ContentProviderService, called through ContentProviderHelper.
 */
interface IContentProvider {
	long getNewRequestId();
	long sendMessage(int msgId, in Bundle b);
	void cancelSendMessage(long reqId);
	long requestImage(long reqId);
	void cancelRequestImage(long reqId);
	boolean isNetworkConnected();
	long requestWidgetImage(long reqId);
}
