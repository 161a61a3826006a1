/*
 * Runs a bound service that takes game-list and image requests from clients through the
 * IContentProvider binder and answers them by broadcast. A list request gets a fresh id from a
 * shared atomic counter and is appended to a locked queue. One drain thread hands each queued
 * message to a ContentProviderThread, or broadcasts a network error when offline for anything but
 * the installed-games list. Image requests start a ContentProviderImageThread keyed by the
 * caller's id. Workers report back through Handlers, which broadcast results and drop the thread
 * from its tracking map, while fetched data waits in ContentRepository under the request id.
 */
package com.sec.android.app.gamehub.contentprovider;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.sec.android.app.gamehub.GameHub;
import com.sec.android.app.gamehub.constant.Constant;
import com.sec.msc.android.common.cache.ImageFileCacheProcessor;
import com.sec.msc.android.common.http.HttpClientPoolManager;
import com.sec.msc.android.common.log.SLog;
import com.sec.msc.android.common.util.WebImage;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class ContentProviderService extends Service {
	public static final String TAG = "GH_CP";
	
	/**
	 * Static so the static checkNetworkState can reach system services; until onCreate sets it,
	 * that check reports offline.
	 */
	private static Context mContext;
	/**
	 * One counter for the whole process; incrementAndGet makes the first id 1 after a reset to 0.
	 */
	private static AtomicLong mRequestId = new AtomicLong(0);
	private static boolean mIsConnectedNetwork = true;
	private SystemReceiver mSystemReceiver;
	// Used from binder, drain and main threads.
	private ConcurrentHashMap<Long, ContentProviderThread> mWorkThread = new ConcurrentHashMap<Long, ContentProviderThread>();
	/**
	 * Image threads keyed by the id the caller passed in; a second request with the same id
	 * replaces the earlier entry in the map.
	 */
	private ConcurrentHashMap<Long, ContentProviderImageThread> mImageThread = new ConcurrentHashMap<Long, ContentProviderImageThread>();
	/**
	 * Messages waiting for the drain thread, oldest first; this list is also the lock that guards
	 * mIsRunningMessageProcess.
	 */
	private ArrayList<RequestMessage> mMessageQueue = new ArrayList<RequestMessage>();
	/**
	 * True while a drain thread is alive; read and written only while holding the mMessageQueue
	 * lock.
	 */
	private boolean mIsRunningMessageProcess = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		SLog.printAppInfo(this);
		mContext = this;
		mIsConnectedNetwork = true;
		mSystemReceiver = SystemReceiver.register(this);
		// These shared singletons start here and are shut down in onDestroy, so they live exactly
		// as long as the service.
		HttpClientPoolManager.getInstance().initialize();
		ImageFileCacheProcessor.getInstance().initialize(getCacheDir());
		WebImage.getInstance().initialize();
	}
	
	@Override
	public void onDestroy() {
		// Resetting the counter makes the next service instance hand out ids from 1 again.
		mRequestId.set(0);
		SystemReceiver.unRegister(this, mSystemReceiver);
		WebImage.getInstance().shutDown();
		ImageFileCacheProcessor.getInstance().shutDown();
		HttpClientPoolManager.getInstance().shutdown();
		// Drops any fetched results that clients never collected.
		ContentRepository.clean();
		super.onDestroy();
	}
	
	public static void setNetworkState(boolean connect) {
		mIsConnectedNetwork = connect;
	}
	
	public static boolean isConnectedNetwork() {
		return checkNetworkState();
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}
	
	/**
	 * Binder methods run on binder threads, so each one only queues or starts work and returns an
	 * id at once; the answer comes later as a broadcast carrying that id.
	 */
	IContentProvider.Stub mBinder = new IContentProvider.Stub() {
		
		@Override
		public long getNewRequestId() throws RemoteException {
			return ContentProviderService.this.getRequestId();
		}

		@Override
		public long sendMessage(int msgId, Bundle b) throws RemoteException {
			// The id is returned before any work runs; the client matches it against the request
			// message inside the later CONTENT_PROVIDER_RESPONSE broadcast, or passes it to
			// cancelSendMessage.
			long reqId = putMessage(msgId, b);
			runMessageProcess();
			return reqId;
		}
		
		@Override
		public void cancelSendMessage(long reqId) throws RemoteException {
			cancelMessage(reqId);
		}
		
		@Override
		public long requestImage(long reqId) throws RemoteException {
			// Unlike sendMessage, image requests do not make an id; the caller's id is used as is
			// for tracking and in the broadcasts.
			runRequestImageProcess(reqId);
			return reqId;
		}
		
		@Override
		public void cancelRequestImage(long reqId) throws RemoteException {
			cancelRequestImageProcess(reqId);
		}
		
		@Override
		public boolean isNetworkConnected() throws RemoteException {
			return ContentProviderService.isConnectedNetwork();
		}

		@Override
		public long requestWidgetImage(long reqId) throws RemoteException {
			runRequestWidgetImageProcess(reqId);
			return reqId;
		}
	};
	
	private long getRequestId() {
		return mRequestId.incrementAndGet();
	}
	
	
	/**
	 * The id exists before the message is queued, so a caller can cancel while the message still
	 * waits in the queue.
	 */
	private long putMessage(int MsgId, Bundle b) {
		long id = getRequestId();
		RequestMessage msg = new RequestMessage();
		msg.reqId = id;
		msg.messageId = MsgId;
		msg.data = b;
		synchronized (mMessageQueue) {
			mMessageQueue.add(msg);
		}
		return id;
	}
	
	/**
	 * Cancels at every stage a request can be in: removes queued copies, flags a worker that
	 * already started, and discards any result already stored.
	 */
	protected void cancelMessage(long requestId) {
		// The size is read and the entries removed under one hold of the lock, so the drain
		// thread can't shrink the queue in between.
		synchronized (mMessageQueue) {
			int size = mMessageQueue.size();
			int i = 0, j = 0;
			// Example: queue [A, B, A], cancelling A, size 3. cnt 0 gives i 0, removes A, j
			// becomes 1; cnt 1 gives i 0, B is kept; cnt 2 gives i 1, removes the second A.
			for (int cnt=0; cnt<size; cnt++) {
				// shift the index by the number of entries already removed
				i = cnt - j;
				RequestMessage msg = mMessageQueue.get(i);
				if (msg.reqId == requestId) {
					mMessageQueue.remove(i);
					j++;
				}
			}
		}
		// A started worker reads the flag when it builds its finish message, so it reports
		// CANCELED and no success broadcast goes out.
		ContentProviderThread t = mWorkThread.get(requestId);
		if (t != null)
			t.cancel();
		ContentRepository.removeData(requestId);
	}
	
	/**
	 * Takes one message per call. Offline, every message except an installed-games request is
	 * answered at once with ERROR_NETWORK instead of starting a worker.
	 */
	private void processMessage() {
		synchronized (mMessageQueue) {
			if (mMessageQueue.size() > 0) {
				RequestMessage msg = mMessageQueue.remove(0);
				if (!checkNetworkState() && msg.messageId != RequestMessage.GH_REQ_INSTALLED_GAMES) {
					sendBroadcastWithNetwork(msg);
				} else {
					doWork(msg);
				}
			}
		}
	}
	
	private boolean hasNextMessage() {
		return !mMessageQueue.isEmpty();
	}
	
	/**
	 * Built with no looper argument, so it runs on the looper of the thread that constructs the
	 * service. Only SUCCESS forwards the worker's bundle, which still may hold result false and an
	 * error code; CANCELED just untracks the thread.
	 */
	public Handler mHandlerWorkFinish = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle b =  msg.getData();
			RequestMessage reqMessage =  (RequestMessage)b.getParcelable(RequestMessage.GH_REQ_MSG_REQUEST_MSG);
			if (msg.what == ContentProviderThread.SUCCESS) {
				Intent responseIntent = new Intent(Constant.CONTENT_PROVIDER_RESPONSE);
				responseIntent.putExtras(b);
				sendBroadcast(responseIntent);
			}
			mWorkThread.remove(reqMessage.reqId);
		}
	};
	
	/**
	 * Progress updates carry no FINISHED extra, which lets receivers tell them from the final
	 * message; offline they are dropped.
	 */
	public Handler mHandlerRequestImageNotification = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			long requestId = msg.getData().getLong(RequestMessage.GH_RSP_MSG_REQUEST_ID);
			String imageUri = msg.getData().getString(RequestMessage.GH_RSP_EXTRA_IMAGE_URI);
			if (checkNetworkState() ) {
				Intent responseIntent = new Intent(Constant.CONTENT_PROVIDER_RESPONSE_IMAGE_UPDATE);
				responseIntent.putExtra(RequestMessage.GH_RSP_MSG_REQUEST_ID, requestId);
				responseIntent.putExtra(RequestMessage.GH_RSP_EXTRA_IMAGE_URI, imageUri);
				sendBroadcast(responseIntent);
			}
		}
	};
	
	/**
	 * On CANCELED the thread is forgotten and nothing is broadcast. Otherwise a FINISHED broadcast
	 * goes out if the network is up, or even offline for GameHub's installed and popular image
	 * request ids. Nothing is sent when no image thread is tracked.
	 */
	public Handler mHandlerRequestImageFinish = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			long requestId = msg.getData().getLong(RequestMessage.GH_RSP_MSG_REQUEST_ID);
			String imageUri= msg.getData().getString(RequestMessage.GH_RSP_EXTRA_IMAGE_URI);
			if (msg.what == ContentProviderImageThread.CANCELED) {
				mImageThread.remove(requestId);
			}else {
				if (mImageThread.size() > 0) {
					mImageThread.remove(requestId);
					if (checkNetworkState() == true || requestId == GameHub.mRequestIdInstalledImg || requestId == GameHub.mRequestIdPopularImg) {
						Intent responseIntent = new Intent(Constant.CONTENT_PROVIDER_RESPONSE_IMAGE_UPDATE);
						responseIntent.putExtra(RequestMessage.GH_RSP_EXTRA_FINISHED, true);
						responseIntent.putExtra(RequestMessage.GH_RSP_MSG_REQUEST_ID, requestId);
						responseIntent.putExtra(RequestMessage.GH_RSP_EXTRA_IMAGE_URI, imageUri);
						sendBroadcast(responseIntent);
					}
				}
			}
			
		}
	};
	
	/**
	 * Same rules as mHandlerRequestImageFinish, but it broadcasts the widget image action.
	 */
	public Handler mHandlerRequestWidgetImageFinish = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			long requestId = msg.getData().getLong(RequestMessage.GH_RSP_MSG_REQUEST_ID);
			String imageUri= msg.getData().getString(RequestMessage.GH_RSP_EXTRA_IMAGE_URI);
			if (msg.what == ContentProviderImageThread.CANCELED) {
				mImageThread.remove(requestId);
			}else {
				if (mImageThread.size() > 0) {
					mImageThread.remove(requestId);
					if (checkNetworkState() == true || requestId == GameHub.mRequestIdInstalledImg || requestId == GameHub.mRequestIdPopularImg) {
						Intent responseIntent = new Intent(Constant.CONTENT_PROVIDER_RESPONSE_WIDGET_IMAGE_UPDATE);
						responseIntent.putExtra(RequestMessage.GH_RSP_EXTRA_FINISHED, true);
						responseIntent.putExtra(RequestMessage.GH_RSP_MSG_REQUEST_ID, requestId);
						responseIntent.putExtra(RequestMessage.GH_RSP_EXTRA_IMAGE_URI, imageUri);
						sendBroadcast(responseIntent);
					}
				}
			}
		}
	};
	
	/**
	 * Starts a drain thread only when none is marked running. That thread keeps taking messages
	 * until the queue is empty. The flag is set and cleared under the queue lock, so a message
	 * queued while the thread is ending is taken by it or by a new one.
	 */
	private void runMessageProcess() {
		synchronized (mMessageQueue) {
			if (!mIsRunningMessageProcess) {
				mIsRunningMessageProcess = true;
				new Thread(new Runnable() {

					@Override
					public void run() {
						boolean more;
						do {
							// The lock is taken per message inside processMessage, so sendMessage
							// and cancelMessage can get in between two messages.
							while (hasNextMessage()) {
								processMessage();
							}
							synchronized (mMessageQueue) {
								// Deciding to stop and clearing the flag happen in one lock hold,
								// so a sender never sees the flag true after this thread has
								// chosen to exit.
								more = mIsRunningMessageProcess = hasNextMessage();
							}
						} while (more);
					}
				}).start();
			}
		}
	}
	private void doWork(RequestMessage reqMessage) {
		if (reqMessage != null) {
			ContentProviderThread t = new ContentProviderThread(reqMessage, mHandlerWorkFinish);
			// Tracked before it starts, so its finish always finds it.
			mWorkThread.put(reqMessage.reqId, t);
			t.start();
		}
	}
	
	/**
	 * Ordinary image request: shares the progress handler with widget requests and uses the plain
	 * image finish handler.
	 */
	private void runRequestImageProcess(long requestId) {
		ContentProviderImageThread t = new ContentProviderImageThread(requestId, mHandlerRequestImageNotification, mHandlerRequestImageFinish);
		mImageThread.put(requestId, t);
		t.start();
	}
	
	private void cancelRequestImageProcess(long requestId) {
		// Only flags the thread; it stays in mImageThread until its CANCELED finish message
		// removes it.
		ContentProviderImageThread t = mImageThread.get(requestId);
		if (t != null) {
			t.cancel();
		}
	}

	private void runRequestWidgetImageProcess(long requestId) {
		ContentProviderImageThread t = new ContentProviderImageThread(requestId, mHandlerRequestImageNotification, mHandlerRequestWidgetImageFinish);
		mImageThread.put(requestId, t);
		t.start();
	}

	/**
	 * Builds the same bundle shape a worker returns (request message, result false, error code),
	 * so clients parse one format.
	 */
	public void sendBroadcastWithNetwork(RequestMessage msg) {
		Intent responseIntent = new Intent(Constant.CONTENT_PROVIDER_RESPONSE);
		Bundle b = new Bundle();
		b.putParcelable(RequestMessage.GH_REQ_MSG_REQUEST_MSG, msg);
		b.putBoolean(RequestMessage.GH_RSP_MSG_RESULT, false);
		b.putInt(RequestMessage.GH_RSP_EXTRA_ERROR_CODE, ErrorCode.ERROR_NETWORK);
		responseIntent.putExtras(b);
		sendBroadcast(responseIntent);
	}
	
	/**
	 * Asks ConnectivityManager on every call; true only when an active network exists and is both
	 * available and connected, false when the context, manager or active network is missing.
	 */
	private static boolean checkNetworkState() {
		if (mContext == null) {
			return false;
		}
		boolean isConnected ;
		ConnectivityManager cm;
		NetworkInfo mActiveNetwork;
		cm = (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			mActiveNetwork = cm.getActiveNetworkInfo();
			if (mActiveNetwork != null) {
				isConnected = mActiveNetwork.isAvailable() && mActiveNetwork.isConnected();
				return isConnected;
			}else {
				return false;
			}
		}else {
			return false;
		}
	}
	
	/**
	 * Listens for Wi-Fi state changes and reads the current state from WifiManager: ENABLED sets
	 * the network flag true, any other state sets it false, and the state read is stored in
	 * mWifiState.
	 */
	static class SystemReceiver extends BroadcastReceiver {
		
		/**
		 * Assumed enabled until the first state broadcast arrives.
		 */
		public static int mWifiState = WifiManager.WIFI_STATE_ENABLED;
		public static SystemReceiver register(Context c){
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			SystemReceiver receiver = new SystemReceiver();
			c.registerReceiver(receiver, intentFilter);
			return receiver;
		}
		
		public static void unRegister(Context c, SystemReceiver r) {
			c.unregisterReceiver(r);
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action != null) {
				if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
					WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					int wifiState = wifiMgr.getWifiState();
					switch (wifiState) {	
					case WifiManager.WIFI_STATE_ENABLED:
						setNetworkState(true);
						break;
					default:
						setNetworkState(false);
						break;
					}
					mWifiState = wifiState;
				}
			}
		}
	}
}
