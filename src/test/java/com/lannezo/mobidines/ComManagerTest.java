/*
 * Tests ComManager directly against AppServer: synchronous and asynchronous posts of one
 * activateUser message, image and file downloads from the media servlet, and stopping requests
 * that a silent socket never answers. Every test starts from reset, which also stops requests left
 * by a previous test. The Listener subclass of BaseActivity is never started as an activity; it
 * only records callbacks as strings for the tests to match.
 */
package com.lannezo.mobidines;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.lannezo.mobidines.components.net.ComManager;
import com.lannezo.mobidines.components.xml.PogoMessageParser;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** ComManager's HTTP calls against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ComManagerTest {
	/**
	 * Used only for waitFor, whose pumping lets callbacks posted to the main looper run.
	 */
	private final AppHost host = new AppHost();
	private ComManager com;
	private String message;
	/**
	 * Base URL for files of the acquo124 channel; tests append a file name.
	 */
	private String files;

	/** A screen as ComManager sees it: records the callbacks it gets. */
	private static class Listener extends BaseActivity {
		/**
		 * Vector, because callbacks may be added from other threads while the test thread reads
		 * the list.
		 */
		final List<String> calls = new Vector<String>();

		@Override
		public boolean urlPostRequestCompleted(String data, int callId, Object context) {
			// The format "done <callId> <context> <reply>" lets assertions check the id, the
			// context and the body with startsWith.
			calls.add("done " + callId + " " + context + " " + data);
			return true;
		}

		@Override
		public void requestError(Exception ex, int callId, Object context) {
			calls.add("error " + callId + " " + ex);
		}

		@Override
		public void requestTimeOut(int callId) {
			calls.add("timeout " + callId);
		}
	}

	@Before
	public void setUp() {
		AppHost.reset();
		com = ComManager.getInstance();
		AppObject app = new AppObject();
		PogoMessageParser p = new PogoMessageParser();
		// An activateUser header and an activation body inside a PogoMessage envelope; the server
		// stores it as its last activateUser request.
		message = "<tns:PogoMessage xmlns:tns=\"http://www.lannezo.com/PogoComMessageSchema\" >"
				+ p.buildHeaderMessage("activateUser", app.getUserName(), app.getPassword(), "", "") + "<MessageBody>"
				+ p.buildActivationMessage("Anna", "2175550199", "anna@example.com", "", "", "") + "</MessageBody></tns:PogoMessage>";
		files = "http://" + AppHost.server().getServerAddress() + "/MediaFileDownloadServlet?channel=acquo124&file=";
	}

	@Test
	public void postsMessagesSyncAndAsync() {
		String[] replies = new String[2];
		try {
			replies[0] = com.doPostURL(message, false);
			// The server keeps the last body for each message type, so an exact match shows the
			// message was sent unchanged.
			assertEquals(message, AppHost.server().getLastRequest("activateUser"));
			replies[1] = com.doPostURL(message, true);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		for (String reply : replies)
			assertTrue(reply, reply.contains("<MessageStatus>SUCESS</MessageStatus>"));
		Listener listener = new Listener();
		// Call id 5 and context "ctx" must come back in the done callback.
		com.doAsyncPostURL(message, listener, 5, "ctx", true, false);
		host.waitFor("reply", () -> !listener.calls.isEmpty());
		assertTrue(listener.calls.get(0), listener.calls.get(0).startsWith("done 5 ctx <tns:PogoMessage"));
		assertTrue(listener.calls.get(0).contains("<MessageStatus>SUCESS</MessageStatus>"));
	}

	@Test
	public void fetchesImageAndDownloadsFile() throws Exception {
		// logo.bin in the channel data decodes to a bitmap 120 pixels wide.
		Bitmap logo = com.getImageURL(files + "logo.bin");
		assertEquals(120, logo.getWidth());
		byte[] background = Files.readAllBytes(new File(AppHost.SERVER_DATA, "acquo124/background.bin").toPath());
		// The server's copy of background.bin is the reference; the URL has {POGOSERVER} as its
		// host, and the bytes match only if the request reaches the same server.
		assertArrayEquals(background, com.downloadFile("http://{POGOSERVER}/MediaFileDownloadServlet?channel=acquo124&file=background.bin").toByteArray());
		RuntimeException missing = assertThrows(RuntimeException.class, () -> com.getImageURL(files + "missing.bin"));
		// A file the server lacks answers 404, which getImageURL raises as a RuntimeException with
		// this message.
		assertEquals("Server returned an invalid HTTP response: 404", missing.getMessage());
	}

	@Test
	public void stoppedRequestsEndWithoutCallback() throws Exception {
		Listener listener = new Listener();
		List<Socket> held = new Vector<Socket>();
		// a server that takes requests and never answers
		try (ServerSocket silent = new ServerSocket(0)) {
			AppHost.hold(silent, held);
			String url = "http://localhost:" + silent.getLocalPort() + "/AppServer/HandHeldMessageDispatcher";
			// This overload takes the URL first; the calls without one use ComManager's own
			// server.
			com.doAsyncPostURL(url, message, listener, 1, null, false, false);
			host.waitFor("request 1 taken", () -> held.size() == 1);
			// While call id 1 is still running, a second request with the same id is refused with
			// a RuntimeException.
			assertThrows(RuntimeException.class, () -> com.doAsyncPostURL(url, message, listener, 1, null, false, false));
			com.stopRequest(1);
			// The private queue empties only once the stopped request has actually ended.
			host.waitFor("request 1 ended", () -> running().isEmpty());
			com.doAsyncPostURL(url, message, listener, 2, null, false, false);
			com.doAsyncPostURL(url, message, listener, 3, null, false, false);
			// held counts all connections: one from request 1, then two more.
			host.waitFor("requests 2 and 3 taken", () -> held.size() == 3);
			com.stopAllRequests();
			host.waitFor("requests 2 and 3 ended", () -> running().isEmpty());
			// Stopped requests end with no done, error or timeout callback.
			assertTrue(listener.calls.toString(), listener.calls.isEmpty());
		} finally {
			for (Socket s : held)
				s.close();
		}
		// the call id is free again
		com.doAsyncPostURL(message, listener, 1, null, false, false);
		host.waitFor("reply", () -> !listener.calls.isEmpty());
		assertTrue(listener.calls.get(0).startsWith("done 1 "));
	}

	/**
	 * commQueue is ComManager's private table of running requests; reading it by reflection lets
	 * tests wait until stopped ones are gone.
	 */
	private Hashtable<?, ?> running() {
		return ReflectionHelpers.getField(com, "commQueue");
	}
}
