/*
 * Runs Robolectric activities as a small activity stack. start pauses the current top, builds the
 * new activity through setup, stops the one below and records who asked for a result. pump then
 * repeatedly idles the main looper, turns intents started by the top activity into new activities
 * or entries of external, and tears down finishing activities while delivering their results. The
 * static side owns the one AppServer for the JVM and its data folder; reset recopies that data and
 * clears BaseActivity's static fields, so each test begins as a fresh install. waitFor, dialog and
 * screen let tests poll for a state and report what was shown when it never came.
 */
package com.lannezo.mobidines;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannezo.mobidines.components.db.DBManager;
import com.lannezo.mobidines.components.net.ComManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import appserver.AppServer;

/**
 * Does the host's part for the tests and the launcher: starts the stand-in server, starts the
 * activities the app asks for as Android would, hands results back and pumps the main looper.
 */
public class AppHost {
	/**
	 * Used both to find the launch intent and to build the path of the app's data folder that
	 * reset deletes.
	 */
	public static final String PACKAGE = "com.lannezo.mobidines.kudu";
	/**
	 * Null until the first server() call, then kept for the rest of the JVM, so every test talks
	 * to the same ports.
	 */
	private static AppServer server;

	/**
	 * Activities in start order; the last one is the top that pump drains and screen describes.
	 * pump removes finished ones.
	 */
	public final List<Activity> stack = new ArrayList<Activity>();
	/**
	 * Intents without a component, which name no activity class. They are collected here instead
	 * of started, so tests can check them.
	 */
	public final List<Intent> external = new ArrayList<Intent>();
	/**
	 * The controller for each live activity, used to move it through pause, stop, restart and
	 * destroy. An entry exists from start until pump tears the activity down.
	 */
	private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
	/**
	 * For an activity started for a result, this holds the requesting activity and the request
	 * code, read back when it finishes to call onActivityResult.
	 */
	private final Map<Activity, Object[]> requesters = new HashMap<>();

	/** The server's data: a copy of stubs/server/data, made anew by reset(); tests may edit it. */
	public static final File SERVER_DATA = new File(System.getProperty("java.io.tmpdir"), "server-data");

	/** The stand-in server, started once for the JVM on free ports. */
	public static AppServer server() {
		try {
			if (server == null) {
				// The data is copied before the server starts, so it finds a full folder from its
				// first request on.
				copyData();
				server = AppServer.start(SERVER_DATA, 0, 0);
			}
		} catch (Exception e) {
			// Checked failures from copying or starting are rethrown unchecked, so server() can be
			// called where no throws clause is allowed, such as in lambdas.
			throw new RuntimeException(e);
		}
		return server;
	}

