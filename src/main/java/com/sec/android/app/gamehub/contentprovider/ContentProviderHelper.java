/*
 * Keeps one process-wide binding to the content provider service and forwards calls to it through
 * the binder proxy. All state is static: the context, the proxy and a ready flag that the
 * connection callbacks set and clear while broadcasting CONTENT_PROVIDER_READY or
 * CONTENT_PROVIDER_DISCONNECTED. getInstance must run first, as it stores the context and starts
 * the bind. Until the proxy arrives, or when a remote call throws, the forwarding methods return
 * FAIL_TO_SEND_MESSAGE or false.
 */
package com.sec.android.app.gamehub.contentprovider;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.sec.android.app.gamehub.CommonStructure;
import com.sec.android.app.gamehub.constant.Constant;
import com.sec.msc.android.common.log.SLog;

import java.util.ArrayList;

public class ContentProviderHelper {

	private static ContentProviderHelper mInstance = null;
	private static Context mContext = null;
	private static IContentProvider mContentProviderService = null;
	private static boolean mIsReady = false;
	
	/**
	 * Returned in place of a request id when nothing was sent; being negative, cancelMessage
	 * ignores it.
	 */
	public static final int FAIL_TO_SEND_MESSAGE = -1;
	
	private ContentProviderHelper()
	{
		SLog.printAppInfo(mContext);
	}
		
	public static ContentProviderHelper getInstance(Context context)
	{
		if(mInstance == null)
		{
			// Set before construction because the constructor logs app info from this context.
			mContext = context;
			mInstance = new ContentProviderHelper();
			
			if(mIsReady == false)
			{
				Intent serviceIntent = new Intent(Constant.CONTENT_PROVIDER_SERVICE);
				// The host binds only an intent that names the package.
				serviceIntent.setPackage(context.getPackageName());
				
				// Binding is asynchronous, so calls made right after getInstance return failure
				// values until onServiceConnected stores the proxy.
				context.bindService(serviceIntent, mSrvConn, Context.BIND_AUTO_CREATE);
				
			}
		}
		return mInstance;
	}
	
	/** remote service connection */
	
	private static ServiceConnection mSrvConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mContentProviderService = IContentProvider.Stub.asInterface(service);
			
			if(mContext!=null)
			{
				// Notify Tell Content Provider Service Client is ready (and service is ready)
				mContext.sendBroadcast(new Intent(Constant.CONTENT_PROVIDER_READY));
			}
			
			mIsReady = true ;
		}
		
		@Override
		public void onServiceDisconnected(ComponentName className) {
			mContentProviderService = null ;
			
			if(mContext!=null)
			{
				mContext.sendBroadcast(new Intent(Constant.CONTENT_PROVIDER_DISCONNECTED));
			}
			
			mIsReady = false ;
		}
	};
	
	public long sendMessage(int msgType, Bundle bundle)
	{
		try{
			// Only this method also needs the ready flag, which is set just after the ready
			// broadcast.
			if(mIsReady == true)
			{
				if(mContentProviderService != null)
				{
					return mContentProviderService.sendMessage(msgType, bundle);
				}
			}
			
		} catch (RemoteException e)
		{
			e.printStackTrace();
		}
		
		return FAIL_TO_SEND_MESSAGE;
	}
	
	public void cancelMessage(long requestId)
	{
		try{
			// Negative ids such as FAIL_TO_SEND_MESSAGE are never passed to the service.
			if(requestId >= 0 && mContentProviderService != null)
			{
				mContentProviderService.cancelSendMessage(requestId);
			}
		} catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}
	
	public long requestImage(ArrayList<CommonStructure.IWebImage> uri)
	{
		long reqId = FAIL_TO_SEND_MESSAGE;
		try{
			if(mContentProviderService != null)
			{
				reqId = mContentProviderService.getNewRequestId();
				// Only the id is sent to the service, so the URI list is stored under it in
				// ContentRepository before the request is made.
				ContentRepository.putImageUri(reqId, uri);
				mContentProviderService.requestImage(reqId);
			}
		}catch (RemoteException e)
		{
			e.printStackTrace();
			reqId = FAIL_TO_SEND_MESSAGE;
		}
		
		return reqId;
	}
	
	public long requestWidgetImage(ArrayList<CommonStructure.IWebImage> uri)
	{
		long reqId = FAIL_TO_SEND_MESSAGE;
		try{
			if(mContentProviderService != null)
			{
				reqId = mContentProviderService.getNewRequestId();
				ContentRepository.putImageUri(reqId, uri);
				mContentProviderService.requestWidgetImage(reqId);
			}
		}catch (RemoteException e)
		{
			e.printStackTrace();
			reqId = FAIL_TO_SEND_MESSAGE;
		}
		
		return reqId;
	}
	
	public void cancelRequestImage(long requestId)
	{
		try{
			if(mContentProviderService != null)
			{
				mContentProviderService.cancelRequestImage(requestId);
			}
		} catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}
	
	public boolean isConnectedNetwork()
	{
		try{
			if(mContentProviderService != null)
			{
				return mContentProviderService.isNetworkConnected();
			}
		} catch (RemoteException e)
		{
			e.printStackTrace();
		}
		
		return false;
	}	
	
	public boolean checkReqestId(RequestMessage msg, long requestId)
	{
		return (requestId == msg.reqId)? true:false;
	}
	
	public RequestMessage getRequestMessage(Bundle data)
	{
		// A bundle without this key yields null.
		return (RequestMessage)data.getParcelable(RequestMessage.GH_REQ_MSG_REQUEST_MSG);
	}
	
	public void disconnect()
	{
		try{
			if(mContext != null)
			{
				// Android does not call onServiceDisconnected for an explicit unbind, so the proxy
				// is dropped and the broadcast is sent here instead.
				mContentProviderService = null;
				mContext.unbindService(mSrvConn);
				mContext.sendBroadcast(new Intent(Constant.CONTENT_PROVIDER_DISCONNECTED));
			
				mIsReady = false;
				mContext = null;
				// Clearing the singleton lets the next getInstance store a new context and bind
				// again.
				mInstance = null;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public boolean isContentProvideSeviceReady()
	{
		return mIsReady;
	}
}
