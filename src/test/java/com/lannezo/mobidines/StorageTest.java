/*
 * Checks that DBManager reads back what the app stored during a real first start, and that its
 * writes, listings, deletions and disk-space checks work. setUp runs the first start, then takes
 * DBManager's singleton and BaseActivity's static appSharedData, the in-memory state the app
 * filled. appSharedData is read only after firstStart, so it holds that state. Each test compares
 * a database read either with that state or with what it just saved, through dump, which turns a
 * whole object graph into text.
 */
package com.lannezo.mobidines;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Environment;
import android.widget.LinearLayout;

import com.lannezo.mobidines.components.db.DBManager;
import com.lannezo.mobidines.components.vo.MenuItemVo;
import com.lannezo.mobidines.components.vo.StoreLocationVo;
import com.lannezo.mobidines.components.vo.base.MediaChannelVo;
import com.lannezo.mobidines.components.vo.base.PaymentMethod;
import com.lannezo.mobidines.components.vo.base.UserPreferencesVo;
import com.lannezo.mobidines.kudu.R;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/** DBManager's storage calls and what it stores reading back (after a real first start). */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
	/**
	 * JUnit makes a new instance for every test, so each test gets its own host.
	 */
	private final AppHost host = new AppHost();
	private DBManager db;
	private AppObject app;

	@Before
	public void setUp() {
		host.firstStart();
		db = DBManager.getInstance();
		// Reads the private static field by name through reflection, so renaming appSharedData
		// breaks every test here in setUp.
		app = ReflectionHelpers.getStaticField(BaseActivity.class, "appSharedData");
	}

	@Test
	public void storedChannelReadsBackAsDownloaded() {
		MediaChannelVo channel = db.getChannel("acquo124");
		assertEquals(9, channel.getMediaFiles().size());
		assertEquals(dump(app.getSelectedChannel()), dump(channel));
		// getCategories returns the categories and also fills this map with the menu items, keyed
		// by Integer: 7 of them here.
		TreeMap<Integer, MenuItemVo> items = new TreeMap<Integer, MenuItemVo>();
		assertEquals(dump(app.getChannelCategories()), dump(db.getCategories("acquo124", items)));
		assertEquals(dump(app.getMenuItems()), dump(items));
		assertEquals(7, items.size());
		assertEquals(dump(app.getMenuCustomization()), dump(db.getMenuCustomization("acquo124")));
		assertEquals(3, db.getMenuCustomization("acquo124").getCustomizationSizeGroup().size());
		assertEquals(dump(app.getPaymentMethods()), dump(db.getChannelPaymentOptions("acquo124")));
		// get(1) is the second payment method, the one with five payment-info fields.
		assertEquals(5, db.getChannelPaymentOptions("acquo124").get(1).getPaymentInfoFields().size());
		// Shows that saved edits read back, not only the first-start state: a flag and two strings
		// go through one saveChannel.
		channel.setIgnoreChannelUpdates(true);
		// XML's special characters read back as they were
		channel.setChannelPassword("wood<&>fired");
		channel.setAboutUsURL("http://example.com/about?channel=acquo124&lang=en");
		db.saveChannel(channel);
		assertTrue(db.getChannel("acquo124").isIgnoreChannelUpdates());
		assertEquals(dump(channel), dump(db.getChannel("acquo124")));
		// Payment methods are saved apart from the channel, and the save reports success as a
		// boolean. One edit is on a method and one on a nested info field, so both levels must
		// read back.
		ArrayList<PaymentMethod> methods = db.getChannelPaymentOptions("acquo124");
		methods.get(0).setDescription("Pay <at> the store & save");
		methods.get(1).getPaymentInfoFields().get(0).setLabel("Card # & <digits>");
		assertTrue(db.saveChannelPaymentOptions("acquo124", methods));
		assertEquals(dump(methods), dump(db.getChannelPaymentOptions("acquo124")));
		// the image cache holds the images of one channel
		BaseActivity screen = host.start(LocationsListActivity.class, null);
		// assertNotSame compares references: logo.png of another channel must not return the
		// bitmap object cached for acquo124.
		assertNotSame(screen.getBitmapFromChannel("acquo124", "logo.png"), screen.getBitmapFromChannel("demo", "logo.png"));
	}

	@Test
	public void preferencesAndFavoriteLocationReadBack() {
		UserPreferencesVo prefs = db.getUserPreferences();
		assertEquals(dump(app.getUserPreferences()), dump(prefs));
		assertTrue(prefs.isAcceptedTerms() && prefs.isActivated());
		// Every string gets quotes, apostrophes, angle brackets or ampersands, and the other
		// fields get new values, so one save and one dump comparison cover them all.
		prefs.setName("Anna <\"O'Neil\"> & Co");
		prefs.setPhoneNumber("+1 (217) 555-0199");
		prefs.setEmailAddress("anna&co@example.com");
		prefs.setDeliveryAddress("12 Elm St. <back door>");
		prefs.setLastRecordID(42);
		prefs.setSerialNum("SN-7");
		prefs.setSavedZipCode("62701");
		prefs.setUseGpsForSearch(true);
		db.saveUserPreferences(prefs);
		assertEquals(dump(prefs), dump(db.getUserPreferences()));

		LocationsListActivity list = host.start(LocationsListActivity.class, null);
		LinearLayout rows = (LinearLayout) list.findViewById(R.id.locations_list_location_list);
		host.waitFor("store list", () -> rows.getChildCount() == 4);
		// Each row carries its StoreLocationVo as its view tag; row 2 is the third store, which
		// has two delivery payment methods.
		StoreLocationVo lakeview = (StoreLocationVo) rows.getChildAt(2).getTag();
		assertEquals(2, lakeview.getDeliveryPaymentMethods().size());
		Context ctx = RuntimeEnvironment.getApplication();
		// Unlike the other DBManager calls, the favorite is saved and read through a Context.
		db.saveFavoriteLocation(lakeview, ctx);
		assertEquals(dump(lakeview), dump(db.getFavoriteLocation(ctx)));
	}

	@Test
	public void listsAndDeletesChannelsAndPreferences() {
		// The code is saved as DEMO but lists as demo, and a folder named demo is expected later,
		// so channels are stored under the lower-cased code.
		MediaChannelVo demo = new MediaChannelVo();
		demo.setChannelCode("DEMO");
		demo.setChannelName("Demo");
		db.saveChannel(demo);
		assertEquals(new HashSet<String>(Arrays.asList("acquo124", "demo")), codes(db.getAllInstalledChannels()));
		// Channels are subfolders named by code under this folder, which is where the checks below
		// look on disk.
		String folder = app.getUserPreferences().getChannelStorageFolder();
		// A true result means both the folder and the record are gone: getChannel gives null, and
		// the other channel is still listed.
		assertTrue(db.deleteChannel("acquo124"));
		assertFalse(new File(folder, "acquo124").exists());
		assertNull(db.getChannel("acquo124"));
		assertEquals(new HashSet<String>(Arrays.asList("demo")), codes(db.getAllInstalledChannels()));
		// an empty code names the storage folder itself: refused
		assertFalse(db.deleteChannel(""));
		// The refused call left the other channel's folder in place.
		assertTrue(new File(folder, "demo").isDirectory());
		db.deleteAllChannels();
		assertTrue(db.getAllInstalledChannels().isEmpty());
		assertFalse(new File(folder, "demo").exists());
		// Once deleted, the preferences read back as null, not as an empty object.
		db.deleteUserPreferences();
		assertNull(db.getUserPreferences());
	}

	@Test
	public void freeSpaceAndPreferredFolderFollowExternalStorage() {
		// external storage removed: the data folder counts
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 10, 10);
		// registerStats takes path, total, free and available blocks. Of 1000 blocks, 10 available
		// is below DBManager's minimum and 100 is above it, so the threshold lies in between.
		assertFalse(db.hasMininumDiskSpace());
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 100, 100);
		assertTrue(db.hasMininumDiskSpace());
		assertEquals(DBManager.pogoDinesFolder, db.getPrefferedChannelStorageFolder());
		assertEquals(DBManager.pogoDinesFolder, app.getUserPreferences().getChannelStorageFolder());
		// external storage mounted: it counts instead
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Only the external stats change here. The data folder still has 100 available blocks, so
		// the false result shows the external figures are the ones read.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 10, 10);
		assertFalse(db.hasMininumDiskSpace());
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 100, 100);
		assertTrue(db.hasMininumDiskSpace());
		assertEquals(Environment.getExternalStorageDirectory() + "/mobidines/", db.getPrefferedChannelStorageFolder());
	}

	/**
	 * A set, so order and duplicates don't count; an element that is not a MediaChannelVo makes
	 * the cast throw ClassCastException.
	 */
	private static HashSet<String> codes(Vector<?> channels) {
		HashSet<String> codes = new HashSet<String>();
		for (Object c : channels)
			codes.add(((MediaChannelVo) c).getChannelCode());
		return codes;
	}

	/** Every field, nested, as text (maps in key order): equal dumps mean equal values. */
	private static String dump(Object o) {
		// Leaves print through String.valueOf: null prints as the text null, and the Integer 42
		// and the String "42" dump alike.
		if (o == null || o instanceof String || o instanceof Number || o instanceof Boolean)
			return String.valueOf(o);
		StringBuilder sb = new StringBuilder();
		if (o instanceof Map) {
			// The TreeMap copy sorts by key, so insertion order doesn't count: {2=a, 1=b} dumps as
			// {1=b;2=a;}. Keys must be mutually comparable and non-null, or the copy throws.
			for (Map.Entry<?, ?> e : new TreeMap<Object, Object>((Map<?, ?>) o).entrySet())
				sb.append(e.getKey()).append('=').append(dump(e.getValue())).append(';');
			return "{" + sb + "}";
		}
		// An object array goes through the collection branch, so it dumps the same as a list of
		// the same elements, and in the same order.
		if (o instanceof Object[])
			o = Arrays.asList((Object[]) o);
		if (o instanceof Collection) {
			for (Object e : (Collection<?>) o)
				sb.append(dump(e)).append(';');
			return "[" + sb + "]";
		}
		// Walks from the runtime class up to Object, but not Object itself, taking the declared
		// instance fields; subclass fields come first. The prefix is the runtime simple name, so
		// objects of different classes never dump alike.
		for (Class<?> c = o.getClass(); c != Object.class; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if (!Modifier.isStatic(f.getModifiers())) {
					// Private fields need setAccessible before get; the checked exception is
					// wrapped so dump declares none.
					f.setAccessible(true);
					try {
						sb.append(f.getName()).append('=').append(dump(f.get(o))).append(',');
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
		return o.getClass().getSimpleName() + "(" + sb + ")";
	}
}