	private static void copyData() throws java.io.IOException {
		// Files.copy without options fails on an existing target, so the old copy goes first; this
		// also drops edits an earlier test made.
		deleteTree(SERVER_DATA);
		// The source folder can be moved with the stubs.data.dir system property; otherwise the
		// path is relative to the working directory.
		java.nio.file.Path from = new File(System.getProperty("stubs.data.dir", "stubs/server/data")).toPath();
		try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(from)) {
			// Files.walk gives each directory before its contents, and copying a directory creates
			// it empty, so every file finds its folder already made. The root maps onto
			// SERVER_DATA itself, because relativize gives an empty path.
			for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files::iterator)
				java.nio.file.Files.copy(f, SERVER_DATA.toPath().resolve(from.relativize(f).toString()));
		}
	}

	/** A fresh install: no files, no shared app state left from an earlier run in this JVM. */
	public static void reset() {
		// Makes sure the server is running before the data is recopied; on the first call in a JVM
		// the data is copied twice.
		server();
		try {
			copyData();
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		// The app's own folder under the ANDROID_DATA root holds what the app stored; deleting it
		// drops files left by earlier tests.
		deleteTree(new File(System.getenv("ANDROID_DATA") + "/data/" + PACKAGE + "/" + DBManager.pogoDinesMainFolder));
		// Statics outlive a test in the same JVM; clearing them makes the next launch load or
		// download everything again.
		ReflectionHelpers.setStaticField(BaseActivity.class, "appSharedData", null);
		ReflectionHelpers.setStaticField(BaseActivity.class, "ignoreAppUpdates", false);
		// The static fields with these names are cleared as well.
		for (String f : new String[] {"background", "titleBackground", "logo", "logoSmall", "restaurantMarker"})
			ReflectionHelpers.setStaticField(BaseActivity.class, f, null);
		// Requests still running from an earlier test could otherwise call back into that test's
		// activities.
		ComManager.getInstance().stopAllRequests();
	}

	/**
	 * Depth first, so children go before their folder, because File.delete removes only empty
	 * directories. On a missing path listFiles gives null and delete returns false, so nothing
	 * fails.
	 */
	static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				deleteTree(c);
		f.delete();
	}

	/** Starts the app by the manifest's launcher intent. */
	public MainActivity launch() {
		// The package manager reads the launcher activity from the manifest, and the cast below
		// expects it to be MainActivity.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(PACKAGE);
		// Null requester and code -1, so nothing waits for a result from the first screen.
		return (MainActivity) start(intent, null, -1);
	}

	/** A fresh install run through its first start (terms accepted, channel downloaded): the main menu. */
	public MainMenuActivity firstStart() {
		reset();
		launch();
		// Each wait pumps, which starts the activities the app asks for; the accept click is what
		// leads on to the channel download that ends at the main menu.
		waitFor("terms", () -> top() instanceof TermsConditionsActivity);
		top().findViewById(com.lannezo.mobidines.kudu.R.id.TermsCond_Accept_Buttom).performClick();
		waitFor("main menu", () -> top() instanceof MainMenuActivity);
		return (MainMenuActivity) top();
	}

	public <T extends Activity> T start(Class<T> cls, Intent intent) {
		if (intent == null)
			intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		return cls.cast(start(intent, null, -1));
	}

	private Activity start(Intent intent, Activity requester, int requestCode) {
		Class<? extends Activity> cls;
		try {
			// Needs an explicit intent; pump sends intents without a component to external before
			// they get here.
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		// the screen below is paused and stopped, as Android does when another one covers it
		Activity below = top();
		if (below != null)
			controllers.get(below).pause();
		// setup() takes the new activity through create, start and resume. The new top is
		// therefore resumed between the old top's pause and stop, the same order as on a device.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		if (below != null)
			controllers.get(below).stop();
		Activity activity = controller.get();
		controllers.put(activity, controller);
		// A negative code means no result was asked for, as with launch() and start(Class,
		// Intent).
		if (requester != null && requestCode >= 0)
			requesters.put(activity, new Object[] {requester, requestCode});
		stack.add(activity);
		return activity;
	}

	public ActivityController<? extends Activity> controller(Activity activity) {
		return controllers.get(activity);
	}

	public Activity top() {
		// Null when nothing has started or everything has finished; pump and screen check for
		// that.
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	/** Runs what the main looper holds, then ends finished activities and starts requested ones. */
	public void pump() {
		// Loops until a pass changes nothing, because queued work can start or finish activities,
		// and starting or finishing them can queue more work.
		boolean changed = true;
		while (changed) {
			// Runs every task now due on the main looper, including callbacks that background
			// threads posted.
			shadowOf(Looper.getMainLooper()).idle();
			changed = false;
			Activity from = top();
			ShadowActivity.IntentForResult next;
			// Only the top activity is drained. getNextStartedActivityForResult removes each
			// intent it returns, so each intent is handled once, and every intent counts as coming
			// from this same activity even after a new one is started above it.
			while (from != null && (next = shadowOf(from).getNextStartedActivityForResult()) != null) {
				changed = true;
				if (next.intent.getComponent() == null)
					external.add(next.intent);
				else
					start(next.intent, from, next.requestCode);
			}
			// Iterates over a copy because activities are removed inside the loop.
			for (Activity a : new ArrayList<Activity>(stack)) {
				if (a.isFinishing()) {
					changed = true;
					boolean wasTop = a == top();
					stack.remove(a);
					// The finished activity is paused first; then its result goes to the requester
					// and the screen below resumes, and only then is it stopped and destroyed.
					// Example: A starts B with request code 7, and B sets a result and finishes;
					// the next pump pauses B, calls A's onActivityResult with 7 and B's result,
					// restarts and resumes A, then stops and destroys B.
					ActivityController<? extends Activity> controller = controllers.remove(a).pause();
					Object[] req = requesters.remove(a);
					if (req != null)
						shadowOf((Activity) req[0]).callOnActivityResult((Integer) req[1], shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
					// the screen that shows again is restarted and resumed
					if (wasTop && top() != null && !top().isFinishing())
						controllers.get(top()).restart().resume();
					controller.stop().destroy();
				}
			}
		}
	}

	/** Pumps until the condition holds; fails after the deadline. */
	public void waitFor(String what, BooleanSupplier condition) {
		// Network replies come on other threads in real time, so pumping alone cannot wait for
		// them; the 20-second limit and the short real sleeps give them that time.
		long deadline = System.currentTimeMillis() + 20000;
		pump();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("timed out waiting for " + what + "; screen: " + screen());
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			pump();
		}
	}

	/** The dialog on top, if one is showing. */
	public static Dialog dialog() {
		// Only the latest dialog is checked; an older dialog that is still showing is not returned
		// once a newer one has been dismissed.
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The message of an alert (not a progress dialog), or null. */
	public static String message(Dialog d) {
		// ProgressDialog extends AlertDialog, so it has to be excluded by name; any other Dialog
		// yields null.
		CharSequence m = d instanceof AlertDialog && !(d instanceof ProgressDialog) ? shadowOf((AlertDialog) d).getMessage() : null;
		return m == null ? null : m.toString();
	}

	/** The message of the alert showing, or null. */
	public static String alertMessage() {
		// Null when no dialog is showing or the one showing is not an alert.
		return message(dialog());
	}

	/** Keeps the connections that the server socket takes, unanswered, in held. */
	public static void hold(java.net.ServerSocket server, List<java.net.Socket> held) {
		// Connections are accepted and stored but never read or written, so each client blocks
		// waiting for a reply until the test answers or closes it.
		Thread accepter = new Thread(() -> {
			try {
				// Ends when accept throws, which happens once the server socket is closed;
				// swallowing the exception is the normal way out.
				while (true)
					held.add(server.accept());
			} catch (java.io.IOException e) {
			}
		});
		// Daemon, so a thread left blocked in accept never keeps the JVM alive.
		accepter.setDaemon(true);
		accepter.start();
	}

	/** Edits the server's channel.xml by regex pairs (from, to); each must match. */
	public static void editChannel(String... edits) throws java.io.IOException {
		// Only the acquo124 channel file in the copied data is edited; the change lasts until the
		// next reset recopies the data.
		java.nio.file.Path f = new File(SERVER_DATA, "acquo124/channel.xml").toPath();
		String xml = java.nio.file.Files.readString(f);
		for (int i = 0; i < edits.length; i += 2) {
			// Each pattern is a regex applied to the result of the previous edit, and only its
			// first match is replaced.
			String edited = xml.replaceFirst(edits[i], edits[i + 1]);
			// A pattern that matches nothing leaves the text unchanged and fails here, with the
			// pattern as the message; an odd number of arguments ends in an index error.
			org.junit.Assert.assertNotEquals(edits[i], xml, edited);
			xml = edited;
		}
		java.nio.file.Files.writeString(f, xml);
	}

	/** The top activity, its texts and its dialog, as the user sees them. */
	public String screen() {
		// Output looks like "[MainMenuActivity] | Home | Locations", followed by "\n  dialog:" and
		// the dialog's texts when a dialog is showing.
		StringBuilder sb = new StringBuilder();
		Activity a = top();
		if (a != null) {
			sb.append("[").append(a.getClass().getSimpleName()).append("]");
			texts(a.getWindow().getDecorView(), sb);
		}
		Dialog d = dialog();
		if (d != null) {
			sb.append("\n  dialog:");
			texts(d.getWindow().getDecorView(), sb);
		}
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		// A view that is not VISIBLE hides its whole subtree, so its children are not walked.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Empty texts are skipped, so widgets without a label add no separators.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(" | ").append(((TextView) v).getText());
		// Depth first in child order, so texts appear in the order of the view hierarchy.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
	}
}
