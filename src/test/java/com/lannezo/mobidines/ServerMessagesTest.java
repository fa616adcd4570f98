/*
 * Checks how any screen shows what the server sends besides its data: user message pushes, app
 * update offers, channel updates, timeouts and request errors. Each test edits the server's files
 * through AppHost, opens the store list to trigger a request, and waits for the dialog, intent or
 * downloaded file that should follow. update() rewrites app.properties in the server data, and
 * assertDownload checks the intent that opens the download. setUp gives every test a fresh
 * install, and the timeout test puts ComManager's private timeout back in a finally block.
 */
package com.lannezo.mobidines;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.LinearLayout;

import com.lannezo.mobidines.components.db.DBManager;
import com.lannezo.mobidines.components.net.ComManager;
import com.lannezo.mobidines.kudu.R;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Server pushes, app updates, timeouts and request errors as any screen (BaseActivity) shows them. */
@RunWith(RobolectricTestRunner.class)
public class ServerMessagesTest {
	/**
	 * The text of the optional update offer, compared with the messages of the dialogs shown.
	 */
	private static final String OFFER = "There's a new version of this application available, would you like to download it?";
	private final AppHost host = new AppHost();
	/**
	 * This file in the server data describes the latest app; update() rewrites it.
	 */
	private final File appProperties = new File(AppHost.SERVER_DATA, "app.properties");

	@Before
	public void setUp() {
		host.firstStart();
	}

	@Test
	public void userMessagePushShowsAlertAlsoWithAppUpdate() throws Exception {
		// Filling the server data's empty user message makes the next reply carry it as a push.
		AppHost.editChannel("userMessage=\"\"", "userMessage=\"Free garlic bread with every pizza today!\"");
		storeList();
		alert("Free garlic bread with every pizza today!");
		// characters of several bytes come whole, wherever the reply is read in pieces
		String longMessage = "Große Pizza für " + "€".repeat(300);
		AppHost.editChannel("userMessage=\"[^\"]*\"", "userMessage=\"" + longMessage + "\"");
		storeList();
		alert(longMessage);
		// The short message is restored so the alert shown with the update can be recognized.
		AppHost.editChannel("userMessage=\"[^\"]*\"", "userMessage=\"Free garlic bread with every pizza today!\"");
		// with an app update in the same reply both are shown, the message last
		update(131, 0, "");
		storeList();
		alert("Free garlic bread with every pizza today!");
		// The offer is searched for among all the dialogs shown, because the message alert is the
		// top one.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog && d.isShowing() && OFFER.equals(AppHost.message(d))));
	}

	@Test
	public void channelUpdatePushDownloadsChannelAgain() throws Exception {
		// Raising the channel version in the server data makes the store list's reply push a
		// channel update; the changed name shows that the new info arrived.
		AppHost.editChannel("<channelVersion>3</channelVersion>", "<channelVersion>4</channelVersion>");
		AppHost.editChannel("<channelName>Bella Forno Pizzeria</channelName>", "<channelName>Bella Forno Trattoria</channelName>");
		// logo.bin changed on the server, background.bin did not: only the changed file is fetched again
		File logo = new File(AppHost.SERVER_DATA, "acquo124/logo.bin");
		// Moving the logo's time 3,600,000 ms (one hour) later marks it as changed. Both local
		// copies are deleted, so a copy that reappears must have been fetched.
		assertTrue(logo.setLastModified(logo.lastModified() + 3600000));
		String folder = app().getUserPreferences().getChannelStorageFolder() + "acquo124/";
		assertTrue(new File(folder, "logo.bin").delete() && new File(folder, "background.bin").delete());
		storeList();
		// The app asks for the new channel info with its old version 3, then holds version 4.
		host.waitFor("channel version 4", () -> "4".equals(app().getSelectedChannel().getChannelVersion()));
		host.waitFor("logo downloaded", () -> new File(folder, "logo.bin").length() == logo.length());
		assertTrue(AppHost.server().getLastRequest("getMediaChannelInfo").contains("<ChannelVersion>3</ChannelVersion>"));
		assertEquals("Bella Forno Trattoria", app().getSelectedChannel().getChannelName());
		assertEquals("Bella Forno Trattoria", DBManager.getInstance().getChannel("acquo124").getChannelName());
		// The unchanged background is not fetched, so its deleted copy stays missing.
		assertFalse(new File(folder, "background.bin").exists());
	}

