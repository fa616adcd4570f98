/*
 * Drives the ordering screens through AppHost the way a user would, for the menu and order tests.
 * Each step acts on the activity on top, then pumps so the next screen is on top before the
 * following step reads it. Steps chain from a fresh install with edited server data, through the
 * store list, store details and menu, to an item's details and mods screens, adding the item, and
 * checkout through order review and personal info. The reading helpers look at the same top screen
 * and its dialogs, and on a miss they fail with a dump of the screen.
 */
package com.lannezo.mobidines;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lannezo.mobidines.components.vo.OrderVo;
import com.lannezo.mobidines.components.vo.StoreLocationVo;
import com.lannezo.mobidines.kudu.R;


/** The ordering screens walked as the user walks them, for MenuTest and OrderTest. */
class OrderSteps {
	/**
	 * Every step goes through this host, whose top() is the screen the steps act on and read.
	 */
	final AppHost host = new AppHost();

	/** A fresh install, the server's data edited, the store list, the store's details, Browse menu. */
	CategoriesActivity menu(String store, String... edits) throws Exception {
		// The install is reset and the server data edited before the store list starts, so the
		// list loads the edited data.
		host.firstStart();
		// Callers pass the edits as pairs of a pattern and its replacement; passing none leaves
		// the data as it is.
		AppHost.editChannel(edits);
		host.start(LocationsListActivity.class, null);
		return browse(store);
	}

	/** From the store list on top: the store's details, then its menu. */
	CategoriesActivity browse(String store) {
		ViewGroup rows = host.top().findViewById(R.id.locations_list_location_list);
		// The store rows come from the server, so the loop below waits until the list holds more
		// than one row.
		host.waitFor("stores", () -> rows.getChildCount() > 1);
		// Each row carries its StoreLocationVo as a tag. Matching on the end of the name lets
		// callers pass a short store name, such as "Lakeview" for a name that ends with it.
		for (int i = 0; i < rows.getChildCount(); i++)
			if (((StoreLocationVo) rows.getChildAt(i).getTag()).getName().endsWith(store))
				rows.getChildAt(i).performClick();
		host.waitFor("details", () -> host.top() instanceof LocationDetailsActivity);
		click(R.id.location_details_activity_browse_menu);
		// The menu counts as ready only once its category list has rows, because item() picks from
		// that list at once.
		host.waitFor("menu", () -> host.top() instanceof CategoriesActivity && list(R.id.categories_activity_list).getCount() > 0);
		return (CategoriesActivity) host.top();
	}

	OrderVo order() {
		// The current order lives in the shared data reached through any BaseActivity, so this
		// works on whichever ordering screen is on top.
		return ((BaseActivity) host.top()).getAppSharedData().getCurrentOrder();
	}

	ListView list(int id) {
		return (ListView) host.top().findViewById(id);
	}

	String row(ListView list, int i) {
		// The adapter builds a fresh view for position i, so rows that are not laid out can be
		// read too. Every row layout must hold a row_text view.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.row_text)).getText().toString();
	}

	/** Clicks the row of the list on top that shows the name. */
	void pick(int listId, String name) {
		ListView l = list(listId);
		for (int i = 0; i < l.getCount(); i++)
			if (row(l, i).contains(name)) {
				// Clicks by position with no row view, using the position as the id too.
				l.performItemClick(null, i, i);
				// Pumping lets the clicked row's next screen come on top before pick returns.
				host.pump();
				return;
			}
		fail(name + " not in " + host.screen());
	}

	/** From the menu: the category, then the item's details. */
	MenuItemDetailsActivity item(String category, String item) {
		pick(R.id.categories_activity_list, category);
		pick(R.id.menu_items_list_activity_list, item);
		return (MenuItemDetailsActivity) host.top();
	}

	/**
	 * Pumping after the selection lets the screen's listener run, for example to redo a price,
	 * before the test reads the screen.
	 */
	void select(int spinnerId, int position) {
		((Spinner) host.top().findViewById(spinnerId)).setSelection(position);
		host.pump();
	}

	/** Opens the modification row of the details screen on top: the mods screen. */
	void openMods(int row) {
		((ViewGroup) host.top().findViewById(R.id.menu_item_detail_ativity_price_mods_panel)).getChildAt(row).performClick();
		host.pump();
		assertTrue(host.screen(), host.top() instanceof SelectModsActivity);
	}

