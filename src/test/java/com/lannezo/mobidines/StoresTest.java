/*
 * Drives the store screens under Robolectric: home, the store list, a store's details, the store
 * map and the map dialog. Each test runs AppHost's first start, starts a screen through the host,
 * clicks views, and calls host.pump before reading host.top(). Store data comes from the server's
 * formSearch reply; a test that needs other data rewrites the channel with regex replacements
 * through AppHost.editChannel before the list loads. Helpers read label text, list rows, the
 * favorite straight from DBManager, and the next activity a screen started.
 */
package com.lannezo.mobidines;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.lannezo.mobidines.components.db.DBManager;
import com.lannezo.mobidines.components.ui.dialogs.LocationDetailsDialog;
import com.lannezo.mobidines.components.ui.maps.LocationMarkerOverlay;
import com.lannezo.mobidines.components.vo.StoreLocationVo;
import com.lannezo.mobidines.kudu.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Home, store list, store details, store map and the store map dialog. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {
	/**
	 * The four stores in list order: rows 0 to 3 are Downtown, Westside, Lakeview and Express.
	 */
	private static final String DOWNTOWN = "Bella Forno Downtown", WESTSIDE = "Bella Forno Westside", LAKEVIEW = "Bella Forno Lakeview",
			EXPRESS = "Bella Forno Express";
	private final AppHost host = new AppHost();

	/**
	 * Casts to TextView, so a missing id or a view of another type fails with an exception, not
	 * with an assertion.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Reads the database on every call, so it shows the latest save; it can return null.
	 */
	private static StoreLocationVo favorite() {
		return DBManager.getInstance().getFavoriteLocation(RuntimeEnvironment.getApplication());
	}

	private static LinearLayout rows(Activity list) {
		return (LinearLayout) list.findViewById(R.id.locations_list_location_list);
	}

	/** The Locations tab after its formSearch answered. */
	private LocationsListActivity storeList() {
		LocationsListActivity list = host.start(LocationsListActivity.class, null);
		// Four rows is the full store count, so the wait ends only after the whole reply is laid
		// out.
		host.waitFor("store rows", () -> rows(list).getChildCount() == 4);
		return list;
	}

	/** Taps a row of the list: the store's details open. */
	private Activity openRow(LocationsListActivity list, int row) {
		rows(list).getChildAt(row).performClick();
		host.pump();
		assertTrue(host.top() instanceof LocationDetailsActivity);
		return host.top();
	}

	/**
	 * False when there is no drawable, or when the drawable is a BitmapDrawable whose bitmap is
	 * null; any other drawable counts as an image.
	 */
	private static boolean hasImage(View row, int id) {
		Drawable d = ((ImageView) row.findViewById(id)).getDrawable();
		return d != null && !(d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() == null);
	}

	private static Class<?> started(Activity a) throws Exception {
		// getNextStartedActivity removes the intent it returns, so calls take started screens in
		// order; with none left it gives null and this throws NullPointerException.
		return Class.forName(shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeWithoutFavoritePromptsAndOpensLocationsTab() {
		host.firstStart();
		HomeActivity home = host.start(HomeActivity.class, null);
		assertEquals("Click here to select a location !", text(home, R.id.home_activity_location_name));
		// With no favorite yet, the home shows a prompt and hides the order and details buttons.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.home_activity_buttons_panel).getVisibility());
		// tabHost is a static of MainMenuActivity; tapping the info view moves it from tab 0 to
		// tab 1, the store list.
		assertEquals(0, MainMenuActivity.tabHost.getCurrentTab());
		home.findViewById(R.id.location_details_activity_info).performClick();
		assertEquals(1, MainMenuActivity.tabHost.getCurrentTab());
	}

	@Test
	public void homeRefreshesFavoriteAndOpensMenuAndDetails() throws Exception {
		host.firstStart();
		// a favorite saved by an earlier run, since changed at the server
		StoreLocationVo old = new StoreLocationVo();
		old.setId("1");
		old.setName("Old name");
		old.setMessage("Old promotion");
		// The home sends only this id, as LocationId in formSearch, and takes the name and message
		// from the reply.
		DBManager.getInstance().saveFavoriteLocation(old, RuntimeEnvironment.getApplication());

		HomeActivity home = host.start(HomeActivity.class, null);
		host.waitFor("favorite refreshed", () -> {
			StoreLocationVo f = favorite(); // null while the reply is being saved
			return f != null && DOWNTOWN.equals(f.getName());
		});
		String request = AppHost.server().getLastRequest("formSearch");
		assertTrue(request, request.contains("<LocationId>1</LocationId>"));
		// the labels show the refreshed favorite when the screen shows again
		home.onStart();
		assertEquals(DOWNTOWN, text(home, R.id.home_activity_location_name));
		assertEquals("120 Main Street, Springfield, IL 62701", text(home, R.id.home_activity_location_address));
		assertEquals("Lunch special: a slice and a soda for $5.99!", text(home, R.id.home_activity_promotion_text));
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_activity_promotion_panel).getVisibility());

		// started() takes the intents in order: Categories first, then the details screen.
		home.findViewById(R.id.home_activity_button_order).performClick();
		assertEquals(CategoriesActivity.class, started(home));
		home.findViewById(R.id.home_activity_button_detail).performClick();
		assertEquals(LocationDetailsActivity.class, started(home));
		assertEquals(DOWNTOWN, home.getAppSharedData().getSelectedStore().getName());
	}

	@Test
	public void storeListShowsAllStoresAndOpensDetailsAndMap() {
		host.firstStart();
		LocationsListActivity list = storeList();
		String request = AppHost.server().getLastRequest("formSearch");
		// With every search field empty, the list asks for all stores.
		assertTrue(request, request.contains("<FormSearch><Name></Name><ZipCode></ZipCode><CityName></CityName><LocationId></LocationId>"));
		String[] names = {DOWNTOWN, WESTSIDE, LAKEVIEW, EXPRESS};
		for (int i = 0; i < 4; i++) {
			View row = rows(list).getChildAt(i);
			assertEquals(names[i], text(row, R.id.locations_list_row_location_name));
			assertTrue(hasImage(row, R.id.marker));
			// Only row 1, Westside, has an image in the open icon, and only row 0, Downtown, has a
			// promotion icon; every row has a marker. The row index goes into the message so a
			// failure names the row.
			assertEquals("closed icon " + i, i == 1, hasImage(row, R.id.locations_list_row_img_open));
			assertEquals("promotion icon " + i, i == 0, hasImage(row, R.id.locations_list_row_img_promotion));
		}
		Activity details = openRow(list, 2);
		assertEquals(LAKEVIEW, text(details, R.id.location_details_activity_location_name));
		details.finish();
		host.pump();

		list.findViewById(R.id.locations_list_showmap_button).performClick();
		host.pump();
		assertTrue(host.top() instanceof MapLocationViewerActivity);
	}

	@Test
	public void storeListWithNoStoresShowsMessage() throws Exception {
		host.firstStart();
		// (?s) lets . match line breaks, so the whole Stores element, however many lines it spans,
		// becomes empty.
		AppHost.editChannel("(?s)<Stores>.*</Stores>", "<Stores></Stores>");
		LocationsListActivity list = host.start(LocationsListActivity.class, null);
		host.waitFor("no result alert", () -> "No restaurants found near your current location. Try again with a different location".equals(AppHost.alertMessage()));
		assertEquals(0, rows(list).getChildCount());
	}

	@Test
	public void storeDetailsShowStoreAndSetFavorite() throws Exception {
		host.firstStart();
		LocationsListActivity list = storeList();
		Activity details = openRow(list, 0);
		assertEquals(DOWNTOWN, text(details, R.id.location_details_activity_location_name));
		assertEquals("120 Main Street, Springfield, IL 62701", text(details, R.id.location_details_activity_location_address));
		assertEquals("(217) 555-0101", text(details, R.id.location_details_activity_phone_text));
		assertEquals("Mon-Sun 11am-10pm", text(details, R.id.location_details_activity_location_open_hours));
		assertEquals("Lunch special: a slice and a soda for $5.99!", text(details, R.id.location_details_activity_promotion_text));
		// the first store seen becomes the favorite
		assertEquals("1", favorite().getId());
		assertEquals("This is your favorite location.", text(details, R.id.location_details_activity_favorites_text));

		// host.external holds intents sent to other apps. The tel: URI carries the number exactly
		// as displayed, parentheses and space included.
		details.findViewById(R.id.location_details_activity_phone_item).performClick();
		host.pump();
		Intent call = host.external.get(0);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:(217) 555-0101", call.getDataString());
		details.findViewById(R.id.location_details_activity_browse_menu).performClick();
		assertEquals(CategoriesActivity.class, started(details));
		details.finish();
		host.pump();

		// another store: no promotion panel; the favorites panel makes it the favorite
		details = openRow(list, 1);
		// Null: without a promotion the panel is missing from the view tree, not just hidden.
		assertNull(details.findViewById(R.id.location_details_activity_promotions_panel));
		assertNotEquals("This is your favorite location.", text(details, R.id.location_details_activity_favorites_text));
		// Opening a second store leaves the favorite as it was; only the tap on the favorites
		// panel changes it, and the label follows at once.
		assertEquals("1", favorite().getId());
		details.findViewById(R.id.location_details_activity_favorites_panel).performClick();
		assertEquals("2", favorite().getId());
		assertEquals("This is your favorite location.", text(details, R.id.location_details_activity_favorites_text));
	}

	@Test
	public void storeMapSortsMarkersCentresOnFavoriteAndOpensSelectedStore() throws Exception {
		host.firstStart();
		// Express closed with a promotion, so each of the four overlays gets one store
		AppHost.editChannel("(Mon-Sat 5pm-1am</OpenHours>)<Message></Message>(\\s*)<IsOpen>true", "$1<Message>Late night deal</Message>$2<IsOpen>false");
		LocationsListActivity list = storeList();
		openRow(list, 2).finish(); // Lakeview becomes the favorite
		host.pump();
		list.findViewById(R.id.locations_list_showmap_button).performClick();
		host.pump();
		MapView map = (MapView) host.top().findViewById(R.id.map_location_viewer_map);

		// overlays: open, closed, open with promotion, closed with promotion
		String[] stores = {LAKEVIEW, WESTSIDE, DOWNTOWN, EXPRESS};
		// The edit leaves exactly one store of each kind, so every overlay holds one item.
		assertEquals(4, map.getOverlays().size());
		for (int i = 0; i < 4; i++) {
			LocationMarkerOverlay overlay = (LocationMarkerOverlay) map.getOverlays().get(i);
			assertEquals(1, overlay.size());
			assertEquals(stores[i], overlay.getItem(0).getLocationInfo().getName());
		}
		// Coordinates are in microdegrees: dividing by 1E6 gives degrees, and 1E-5 allows 10
		// microdegrees. The point is Lakeview's, the favorite.
		GeoPoint centre = map.getMapCenter();
		assertEquals(39.8150, centre.getLatitudeE6() / 1E6, 1E-5);
		assertEquals(-89.6200, centre.getLongitudeE6() / 1E6, 1E-5);

		((LocationMarkerOverlay) map.getOverlays().get(1)).onTap(0);
		assertEquals(WESTSIDE, text(map, R.id.map_balloon_location_name));
		assertEquals("2450 Wabash Avenue, Springfield, IL 62704", text(map, R.id.map_balloon_location_address));
		map.findViewById(R.id.map_balloon_select_button).performClick();
		host.pump();
		assertTrue(host.top() instanceof LocationDetailsActivity);
		assertEquals(WESTSIDE, text(host.top(), R.id.location_details_activity_location_name));
		// a store without coordinates gets no marker
		AppHost.editChannel("<Latitude>39.6762</Latitude><Longitude>-89.7043</Longitude>", "<Latitude></Latitude><Longitude></Longitude>");
		storeList().findViewById(R.id.locations_list_showmap_button).performClick();
		host.pump();
		assertEquals(3, ((MapView) host.top().findViewById(R.id.map_location_viewer_map)).getOverlays().size());
	}

	@Test
	public void storeMapDialogCentresOnSelectedStore() {
		host.firstStart();
		openRow(storeList(), 3).finish(); // selects Express
		host.pump();
		// The dialog is started as an activity and shows the store picked by opening row 3.
		LocationDetailsDialog dialog = host.start(LocationDetailsDialog.class, null);
		assertEquals(EXPRESS, text(dialog, R.id.location_details_dialog_location_name));
		assertEquals("5 Plaza Road, Chatham, IL 62629", text(dialog, R.id.location_details_dialog_location_address_text));
		assertEquals("(217) 555-0104", text(dialog, R.id.location_details_dialog_location_phone_text));
		MapView map = (MapView) dialog.findViewById(R.id.location_details_dialog_mapviewer);
		assertEquals(39.6762, map.getMapCenter().getLatitudeE6() / 1E6, 1E-5);
		assertEquals(-89.7043, map.getMapCenter().getLongitudeE6() / 1E6, 1E-5);
		assertEquals(1, ((LocationMarkerOverlay) map.getOverlays().get(0)).size());
	}
}