	@Test
	public void optionalUpdateOfferedOnceARunMandatoryOneAlways() throws Exception {
		update(131, 0, "Faster ordering.");
		storeList();
		alert(OFFER);
		((AlertDialog) AppHost.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.waitFor("offer closed", () -> AppHost.dialog() == null);
		// A declined optional offer is not shown again while the app keeps running.
		storeList();
		assertNull(AppHost.dialog());
		// mandatory, no release notes: OK opens the download at once
		update(131, 131, "");
		// A mandatory update, whose minimum equals the latest, is shown when the store list starts
		// again, despite the earlier decline.
		host.start(LocationsListActivity.class, null);
		alert("There's a new version of this application available with critical updates, click OK to download and update to the new version.");
		((AlertDialog) AppHost.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// With no release notes, OK opens the download intent at once.
		host.waitFor("download opened", () -> host.external.size() == 1);
		assertDownload();
	}

	@Test
	public void acceptedUpdateShowsReleaseNotesThenOpensDownload() throws Exception {
		update(131, 0, "Faster ordering.");
		storeList();
		alert(OFFER);
		((AlertDialog) AppHost.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Accepting an offer that has release notes shows the notes first; the download opens only
		// after their OK.
		alert("Faster ordering.");
		assertTrue(host.external.isEmpty());
		((AlertDialog) AppHost.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.waitFor("download opened", () -> host.external.size() == 1);
		assertDownload();
		// After the download opens, the main menu is on top.
		assertTrue(host.top() instanceof MainMenuActivity);
	}

	@Test
	public void timeoutShowsNetworkBusy() throws Exception {
		LocationsListActivity screen = storeList();
		ComManager com = ComManager.getInstance();
		// TIMEOUT is a private field of ComManager; its old value is kept so it can be restored.
		int timeout = ReflectionHelpers.getField(com, "TIMEOUT");
		// a server that takes the request and never answers
		try (ServerSocket silent = new ServerSocket(0)) {
			// The accept below waits at most 20 seconds for the app's connection.
			silent.setSoTimeout(20000);
			// A short timeout makes the unanswered request fail quickly. It is set back in finally
			// so later tests keep the old value.
			ReflectionHelpers.setField(com, "TIMEOUT", 300);
			screen.showWaitScreen();
			com.doAsyncPostURL("http://localhost:" + silent.getLocalPort() + "/AppServer/HandHeldMessageDispatcher", "<x/>", screen, 7, null, true, false);
			// Holding the accepted socket open keeps the connection alive with no reply until the
			// alert appears.
			try (Socket held = silent.accept()) {
				alert("Carrier's network busy. Please try again.");
			}
		} finally {
			ReflectionHelpers.setField(com, "TIMEOUT", timeout);
		}
	}

	@Test
	public void requestErrorsShowTheirMessage() throws Exception {
		LocationsListActivity screen = storeList();
		int port;
		// Binding port 0 picks a free port; closing the socket leaves nothing listening there, so
		// the post is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// nothing listens on the port
		screen.showWaitScreen();
		ComManager.getInstance().doAsyncPostURL("http://localhost:" + port + "/AppServer/HandHeldMessageDispatcher", "<x/>", screen, 7, null, true, false);
		alert("Connection refused");
		// bad credentials: the server's ERROR reply text
		AppHost.editChannel("<channelPassword>wood-fired-124</channelPassword>", "<channelPassword>changed</channelPassword>");
		host.start(LocationsListActivity.class, null);
		alert("Invalid user name or password");
	}

	private static AppObject app() {
		// The shared data is a private static field of BaseActivity, read by reflection.
		return ReflectionHelpers.getStaticField(BaseActivity.class, "appSharedData");
	}

	/** Opens the store list (a formSearch) and waits for its four rows. */
	private LocationsListActivity storeList() {
		LocationsListActivity a = host.start(LocationsListActivity.class, null);
		// The store list is ready once it holds its four rows.
		host.waitFor("store list", () -> ((LinearLayout) a.findViewById(R.id.locations_list_location_list)).getChildCount() == 4);
		return a;
	}

	private void alert(String message) {
		// Only an AlertDialog with exactly this message ends the wait; any other dialog keeps it
		// going.
		host.waitFor(message, () -> AppHost.dialog() instanceof AlertDialog
				&& message.equals(AppHost.alertMessage()));
	}

	private void update(int latest, int min, String notes) throws Exception {
		// In these tests a minimum of 0 makes the update optional and a minimum equal to the
		// latest makes it mandatory. The {POGOSERVER} host in the URL comes back as the test
		// server's address.
		Files.writeString(appProperties.toPath(), "latestAppId=" + latest + "\nminAppId=" + min + "\ndescription=" + notes
				+ "\ndownloadUrl=http://{POGOSERVER}/download/mobidines.apk\n");
	}

	private void assertDownload() {
		// Only the first recorded intent is checked; it must view the download URL on the server's
		// address.
		Intent view = host.external.get(0);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://" + AppHost.server().getServerAddress() + "/download/mobidines.apk", view.getDataString());
	}

}
