/*
 * Drives the content service end to end: connect binds it, registers one receiver that files plain
 * responses by request id and collects image-update intents, and waits for the helper singleton to
 * report ready. Tests then send messages through the helper and poll the two shared collections,
 * which only that receiver fills. Some tests first stop the shared HTTP server and open a bare
 * socket on port 443 to hold a fetch open. That lets them cancel or interleave requests while one
 * is still in flight.
 */
package com.sec.android.app.gamehub.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcel;

import com.sec.android.app.gamehub.CommonStructure.IWebImage;
import com.sec.android.app.gamehub.Host;
import com.sec.android.app.gamehub.constant.Constant;
import com.sec.msc.android.common.util.WebImage;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.Test;

public class ContentServiceTest extends Host {
	/**
	 * Keyed by the reqId of the RequestMessage echoed in each response bundle, so each id returned
	 * by sendMessage finds its own answer; a second response for the same id would replace the
	 * first.
	 */
	private final HashMap<Long, Bundle> responses = new HashMap<Long, Bundle>();
	/**
	 * Gets every intent that is not a plain response; the filter admits only two actions, so these
	 * are the image-update broadcasts, in arrival order.
	 */
	private final ArrayList<Intent> images = new ArrayList<Intent>();

	private ContentProviderHelper connect() throws Exception {
		bindContentService();
		// Registered before any message is sent, so no response can arrive unheard.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (Constant.CONTENT_PROVIDER_RESPONSE.equals(intent.getAction())) {
					Bundle b = intent.getExtras();
					responses.put(((RequestMessage) b.getParcelable(RequestMessage.GH_REQ_MSG_REQUEST_MSG)).reqId, b);
				} else {
					images.add(intent);
				}
			}
		}, new IntentFilter(Constant.CONTENT_PROVIDER_RESPONSE) {{
			addAction(Constant.CONTENT_PROVIDER_RESPONSE_IMAGE_UPDATE);
		}});
		final ContentProviderHelper helper = ContentProviderHelper.getInstance(app);
		assertTrue(waitFor(() -> helper.isContentProvideSeviceReady()));
		return helper;
	}

	@Test
	public void eachMessageIsAnsweredUnderItsOwnRequestId() throws Exception {
		ContentProviderHelper helper = connect();
		long popular = helper.sendMessage(RequestMessage.GH_REQ_POPULAR_GAMES, null);
		// 7 matches no request type the service knows, so it is answered with an error rather than
		// data.
		long unknown = helper.sendMessage(7, null);
		// Ids are positive and grow with each send.
		assertTrue(popular > 0 && unknown > popular);

		assertTrue(waitFor(() -> responses.size() == 2));
		assertTrue(responses.get(popular).getBoolean(RequestMessage.GH_RSP_MSG_RESULT));
		// The payload is read from ContentRepository by request id; the next assertion shows that
		// reading removes it, so only one reader gets the list.
		assertEquals(3, ((ArrayList<?>) ContentRepository.getData(popular)).size());
		assertNull(ContentRepository.getData(popular));
		assertFalse(responses.get(unknown).getBoolean(RequestMessage.GH_RSP_MSG_RESULT));
		assertEquals(ErrorCode.ERROR_INVALID_REQUEST, responses.get(unknown).getInt(RequestMessage.GH_RSP_EXTRA_ERROR_CODE));
	}

	@Test
	public void aRequestMessageCrossesAParcelWhole() {
		RequestMessage message = new RequestMessage();
		message.reqId = 7;
		message.messageId = RequestMessage.GH_REQ_PREMIUM_GAMES;
		message.data = new Bundle();
		message.data.putString("key", "value");
		Parcel parcel = Parcel.obtain();
		message.writeToParcel(parcel, 0);
		// Rewinds to the start; without this the read would begin at the end of what was written.
		parcel.setDataPosition(0);
		RequestMessage read = RequestMessage.CREATOR.createFromParcel(parcel);
		assertEquals(7, read.reqId);
		assertEquals(RequestMessage.GH_REQ_PREMIUM_GAMES, read.messageId);
		assertEquals("value", read.data.getString("key"));
	}

	@Test
	public void aCancelledRequestGetsNoResponse() throws Exception {
		// Stopping the shared server frees loopback port 443 for the socket opened below.
		server.stop();
		server = null;
		ContentProviderHelper helper = connect();
		// A Ralnevan server that takes the connection and never answers holds the fetch.
		try (ServerSocket ralnevan = new ServerSocket(443, 1, InetAddress.getLoopbackAddress())) {
			long cancelled = helper.sendMessage(RequestMessage.GH_REQ_POPULAR_GAMES, null);
			// accept returns once the service's fetch has connected, so the cancel lands while
			// that request is in flight.
			try (Socket fetch = ralnevan.accept()) {
				helper.cancelMessage(cancelled);
			}
			// Closing the held connection as the block above ends makes the fetch fail; a later
			// answer to message 7 shows the service still replies, so the silence checked below
			// comes from the cancel.
			long unknown = helper.sendMessage(7, null);
			assertTrue(waitFor(() -> responses.containsKey(unknown)));
			// The condition never holds, so this is only a pause, its result ignored, giving a
			// late answer to the cancelled id time to arrive.
			waitFor(() -> false, 12);
			assertFalse(responses.containsKey(cancelled));
		}
	}

	@Test
	public void aFailedFetchAnswersWithTheServersTimeoutCode() throws Exception {
		// With nothing listening on 443 the fetch cannot connect, and the failure is expected
		// under ErrorCode.TIMEOUT_RALNEVAN.
		server.stop();
		server = null;
		ContentProviderHelper helper = connect();
		long popular = helper.sendMessage(RequestMessage.GH_REQ_POPULAR_GAMES, null);
		assertTrue(waitFor(() -> responses.containsKey(popular)));
		assertFalse(responses.get(popular).getBoolean(RequestMessage.GH_RSP_MSG_RESULT));
		assertEquals(ErrorCode.TIMEOUT_RALNEVAN, responses.get(popular).getInt(RequestMessage.GH_RSP_EXTRA_ERROR_CODE));
	}

	@Test
	public void requestedImagesAreAnnouncedEachUnderItsUrlAndFinishedOnlyAfterTheLast() throws Exception {
		ContentProviderHelper helper = connect();
		final WebImage web = WebImage.getInstance();
		// Port 0 takes any free port; the accept below gives up after 20000 ms.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			silent.setSoTimeout(20000);
			ArrayList<IWebImage> uris = new ArrayList<IWebImage>();
			// Nothing listens on port 1, so the first download fails; the last one is held.
			for (final String url : Arrays.asList("https://gamehub.ralnevan.com:1/Content/icons/realm.png",
					"https://gamehub.ralnevan.com/Content/icons/realm.png", "https://gamehub.ralnevan.com/Content/icons/pond.png",
					"https://gamehub.ralnevan.com:" + silent.getLocalPort() + "/Content/icons/held.png")) {
				// Each IWebImage only reports its url.
				uris.add(() -> url);
			}
			long id = helper.requestImage(uris);
			// The main looper waits until both images are cached, so one check pass announces them.
			for (int i = 0; i < 800 && !(web.checkCachedwebImage(uris.get(1).getImageUri()) && web.checkCachedwebImage(uris.get(2).getImageUri())); i++) {
				Thread.sleep(25);
			}
			// Accepting the last download and holding it open keeps the request unfinished while
			// the announcements are checked.
			try (Socket held = silent.accept()) {
				assertTrue(waitFor(() -> images.size() >= 2));
				waitFor(() -> false, 12);
				HashSet<String> announced = new HashSet<String>();
				for (Intent i : images) {
					assertEquals(id, i.getLongExtra(RequestMessage.GH_RSP_MSG_REQUEST_ID, -1));
					assertFalse(i.getBooleanExtra(RequestMessage.GH_RSP_EXTRA_FINISHED, false));
					announced.add(i.getStringExtra(RequestMessage.GH_RSP_EXTRA_IMAGE_URI));
				}
				// Exactly the two cached urls: the first one failed on port 1 and must never be
				// announced, and the held one has not ended yet.
				assertEquals(new HashSet<String>(Arrays.asList(uris.get(1).getImageUri(), uris.get(2).getImageUri())), announced);
			}
		}
		// Leaving the try blocks closes both sockets, so the held download ends and the request
		// can finally report itself finished.
		assertTrue(waitFor(() -> images.stream().anyMatch(i -> i.getBooleanExtra(RequestMessage.GH_RSP_EXTRA_FINISHED, false))));
	}
}
