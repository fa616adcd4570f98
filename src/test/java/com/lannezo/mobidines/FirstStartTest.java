package com.lannezo.mobidines;

import static org.junit.Assert.*;

import android.widget.Button;

import com.lannezo.mobidines.components.db.DBManager;
import com.lannezo.mobidines.kudu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
	private final AppHost host = new AppHost();

	@Before
	public void setUp() {
		AppHost.reset();
	}

	@Test
	public void firstStartDownloadsChannelAndOpensMainMenu() {
		host.launch();
		host.waitFor("terms", () -> host.top() instanceof TermsConditionsActivity);
		((Button) host.top().findViewById(R.id.TermsCond_Accept_Buttom)).performClick();
		host.waitFor("main menu", () -> host.top() instanceof MainMenuActivity);
		assertEquals("acquo124", DBManager.getInstance().getUserPreferences().getSelectedChannel());
	}
}
