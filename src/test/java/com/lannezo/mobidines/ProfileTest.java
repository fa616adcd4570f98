/*
 * Checks the Profile tab and its personal info screen on Robolectric through AppHost, and the
 * month and year picker dialog on its own. The first row of the profile list opens personal info.
 * The other rows either hand intents to other apps, which the host records, or log their result.
 * Personal info checks its three fields locally, in order, then sends them to the server in an
 * activateUser request. The trimmed values are stored only when the server accepts; a refusal
 * keeps the screen and the stored default name.
 */
package com.lannezo.mobidines;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannezo.mobidines.components.db.DBManager;
import com.lannezo.mobidines.components.ui.NumberPicker;
import com.lannezo.mobidines.components.ui.dialogs.MonthYearDatePickerDialog;
import com.lannezo.mobidines.components.vo.base.UserPreferencesVo;
import com.lannezo.mobidines.kudu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Profile, personal info and the month/year picker. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	private final AppHost host = new AppHost();

	/** Personal Info, reached from the Profile tab's first row. */
	private ActivationActivity personalInfo() {
		// Every call starts from a fresh install, then clicks the profile's first row; the pump
		// brings personal info on top.
		host.firstStart();
		ProfileActivity profile = host.start(ProfileActivity.class, null);
		((ListView) profile.findViewById(R.id.profile_ativity_list)).performItemClick(null, 0, 0);
		host.pump();
		return (ActivationActivity) host.top();
	}

	private static void fill(Activity a, String name, String phone, String email) {
		((EditText) a.findViewById(R.id.Activation_Activity_NameEdit)).setText(name);
		((EditText) a.findViewById(R.id.Activation_Activity_PhoneEdit)).setText(phone);
		((EditText) a.findViewById(R.id.Activation_Activity_EmailEdit)).setText(email);
		// Continue checks the fields and sends them; callers then pump or wait for the alert or
		// the reply.
		a.findViewById(R.id.Activation_Activity_Continue_Buttom).performClick();
	}

	@Test
	public void profileRowsOpenPersonalInfoFacebookAndEmails() {
		host.firstStart();
		ProfileActivity profile = host.start(ProfileActivity.class, null);
		ListView list = (ListView) profile.findViewById(R.id.profile_ativity_list);
		String[] labels = {"Personal Info", "Share on Facebook", "Share by email", "Contact Support"};
		// Each row's label is checked on a fresh view from the adapter before the row is clicked.
		// Row 0 opens a screen inside the app, which is closed again so the next click acts on the
		// profile.
		for (int i = 0; i < 4; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(labels[i], ((TextView) row.findViewById(R.id.row_text)).getText().toString());
			list.performItemClick(row, i, i);
			host.pump();
			if (i == 0) {
				assertTrue(host.top() instanceof ActivationActivity);
				host.top().finish();
				host.pump();
			}
		}
		// the stand-in Facebook dialog answers at once, without a post
		assertTrue(ShadowLog.getLogsForTag("Facebook-Example").stream().anyMatch(l -> l.msg.equals("No wall post made")));

		// The email share and the support request leave the app as intents, which the host records
		// in the order they were sent.
		assertEquals(2, host.external.size());
		Intent share = host.external.get(0), support = host.external.get(1);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/html", share.getType());
		assertEquals("I'm using MobiDines to be updated of Bella Forno Pizzeria latest news.", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Download Bella Forno Pizzeria application"));
		assertEquals(Intent.ACTION_SEND, support.getAction());
		assertArrayEquals(new String[] {"support@company.example"}, support.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("MobiDines support request - (Bella Forno Pizzeria)", support.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void personalInfoActivatesUserAndSavesTrimmedValues() {
		ActivationActivity info = personalInfo();
		// The spaces around the values go to the server as typed, with the apostrophe XML-escaped,
		// and are trimmed only for storage.
		fill(info, " Ann O'Neil ", " 217 555 0199 ", " ann@example.com ");
		// Activation needs the server's reply, so the test waits for the screen to close.
		host.waitFor("screen closed", () -> !(host.top() instanceof ActivationActivity));
		assertTrue(host.top() instanceof ProfileActivity);
		String request = AppHost.server().getLastRequest("activateUser");
		assertTrue(request, request.contains("<Name> Ann O&apos;Neil </Name><PhoneNumber> 217 555 0199 </PhoneNumber>"));
		UserPreferencesVo saved = DBManager.getInstance().getUserPreferences();
		assertEquals("Ann O'Neil", saved.getName());
		assertEquals("217 555 0199", saved.getPhoneNumber());
		assertEquals("ann@example.com", saved.getEmailAddress());
	}

	@Test
	public void personalInfoReportsFirstEmptyFieldThenServerError() {
		ActivationActivity info = personalInfo();
		// The checks run name, then phone, then email, and each alert names only the first empty
		// field.
		fill(info, "", "", "");
		host.pump();
		assertEquals("Please enter your name, this information will be used when you buy tickets.", AppHost.alertMessage());
		fill(info, "Ann", "", "");
		host.pump();
		assertEquals("Please enter your phone number, this information will be used when you buy tickets.", AppHost.alertMessage());
		fill(info, "Ann", "217 555 0199", "");
		host.pump();
		assertEquals("Please enter your email address, this information will be used when you buy tickets.", AppHost.alertMessage());

		// a blank name passes the screen's check; the server refuses it
		fill(info, "   ", "217 555 0199", "ann@example.com");
		host.waitFor("server error", () -> "Name, phone number and e-mail address are required".equals(AppHost.alertMessage()));
		// The server's refusal keeps personal info on top and leaves the stored name at the
		// default.
		assertSame(info, host.top());
		assertEquals(MainActivity.DEFAULT_USER_NAME, DBManager.getInstance().getUserPreferences().getName());
	}

	@Test
	public void monthYearPickerReportsPickedMonthAndYear() {
		int[] picked = new int[2];
		// The dialog needs a running activity; the listener records the month and year it is
		// given.
		MonthYearDatePickerDialog dialog = new MonthYearDatePickerDialog(Robolectric.buildActivity(Activity.class).setup().get(), (m, y) -> {
			picked[0] = m;
			picked[1] = y;
		}, 3, 2012);
		dialog.show();
		NumberPicker month = (NumberPicker) dialog.findViewById(R.id.month_year_date_picker_dialog_monthpicker);
		NumberPicker year = (NumberPicker) dialog.findViewById(R.id.month_year_date_picker_dialog_yearpicker);
		assertEquals(3, month.getCurrent());
		assertEquals(2012, year.getCurrent());
		// Months run from 1 to 12 and years over a fixed span; the test then sets both upper
		// bounds.
		assertArrayEquals(new int[] {1, 12, 2011, 2050}, new int[] {month.getMinValue(), month.getMaxValue(), year.getMinValue(), year.getMaxValue()});
		month.setValue(12);
		year.setValue(2050);
		// Set hands the chosen month and year to the listener and closes the dialog.
		dialog.findViewById(R.id.month_year_date_picker_dialog_set_button).performClick();
		assertArrayEquals(new int[] {12, 2050}, picked);
		assertFalse(dialog.isShowing());
	}
}