	/** The radio button or check box of the mods screen whose text starts with the name. */
	CompoundButton option(String name) {
		CompoundButton b = find(host.top().findViewById(R.id.select_mods_activity_modsoptions_panel), name);
		assertNotNull(name + " not in " + host.screen(), b);
		return b;
	}

	private static CompoundButton find(View v, String name) {
		// The search is depth-first: a button whose text starts with the name wins before its
		// children are searched, and the first match in child order is returned. Matching a prefix
		// ignores anything the button shows after the name.
		if (v instanceof CompoundButton && ((CompoundButton) v).getText().toString().startsWith(name))
			return (CompoundButton) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			CompoundButton b = find(((ViewGroup) v).getChildAt(i), name);
			if (b != null)
				return b;
		}
		// Nothing matched in this subtree; option() turns a final null into a failed assertion.
		return null;
	}

	/** From the menu: item with size (spinner position, -1 for none) and, per mod row, options "a,b", then Add and back. */
	void add(String category, String item, int size, String... rowOptions) {
		item(category, item);
		// Any negative size keeps the spinner at its current selection.
		if (size >= 0)
			select(R.id.menu_item_detail_ativity_price_spinner, size);
		for (int r = 0; r < rowOptions.length; r++) {
			openMods(r);
			// Each row string is split on commas and every name is clicked on that row's mods
			// screen. An empty string splits to one empty name, which matches the first button.
			for (String o : rowOptions[r].split(","))
				option(o).performClick();
			click(R.id.select_mods_activity_done_buttom);
		}
		click(R.id.menu_item_detail_ativity_additem_buttom);
		// Finishing the details screen after Add leaves the caller to go on from the menu, as the
		// next add or checkout does.
		back();
	}

	void click(int id) {
		host.top().findViewById(id).performClick();
		host.pump();
	}

	/**
	 * Sets the text without pumping: nothing needs the event loop until a button of the screen is
	 * clicked.
	 */
	void type(int id, String text) {
		((TextView) host.top().findViewById(id)).setText(text);
	}

	String text(int id) {
		return ((TextView) host.top().findViewById(id)).getText().toString();
	}

	void back() {
		// Finishing the top screen and pumping lets the screen below resume before the next step.
		host.top().finish();
		host.pump();
	}

	/** Fails unless the screen (texts and dialog) shows every text. */
	void sees(String... texts) {
		// The screen text is taken once, so every text is checked against the same snapshot, which
		// the failure message also shows.
		String screen = host.screen();
		for (String t : texts)
			assertTrue("no \"" + t + "\" in " + screen, screen.contains(t));
	}

	/** Answers the question showing with the button (DialogInterface.BUTTON_...); returns its message. */
	String answer(int button) {
		AlertDialog d = (AlertDialog) AppHost.dialog();
		// The message is read before the click, because the button closes the dialog.
		String message = shadowOf(d).getMessage().toString();
		d.getButton(button).performClick();
		host.pump();
		return message;
	}

	/** The message of the alert showing (then dismissed), or null. */
	String alert() {
		String m = AppHost.alertMessage();
		// Dismissing the alert means a later alert() returns null unless a new alert appears.
		if (m != null)
			AppHost.dialog().dismiss();
		return m;
	}

	/** Waits for an alert, e.g. the server's answer, and returns its message. */
	String awaitAlert() {
		// Unlike alert(), this leaves the dialog showing, so answer() can still press one of its
		// buttons.
		host.waitFor("alert", () -> AppHost.alertMessage() != null);
		return AppHost.alertMessage();
	}

	/** From the menu: Check out, then next(). */
	void checkout() {
		click(R.id.categories_activity_checkout_buttom);
		next();
	}

	/** Next on the order review, past the personal info asked of the default user. */
	void next() {
		click(R.id.order_review_activity_next_buttom);
		// The default user is sent to personal info first; once the info is filled, later calls go
		// straight on.
		if (host.top() instanceof ActivationActivity) {
			type(R.id.Activation_Activity_NameEdit, "Ann Lee");
			type(R.id.Activation_Activity_PhoneEdit, "555-0199");
			type(R.id.Activation_Activity_EmailEdit, "ann@example.com");
			click(R.id.Activation_Activity_Continue_Buttom);
			// Continue sends the info to the server, so the wait covers the reply before Next is
			// clicked again on the review.
			host.waitFor("order review", () -> host.top() instanceof OrderReviewActivity);
			click(R.id.order_review_activity_next_buttom);
		}
	}
}
