/*
 * Walks the ordering screens with OrderSteps and checks totals, list rows, detail prices and
 * modification choices, both as shown on screen and as held in the shared order and menu items.
 * Prices are checked after each change, so a wrong step shows up as the first amount that differs.
 */
package com.lannezo.mobidines;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.lannezo.mobidines.components.vo.MenuItemVo;
import com.lannezo.mobidines.kudu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The menu, its items, an item's details and its modifications. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/**
	 * JUnit makes a new test instance for each method, so no test sees another's steps.
	 */
	private final OrderSteps s = new OrderSteps();

	@Test
	public void menuShowsChannelCategoriesTotalAndAsksBeforeCancelling() throws Exception {
		CategoriesActivity menu = s.menu("Lakeview");
		s.sees("Pizzas", "Salads", "Drinks", "Check out ($0.00)");
		s.add("Pizzas", "Garlic Bread", -1);
		// One Garlic Bread at $4.50 gives a total of $4.50.
		s.sees("Check out ($4.50)");
		s.back();
		// The negative answer keeps the menu on top with its item still in the order.
		assertEquals("Warning: your order has not been completed. By exiting your order will be canceled. Do you wish to cancel?", s.answer(BUTTON_NEGATIVE));
		assertSame(menu, s.host.top());
		assertEquals(1, s.order().getItems().size());
		s.back();
		s.answer(BUTTON_POSITIVE);
		// The positive answer removes the menu screen, empties the shared order and sets every
		// menu item's quantity back to 0.
		assertFalse(s.host.stack.contains(menu));
		assertTrue(menu.getAppSharedData().getCurrentOrder().getItems().isEmpty());
		for (MenuItemVo item : menu.getAppSharedData().getMenuItems().values())
			assertEquals(item.getItemName(), 0, item.getQuantity());
	}

	@Test
	public void rotationKeepsTheMenuAndItsOrder() throws Exception {
		CategoriesActivity menu = s.menu("Lakeview");
		s.add("Pizzas", "Garlic Bread", -1);
		// +land adds landscape to the current qualifiers; configurationChange then applies it.
		RuntimeEnvironment.setQualifiers("+land");
		s.host.controller(menu).configurationChange();
		s.host.pump();
		// The same instance after the change means the activity was not recreated.
		assertSame(menu, s.host.controller(menu).get());
		s.sees("Check out ($4.50)");
		// the system destroys the menu screen while the user is on a later one: the order stays
		s.pick(R.id.categories_activity_list, "Salads");
		// Destroying the menu while a later screen is on top must not clear the order; item 103
		// keeps its quantity of 1.
		s.host.controller(menu).destroy();
		assertEquals(1, s.order().getItems().size());
		assertEquals(1, menu.getAppSharedData().getMenuItems().get(103).getQuantity());
	}

	@Test
	public void storeWithOwnMenuGetsItFromTheServerAndOthersTheChannelMenuAgain() throws Exception {
		s.menu("Downtown");
		// The search for location 1 asks the server to include that store's own menu.
		assertTrue(AppHost.server().getLastRequest("formSearch").contains("<LocationId>1</LocationId><IncludeMenu>true</IncludeMenu>"));
		s.sees("Lunch Specials", "Drinks");
		// The channel's categories are not shown for a store with its own menu.
		assertFalse(s.host.screen().contains("Pizzas"));
		s.add("Lunch Specials", "Personal Pizza", -1, "Thin");
		// $6.49 with the Thin option chosen.
		s.sees("Check out ($6.49)");
		// back to the store list (the order is cancelled), then Lakeview's menu
		s.back();
		s.answer(BUTTON_POSITIVE);
		s.back();
		s.browse("Lakeview");
		s.sees("Pizzas", "Salads", "Drinks", "Check out ($0.00)");
		// The other store's own categories do not carry over.
		assertFalse(s.host.screen().contains("Lunch Specials"));
	}

	@Test
	public void closedStoreHidesCheckout() throws Exception {
		s.menu("Westside");
		s.sees("Pizzas");
		// For a closed store the bottom panel with checkout is gone from three screens: the
		// categories, the item list just below the top, and the item details.
		assertEquals(View.GONE, s.host.top().findViewById(R.id.categories_activity_bottom_panel).getVisibility());
		s.item("Pizzas", "Margherita");
		assertEquals(View.GONE, s.host.stack.get(s.host.stack.size() - 2).findViewById(R.id.menu_items_list_activity_bottom_panel).getVisibility());
		assertEquals(View.GONE, s.host.top().findViewById(R.id.menu_item_detail_activity_bottom_panel).getVisibility());
	}

	@Test
	public void itemsShowQuantityCheckMarkAndPrice() throws Exception {
		s.menu("Lakeview");
		s.add("Pizzas", "Garlic Bread", -1);
		s.add("Pizzas", "Garlic Bread", -1);
		s.pick(R.id.categories_activity_list, "Pizzas");
		ListView list = s.list(R.id.menu_items_list_activity_list);
		// Rows read "<quantity> - <name>\n\nPrice: $<price>"; row 2 is Garlic Bread, added twice.
		assertEquals("0 - Margherita\n\nPrice: $8.99", s.row(list, 0));
		assertEquals("2 - Garlic Bread\n\nPrice: $4.50", s.row(list, 2));
		assertFalse(checked(list, 0));
		assertTrue(checked(list, 2));
		// 2 × $4.50 = $9.00.
		s.sees("Check out ($9.00)");
	}

	private static boolean checked(ListView list, int i) {
		// A row counts as checked when its left image holds a bitmap; an empty image or no
		// drawable means unchecked.
		Drawable d = ((ImageView) list.getAdapter().getView(i, null, list).findViewById(R.id.row_image_left)).getDrawable();
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null;
	}

	@Test
	public void detailsSizesSetPriceMandatoryModBlocksAddAndAddPutsACopy() throws Exception {
		s.menu("Lakeview");
		MenuItemDetailsActivity details = s.item("Pizzas", "Margherita");
		s.sees("Margherita", "Tomato, mozzarella and fresh basil.", "Price: $8.99", "Crust", "Extra toppings");
		// The size at index 2 costs $14.99 and is named Large below.
		s.select(R.id.menu_item_detail_ativity_price_spinner, 2);
		s.sees("Price: $14.99");
		s.click(R.id.menu_item_detail_ativity_additem_buttom);
		// Adding is refused while the mandatory Crust choice is empty, and the details screen
		// stays on top.
		assertEquals("Warning:\nThe modification (Crust) is mandatory!", s.alert());
		assertSame(details, s.host.top());
		s.openMods(0);
		s.option("Thin").performClick();
		s.click(R.id.select_mods_activity_done_buttom);
		s.sees("Thin, ");
		s.click(R.id.menu_item_detail_ativity_additem_buttom);
		assertTrue(s.host.top() instanceof MenuItemsListActivity);
		MenuItemVo shared = details.getAppSharedData().getMenuItems().get(101);
		MenuItemVo ordered = s.order().getItems().get(0);
		// The ordered item is a separate object from shared menu item 101, which keeps no crust
		// choice. The ordered copy carries the size, the Thin crust and its own price.
		assertNotSame(shared, ordered);
		assertEquals("14.99", ordered.getPriceWithCustomizations().toString());
		assertEquals("Large", ordered.getSelectedSize().getSizeName());
		assertEquals("Thin", ordered.getSelectedCustomizations().get(1).get(0).getOptionText());
		assertTrue(shared.getSelectedCustomizations().get(1).isEmpty());
		// One item at $14.99 makes up the whole total.
		assertEquals("14.99", s.order().getTotalOrder().toString());
		s.sees("1 - Margherita", "Check out ($14.99)");
	}

	@Test
	public void saladUsesItsCategoryModification() throws Exception {
		s.menu("Lakeview");
		s.item("Salads", "Caesar Salad");
		s.sees("Dressing", "Price: $7.25");
		s.openMods(0);
		s.option("Blue cheese - $0.50").performClick();
		s.click(R.id.select_mods_activity_done_buttom);
		// Blue cheese adds $0.50: 7.25 + 0.50 = 7.75.
		s.sees("Blue cheese, ", "Price: $7.75");
	}

	@Test
	public void modsPricedBySizeAndDoneStoresTheChoice() throws Exception {
		s.menu("Lakeview");
		MenuItemDetailsActivity details = s.item("Pizzas", "Margherita");
		s.select(R.id.menu_item_detail_ativity_price_spinner, 2);
		s.openMods(0);
		// The single-choice Crust modification shows radio buttons; the toppings below show check
		// boxes.
		assertTrue(s.option("Thin") instanceof RadioButton);
		s.option("Stuffed - $3.00").performClick();
		// At this size Stuffed adds $3.00: 14.99 + 3.00 = 17.99. Classic brings the price back to
		// 14.99.
		s.sees("Margherita\nCrust", "Done [$17.99]");
		s.option("Classic").performClick();
		s.sees("Done [$14.99]");
		s.option("Stuffed").performClick();
		s.click(R.id.select_mods_activity_done_buttom);
		s.sees("Stuffed, ", "Price: $17.99");
		s.openMods(1);
		assertTrue(s.option("Mushrooms - $1.50") instanceof CheckBox);
		s.option("Mushrooms").performClick();
		s.option("Pepperoni - $2.00").performClick();
		// 17.99 + 1.50 for Mushrooms + 2.00 for Pepperoni = 21.49; unticking Mushrooms gives
		// 19.99.
		s.sees("Done [$21.49]");
		s.option("Mushrooms").performClick();
		s.sees("Done [$19.99]");
		s.click(R.id.select_mods_activity_done_buttom);
		s.sees("Pepperoni, ", "Price: $19.99");
		// leaving without Done puts the price back and keeps the stored choice
		s.openMods(1);
		s.option("Olives").performClick();
		// Olives add 1.50 to 19.99.
		s.sees("Done [$21.49]");
		// Leaving without Done drops Olives from both the price and the stored choice.
		s.back();
		s.sees("Pepperoni, ", "Price: $19.99");
		MenuItemVo item = details.getAppSharedData().getMenuItems().get(101);
		// Modification 1 stores Stuffed, and modification 2 stores one topping.
		assertEquals("Stuffed", item.getSelectedCustomizations().get(1).get(0).getOptionText());
		assertEquals(1, item.getSelectedCustomizations().get(2).size());
	}

	@Test
	public void answerTypes4And3AndOptionsNotMultipliedBySize() throws Exception {
		// Downtown's own menu comes with the customizations of the server's current data
		s.menu("Downtown", "<AnswerTypeId>1</AnswerTypeId><isMultipliedBySize>true", "<AnswerTypeId>4</AnswerTypeId><isMultipliedBySize>false",
				"<AnswerTypeId>6</AnswerTypeId>", "<AnswerTypeId>3</AnswerTypeId>",
				"(Personal Pizza<.*?<CustomizationSizeGroupId>)0", "$11");
		s.item("Lunch Specials", "Personal Pizza");
		s.select(R.id.menu_item_detail_ativity_price_spinner, 2);
		s.openMods(0);
		// With the edited data the crust options still show as radio buttons, and Stuffed costs
		// $1.50 at size index 2.
		assertTrue(s.option("Stuffed - $1.50") instanceof RadioButton);
		s.back();
		s.openMods(1);
		// Toppings show as check boxes, with Mushrooms at $1.50.
		assertTrue(s.option("Mushrooms - $1.50") instanceof CheckBox);
	}
}
