package com.sec.android.app.gamehub.contentprovider;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sec.android.app.gamehub.CommonStructure;
import com.sec.msc.android.common.util.UrlQueueData;
import com.sec.msc.android.common.util.WebImage;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Fetches the images stored for one request id. It reports each downloaded image to the
 * notification handler and the overall result to the finish handler, and every message carries
 * GH_RSP_MSG_REQUEST_ID.
 */
public class ContentProviderImageThread {
	
	private UrlQueueData mUrlQueue = new UrlQueueData();
	private UrlQueueData mUrlQueueRequested = new UrlQueueData();
	private boolean mIsRunningCheckThread = false;
	// Set when the worker has taken its last URL, which it may still be fetching until then.
	private volatile boolean mIsWorkDone = false;
	
	private Handler mNotificationHandler;
	private Handler mFinishHandler;
	private long mRequestId;
	

	/**
	 * Takes URLs until the queue yields null. Cached images are dropped, downloaded ones move to
	 * the requested queue, and failed downloads are queued again. cancel() nulls the queues, so
	 * each step re-checks them and posts CANCELED instead.
	 */
	Runnable workThread1 = new Runnable()
	{
		public void run() 
		{
			if(mUrlQueue != null)
			{
				String url =  mUrlQueue.getData();
				
				while (url != null)
				{
					if( mUrlQueue != null)
					{
						// An already cached image is not added to the requested queue, so it gets
						// no per-image notification.
						if(WebImage.getInstance().checkCachedwebImage(url))
						{
							if( mUrlQueue != null)
							{
								mUrlQueue.delUrlSearchCount(url);
							}else{
								Bundle b = new Bundle();
								b.putLong(RequestMessage.GH_RSP_MSG_REQUEST_ID, mRequestId);
								Message msg = new Message();
								msg.what = CANCELED;
								msg.setData(b);
								mFinishHandler.sendMessage(msg);
								return;
							}
						}else{
							try {
								
								if(WebImage.getInstance().getAndSaveWebImage(url))
								{
									if( mUrlQueue != null)
									{
										mUrlQueue.delUrlSearchCount(url);
										
										mUrlQueueRequested.insertLastPosition(url);
										mRequestedCompleteHandler.sendEmptyMessage(SUCCESS);
									}else{
										Bundle b = new Bundle();
										b.putLong(RequestMessage.GH_RSP_MSG_REQUEST_ID, mRequestId);
										Message msg = new Message();
										msg.what = CANCELED;
										msg.setData(b);
										mFinishHandler.sendMessage(msg);
										return;
									}
								}else{
									if( mUrlQueue != null)
									{
										mUrlQueue.insertAgain(url);
									}else{
										Bundle b = new Bundle();
										b.putLong(RequestMessage.GH_RSP_MSG_REQUEST_ID, mRequestId);
										Message msg = new Message();
										msg.what = CANCELED;
										msg.setData(b);
										mFinishHandler.sendMessage(msg);
										return;
									}
									
								}
							} catch (IOException e) {
								e.printStackTrace();
								// The URL that failed is dropped, and the remaining URLs are
								// still fetched.
							} catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}else{
						Bundle b = new Bundle();
						b.putLong(RequestMessage.GH_RSP_MSG_REQUEST_ID, mRequestId);
						Message msg = new Message();
						msg.what = CANCELED;
						msg.setData(b);
						mFinishHandler.sendMessage(msg);
						return;
					}
					
					if( mUrlQueue != null)
					{
						url = mUrlQueue.getData();
					}else{
						Bundle b = new Bundle();
						b.putLong(RequestMessage.GH_RSP_MSG_REQUEST_ID, mRequestId);
						Message msg = new Message();
						msg.what = CANCELED;
						msg.setData(b);
						mFinishHandler.sendMessage(msg);
						return;
					}
				}
				
				// Triggers one more check pass after the queue drains, so the finish message can
				// be sent.
				mIsWorkDone = true;
				mRequestedCompleteHandler.sendEmptyMessage(SUCCESS);
			}
		}
	};
	
	Runnable workThread2 = new Runnable()
	{
		public void run()
		{
			if( mUrlQueue != null)
			{
				String url =  mUrlQueue.getData();
				
				while (url != null)
				{
					if( mUrlQueue != null)
					{
						if(WebImage.getInstance().checkCachedwebImage(url))
						{
							if( mUrlQueue != null)
							{
								mUrlQueue.delUrlSearchCount(url);
							}else{
								Bundle b = new Bundle();
								b.putLong(RequestMessage.GH_RSP_MSG_REQUEST_ID, mRequestId);
								Message msg = new Message();
								msg.what = CANCELED;
								msg.setData(b);
								mFinishHandler.sendMessage(msg);
								return;
							}
						}else{
							try {
								
								if(WebImage.getInstance().getAndSaveWebImage(url))
								{
									if( mUrlQueue != null)
									{
										mUrlQueue.delUrlSearchCount(url);
										
										mUrlQueueRequested.insertLastPosition(url);
										mRequestedCompleteHandler.sendEmptyMessage(SUCCESS);
									}else{
										Bundle b = new Bundle();
										b.putLong(RequestMessage.GH_RSP_MSG_REQUEST_ID, mRequestId);
										Message msg = new Message();
										msg.what = CANCELED;
										msg.setData(b);
										mFinishHandler.sendMessage(msg);
										return;
									}
								}else{
									if( mUrlQueue != null)
									{
										mUrlQueue.insertAgain(url);
									}else{
										Bundle b = new Bundle();
										b.putLong(RequestMessage.GH_RSP_MSG_REQUEST_ID, mRequestId);
										Message msg = new Message();
										msg.what = CANCELED;
										msg.setData(b);
										mFinishHandler.sendMessage(msg);
										return;
									}
									
								}
							} catch (IOException e) {
								e.printStackTrace();
							} catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}else{
						Bundle b = new Bundle();
						b.putLong(RequestMessage.GH_RSP_MSG_REQUEST_ID, mRequestId);
						Message msg = new Message();
						msg.what = CANCELED;
						msg.setData(b);
						mFinishHandler.sendMessage(msg);
						return;
					}
					
					if( mUrlQueue != null)
					{
						url = mUrlQueue.getData();
					}else{
						Bundle b = new Bundle();
						b.putLong(RequestMessage.GH_RSP_MSG_REQUEST_ID, mRequestId);
						Message msg = new Message();
						msg.what = CANCELED;
						msg.setData(b);
						mFinishHandler.sendMessage(msg);
						return;
					}
				}
				
				mIsWorkDone = true;
				mRequestedCompleteHandler.sendEmptyMessage(SUCCESS);
			}
		}
	};
	
	/**
	 * A Handler built this way binds to the constructing thread's Looper, so this object must be
	 * created on a thread that has one. Only one check pass starts while the flag is set; a pass
	 * that ends with URLs still requested starts the next one.
	 */
	public Handler mRequestedCompleteHandler = new Handler(){
		public void handleMessage(Message msg)
		{
			synchronized(ContentProviderImageThread.this)
			{
				if(mIsRunningCheckThread == false)
				{
					mIsRunningCheckThread = true;
					new Thread(checkThread).start();
				}
			}
		}
	};
	
	/**
	 * Confirms each downloaded URL is in the cache and notifies it with GH_RSP_EXTRA_IMAGE_URI.
	 * URLs not yet cached are queued again for a later pass.
	 */
	Runnable checkThread = new Runnable()
	{
		public void run(){
			
			Bundle b = new Bundle();
			b.putLong(RequestMessage.GH_RSP_MSG_REQUEST_ID, mRequestId);
			
			if(mUrlQueueRequested != null)
			{
				String url = mUrlQueueRequested.getData();
				
				while(url != null)
				{
					if(mUrlQueueRequested != null)
					{
						if(WebImage.getInstance().checkCachedwebImage(url) == true)
						{
							Message msg = new Message();
							msg.what = SUCCESS;
							// Each notification gets its own bundle, as it may still be queued
							// when the next one is made.
							Bundle image = new Bundle(b);
							image.putString(RequestMessage.GH_RSP_EXTRA_IMAGE_URI, url);
							msg.setData(image);
							
							if(mUrlQueueRequested != null)
							{
								mUrlQueueRequested.delUrlSearchCount(url);
							}else{
								msg.what = CANCELED;
								msg.setData(b);
								mFinishHandler.sendMessage(msg);
								
								return;
							}
							mNotificationHandler.sendMessage(msg);
						}else{
							if(mUrlQueueRequested != null)
							{
								mUrlQueueRequested.insertAgain(url);
							}else{
								Message msg = new Message();
								msg.what = CANCELED;
								msg.setData(b);
								mFinishHandler.sendMessage(msg);
								
								return;
							}
						}
					}else{
						Message msg = new Message();
						msg.what = CANCELED;
						msg.setData(b);
						mFinishHandler.sendMessage(msg);
						
						return;
					}
					
					if(mUrlQueueRequested != null)
					{
						url = mUrlQueueRequested.getData();
					}else{
						Message msg = new Message();
						msg.what = CANCELED;
						msg.setData(b);
						mFinishHandler.sendMessage(msg);	
						
						return;
					}
				}
				
				// Cleared under the same lock as the trigger and cancel(), so a trigger that came
				// while this pass ran is not lost: its URL is still requested and starts a new pass.
				synchronized(ContentProviderImageThread.this)
				{
					mIsRunningCheckThread = false;
					
					if(mUrlQueueRequested == null)
					{
						Message msg = new Message();
						msg.what = CANCELED;
						msg.setData(b);
						mFinishHandler.sendMessage(msg);
					}else if(mUrlQueueRequested.isNotEmpty())
					{
						mRequestedCompleteHandler.sendEmptyMessage(SUCCESS);
					}
					// The finish message is sent only when the worker is done and both queues are
					// empty. Its null GH_RSP_EXTRA_IMAGE_URI tells it apart from per-image messages.
					else if(mIsWorkDone && mUrlQueue.isNotEmpty() == false)
					{
						Message msg = new Message();
						msg.what = SUCCESS;
						b.putString(RequestMessage.GH_RSP_EXTRA_IMAGE_URI, null);
						msg.setData(b);
						mFinishHandler.sendMessage(msg);
					}
				}
			}else{
				Message msg = new Message();
				msg.what = CANCELED;
				msg.setData(b);
				mFinishHandler.sendMessage(msg);	
			}
		}
	};
	
	public static final int SUCCESS = 0;
	public static final int CANCELED = -1;
	
	/**
	 * ContentRepository must already hold a list for requestId, as requestImage stores one. A null
	 * list throws NullPointerException in the loop below.
	 */
	public ContentProviderImageThread(long requestId, Handler notificationHandler, Handler finishHandler)
	{
		mNotificationHandler = notificationHandler;
		mFinishHandler = finishHandler;
		mRequestId = requestId;
		
		ArrayList<CommonStructure.IWebImage> uri = ContentRepository.getImageUri(requestId);
		
		for(CommonStructure.IWebImage webImg : uri)
		{
			mUrlQueue.insertLastPosition(webImg.getImageUri());
		}
	}
	
	public void start()
	{	
		new Thread(workThread1).start();
	}
	
	/**
	 * Does not stop running threads. It nulls the queues, and the loops post CANCELED at their
	 * next check. A second call does nothing.
	 */
	public synchronized void cancel()
	{
		if(mUrlQueue != null)
		{
			mUrlQueue.clear();
			mUrlQueueRequested.clear();
			mUrlQueue = null;
			mUrlQueueRequested = null;
		}
	}
}
