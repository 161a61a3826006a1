/*
 * Runs one queued list request on its own thread. By message id it fetches installed, popular or
 * premium games, stores the list in ContentRepository under the request id, and posts a result
 * bundle to the finish handler. The bundle always carries the RequestMessage back, so the service
 * can untrack the thread and the client can match the response. cancel only sets a flag that is
 * read before the fetch and again when the finish message is built.
 */
package com.sec.android.app.gamehub.contentprovider;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralnevan.partner.Game;
import com.sec.android.app.gamehub.GameHub;

import java.io.IOException;

class ContentProviderThread extends Thread {
	/**
	 * Values for Message.what in the finish message.
	 */
	public static final int SUCCESS = 0;
	public static final int CANCELED = -1;
	
	private Handler mFinishHandler;
	private RequestMessage mMessage;
	private boolean mCanceled; 
	
	public ContentProviderThread(RequestMessage message, Handler h) {
		mMessage = message;
		mFinishHandler = h;
		mCanceled = false;
	}
	
	public RequestMessage getRequestMessage() {
		return mMessage;
	}
	
	public long getRequestId() {
		return mMessage.reqId;
	}
	
	@Override
	public void run() {
		Bundle b = new Bundle();
		Bundle data = mMessage.data;
		b.putParcelable(RequestMessage.GH_REQ_MSG_REQUEST_MSG, mMessage);	// it is a MUST to return to a client
		// A cancel that lands before the thread runs skips the fetch; the bundle then holds only
		// the request message.
		if (!mCanceled) {
			try {
				switch (mMessage.messageId) {
				case RequestMessage.GH_REQ_INSTALLED_GAMES:
					// The list goes into ContentRepository, not into the bundle; the client takes
					// it by request id, once, with getData.
					ContentRepository.putData(mMessage.reqId, GameHub.getInstalledGames(null));
					b.putBoolean(RequestMessage.GH_RSP_MSG_RESULT, true);
					break;
				case RequestMessage.GH_REQ_POPULAR_GAMES:
					ContentRepository.putData(mMessage.reqId, Game.getPopularGames(GameHub.getInstance(), 0));
					b.putBoolean(RequestMessage.GH_RSP_MSG_RESULT, true);
					break;
				case RequestMessage.GH_REQ_PREMIUM_GAMES:
					ContentRepository.putData(mMessage.reqId, GameHub.getPremiumGames());
					b.putBoolean(RequestMessage.GH_RSP_MSG_RESULT, true);
					break;
				// An unknown message id fails with ERROR_INVALID_REQUEST and stores nothing.
				default:
					b.putBoolean(RequestMessage.GH_RSP_MSG_RESULT, false);
					b.putInt(RequestMessage.GH_RSP_EXTRA_ERROR_CODE, ErrorCode.ERROR_INVALID_REQUEST);
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
				b.putBoolean(RequestMessage.GH_RSP_MSG_RESULT, false);
				// IOException: popular and premium requests get their own timeout codes, every
				// other id gets ERROR_NETWORK.
				if (mMessage.messageId == RequestMessage.GH_REQ_POPULAR_GAMES) {
					b.putInt(RequestMessage.GH_RSP_EXTRA_ERROR_CODE, ErrorCode.TIMEOUT_RALNEVAN);
				} else if (mMessage.messageId == RequestMessage.GH_REQ_PREMIUM_GAMES) {
					b.putInt(RequestMessage.GH_RSP_EXTRA_ERROR_CODE, ErrorCode.TIMEOUT_PREMIUM);
				} else {
					b.putInt(RequestMessage.GH_RSP_EXTRA_ERROR_CODE, ErrorCode.ERROR_NETWORK);
				}
				b.putString(RequestMessage.GH_RSP_EXTRA_ERROR_MSG, e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				b.putBoolean(RequestMessage.GH_RSP_MSG_RESULT, false);
				// Same mapping for any other exception, except the fallback is ERROR_UNKNOWN.
				if (mMessage.messageId == RequestMessage.GH_REQ_POPULAR_GAMES) {
					b.putInt(RequestMessage.GH_RSP_EXTRA_ERROR_CODE, ErrorCode.TIMEOUT_RALNEVAN);
				} else if (mMessage.messageId == RequestMessage.GH_REQ_PREMIUM_GAMES) {
					b.putInt(RequestMessage.GH_RSP_EXTRA_ERROR_CODE, ErrorCode.TIMEOUT_PREMIUM);
				} else {
					b.putInt(RequestMessage.GH_RSP_EXTRA_ERROR_CODE, ErrorCode.ERROR_UNKNOWN);
				}
				b.putString(RequestMessage.GH_RSP_EXTRA_ERROR_MSG, e.getMessage());
			}
			
		}
		Message msg = new Message();
		// A cancel during the fetch still yields CANCELED here, so the service drops the broadcast
		// even though a result was fetched.
		msg.what = mCanceled? CANCELED : SUCCESS;
		msg.setData(b);
		
		// Sent in every case, cancelled or not, so the service always removes the thread from its
		// map.
		mFinishHandler.sendMessage(msg);
	}
	
	public void cancel() {
		mCanceled = true;
	}
}
