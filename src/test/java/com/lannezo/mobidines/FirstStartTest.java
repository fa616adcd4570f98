/*
 * Tests the app's first start from MainActivity against AppServer's data. It covers the terms
 * screen, the channel download that ends at the main menu, and the alerts that close the app when
 * a download, the server data or the storage folder fails. getLastRequest results are compared by
 * reference: the same String means the server got no new request of that type. After each failure
 * the same FAILED alert comes before the activity stack empties.
 */
package com.lannezo.mobidines;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.widget.Button;

import com.lannezo.mobidines.components.db.DBManager;
import com.lannezo.mobidines.components.net.ComManager;
import com.lannezo.mobidines.components.ui.dialogs.AddChannelDialog;
import com.lannezo.mobidines.components.xml.PogoMessageParser;
import com.lannezo.mobidines.kudu.R;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
	/**
	 * The last alert after any download failure; OK on it closes the app.
	 */
	private static final String FAILED = "Error while downloading settings, click OK to exit MobiCinemas and try again.";
	private final AppHost host = new AppHost();

	@Before
	public void setUp() {
		AppHost.reset();
	}

	@Test
	public void firstStartDownloadsChannelAndOpensMainMenu() throws Exception {
		// Taken before launch, so assertNotSame below shows that a new activation request was
		// sent.
		String activation = AppHost.server().getLastRequest("activateUser");
		host.launch();
		host.waitFor("terms", () -> host.top() instanceof TermsConditionsActivity);
		((Button) host.top().findViewById(R.id.TermsCond_Accept_Buttom)).performClick();
		host.waitFor("main menu", () -> host.top() instanceof MainMenuActivity);
		assertEquals("acquo124", DBManager.getInstance().getUserPreferences().getSelectedChannel());
		assertNotSame(activation, AppHost.server().getLastRequest("activateUser"));
		// The first start activates with this default account name.
		assertTrue(AppHost.server().getLastRequest("activateUser").contains("<Name>default_droid_account</Name>"));
		// the channel's files are stored as the server has them
		File stored = new File(DBManager.getInstance().getUserPreferences().getChannelStorageFolder(), "acquo124");
		// Only .bin files are compared, each against the file of the same name in the stored
		// channel folder.
		for (File f : new File(AppHost.SERVER_DATA, "acquo124").listFiles((d, n) -> n.endsWith(".bin")))
			assertArrayEquals(f.getName(), Files.readAllBytes(f.toPath()), Files.readAllBytes(new File(stored, f.getName()).toPath()));
	}

	@Test
	public void exitOnTermsClosesTheApp() {
		String activation = AppHost.server().getLastRequest("activateUser");
		host.launch();
		host.waitFor("terms", () -> host.top() instanceof TermsConditionsActivity);
		((Button) host.top().findViewById(R.id.TermsCond_Exit_Buttom)).performClick();
		host.waitFor("app closed", () -> host.stack.isEmpty());
		// Exiting before accepting the terms leaves no user preferences stored.
		assertNull(DBManager.getInstance().getUserPreferences());
		// The same reference means no activateUser request was made.
		assertSame(activation, AppHost.server().getLastRequest("activateUser"));
	}

	@Test
	public void downloadErrorsShowAlertsThenCloseTheApp() throws Exception {
		// the server no longer knows channel acquo124
		File channel = new File(AppHost.SERVER_DATA, "acquo124"), other = new File(AppHost.SERVER_DATA, "other");
		// With its folder renamed, the server answers that it does not know the channel.
		assertTrue(channel.renameTo(other));
		host.launch();
		host.waitFor("terms", () -> host.top() instanceof TermsConditionsActivity);
		((Button) host.top().findViewById(R.id.TermsCond_Accept_Buttom)).performClick();
		// The server's error as the app reports it comes first, then FAILED.
		confirm("Error: Unknown channel: acquo124. Download fail.");
		confirm(FAILED);
		host.waitFor("app closed", () -> host.stack.isEmpty());
		// A failed download stores no channel.
		assertNull(DBManager.getInstance().getChannel("acquo124"));
		// known again, but one of its files cannot be served (a folder named like a file)
		assertTrue(other.renameTo(channel) && new File(channel, "broken.bin").mkdir());
		// No terms step here or in the next launch: the acceptance from the first launch is kept,
		// and the app goes straight to the download.
		host.launch();
		confirm("Error: Server returned an invalid HTTP response: 404");
		confirm(FAILED);
		host.waitFor("app closed", () -> host.stack.isEmpty());
		// After this failure the stored preferences have an empty selected channel.
		assertEquals("", DBManager.getInstance().getUserPreferences().getSelectedChannel());
		// a reply that cannot be read
		assertTrue(new File(channel, "broken.bin").delete());
		// A non-numeric locationCount makes the channel reply impossible to parse.
		AppHost.editChannel("<locationCount>4</locationCount>", "<locationCount>four</locationCount>");
		host.launch();
		confirm("Critical error while parsing server data, download fail.");
		confirm(FAILED);
		host.waitFor("app closed", () -> host.stack.isEmpty());
	}

	@Test
	public void cancelledDownloadClosesTheAppAndStoresNothing() throws Exception {
		ComManager com = ComManager.getInstance();
		// The real URL is kept, to fetch a real reply later and to restore ComManager in finally.
		String url = com.serverURL;
		List<Socket> held = new Vector<Socket>();
		// a server that takes the requests and answers only after the user cancels
		try (ServerSocket slow = new ServerSocket(0)) {
			AppHost.hold(slow, held);
			// Set by reflection, so the app's requests go to the held connections instead of
			// AppServer.
			ReflectionHelpers.setField(com, "serverURL", "http://localhost:" + slow.getLocalPort() + "/AppServer/HandHeldMessageDispatcher");
			MainActivity main = host.launch();
			host.waitFor("terms", () -> host.top() instanceof TermsConditionsActivity);
			((Button) host.top().findViewById(R.id.TermsCond_Accept_Buttom)).performClick();
			// Two held connections and the add-channel dialog showing mark the point where the app
			// waits on the server.
			host.waitFor("download asked", () -> AppHost.dialog() instanceof AddChannelDialog && held.size() == 2);
			// Cancelling the dialog, as a user would, must close the app.
			AppHost.dialog().cancel();
			host.waitFor("app closed", () -> host.stack.isEmpty());
			// MainActivity's private animation thread; waiting for it to end shows that nothing
			// still runs for the loading screen.
			Thread loading = ReflectionHelpers.getField(main, "animation");
			host.waitFor("loading stopped", () -> !loading.isAlive());
			// the channel's info comes now
			AppObject app = new AppObject();
			PogoMessageParser p = new PogoMessageParser();
			// A real getMediaChannelInfo reply from AppServer, to be written to the held
			// connections as a late answer.
			byte[] info = com.doPostURL(url, "<tns:PogoMessage xmlns:tns=\"http://www.lannezo.com/PogoComMessageSchema\" >"
					+ p.buildHeaderMessage("getMediaChannelInfo", app.getUserName(), app.getPassword(), "acquo124", "") + "<MessageBody>"
					+ p.buildDeviceInfoMessage(com.getDeviceModel(), "", "acquo124") + "</MessageBody></tns:PogoMessage>", false).getBytes("UTF-8");
			for (Socket s : held) {
				OutputStream out = s.getOutputStream();
				// A minimal HTTP/1.0 response: status line, content type, length and a blank line,
				// then the body; closing the stream ends it.
				out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/xml\r\nContent-Length: " + info.length + "\r\n\r\n").getBytes());
				out.write(info);
				out.close();
			}
			// Gives late handling of these replies time to run before the check that nothing was
			// stored.
			Thread.sleep(1500);
			assertNull(DBManager.getInstance().getChannel("acquo124"));
		} finally {
			// Restored even when the test fails, because ComManager is a singleton that later
			// tests share.
			ReflectionHelpers.setField(com, "serverURL", url);
			for (Socket s : held)
				s.close();
		}
	}

	@Test
	public void storageFolderThatCannotBeMadeShowsAlertThenClosesTheApp() {
		// the installer's app folder is missing, so the app cannot make its own folder in it
		File app = new File(System.getenv("ANDROID_DATA") + "/data/" + AppHost.PACKAGE), away = new File(app.getPath() + ".away");
		// Renamed instead of deleted, so finally can put it back for later tests.
		assertTrue(app.renameTo(away));
		try {
			host.launch();
			// The message names the path the app tried: the missing app folder with mobidines
			// appended.
			confirm("Error: Can't create storage folder, please check permission on folder:" + app + "/mobidines/");
			host.waitFor("app closed", () -> host.stack.isEmpty());
		} finally {
			assertTrue(away.renameTo(app));
		}
	}

	@Test
	public void laterStartReadsStoredChannelAndOpensMainMenuWithoutDownload() {
		host.firstStart();
		String download = AppHost.server().getLastRequest("getMediaChannelInfo");
		String activation = AppHost.server().getLastRequest("activateUser");
		// Finishing the main menu and pumping tears it down and leaves an empty stack.
		host.top().finish();
		host.pump();
		// a new process: shared state gone, stored files kept
		ReflectionHelpers.setStaticField(BaseActivity.class, "appSharedData", null);
		host.launch();
		host.waitFor("main menu", () -> host.top() instanceof MainMenuActivity);
		// The same references mean neither a channel download nor an activation on this later
		// start.
		assertSame(download, AppHost.server().getLastRequest("getMediaChannelInfo"));
		assertSame(activation, AppHost.server().getLastRequest("activateUser"));
		// The shared data is rebuilt only from what the first start stored, so the counts below
		// are those of the acquo124 channel data.
		AppObject app = ReflectionHelpers.getStaticField(BaseActivity.class, "appSharedData");
		assertEquals("Bella Forno Pizzeria", app.getSelectedChannel().getChannelName());
		assertEquals("bellaforno", app.getSelectedChannel().getChannelUserName());
		assertEquals(3, app.getChannelCategories().size());
		assertEquals(7, app.getMenuItems().size());
		assertEquals(3, app.getMenuCustomization().getCustomization().size());
		assertEquals(3, app.getPaymentMethods().size());
		assertTrue(app.getUserPreferences().isActivated());
	}

	/** Waits for the alert with this message and presses its OK button. */
	private void confirm(String message) {
		// Both the dialog type and the exact message must match; any other alert that shows
		// meanwhile is waited past.
		host.waitFor(message, () -> AppHost.dialog() instanceof AlertDialog
				&& message.equals(AppHost.alertMessage()));
		((AlertDialog) AppHost.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}
}
