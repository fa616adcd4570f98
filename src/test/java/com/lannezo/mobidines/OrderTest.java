/*
 * Runs the checkout path end to end on Robolectric through OrderSteps. Each test builds an order
 * from a store's menu, then goes through order review, the personal info asked of the default
 * user, delivery method, payment, and the summary that submits the order. The tests check the
 * amounts each screen shows against item and option prices, the 7.5% tax and the delivery fee, and
 * each screen's validation alerts. They also check the state the delivery and payment screens save
 * and restore, and the XML request the server receives together with the confirmation it returns.
 * Edits to the server data make stores pickup-only, delivery-only or neither, or close a store in
 * the middle of an order.
 */
package com.lannezo.mobidines;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;

import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.lannezo.mobidines.components.vo.MenuItemVo;
import com.lannezo.mobidines.components.vo.OrderVo;
import com.lannezo.mobidines.components.vo.base.PaymentFieldInfo;
import com.lannezo.mobidines.kudu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Order review, delivery, payment and sending the order. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	/**
	 * Each test gets its own steps object, and with it its own host.
	 */
	private final OrderSteps s = new OrderSteps();

	/**
	 * View ids of the delivery screen's four address fields and its Next button, and of the
	 * payment screen's Done button, shared by several tests.
	 */
	private static final int STREET = R.id.delivery_method_activity_street_text, CITY = R.id.delivery_method_activity_city_text,
			ZIP = R.id.delivery_method_activity_zipcode_text, STATE = R.id.delivery_method_activity_state_text,
			DELIVERY_NEXT = R.id.delivery_method_activity_next_buttom, PAY = R.id.payment_activity_done_button;

	/** Clicks Remove on the order review line of the item. */
	private void remove(String name) {
		// Review lines are the children of the main panel. Only item lines have a Remove button
		// tagged with their MenuItemVo, so the other lines are skipped.
		ViewGroup lines = s.host.top().findViewById(R.id.order_review_activity_main_panel);
		for (int i = 0; i < lines.getChildCount(); i++) {
			View remove = lines.getChildAt(i).findViewById(R.id.remove_buttom);
			if (remove != null && remove.getTag() != null && ((MenuItemVo) remove.getTag()).getItemName().equals(name)) {
				remove.performClick();
				// The pump lets the review redraw its lines and totals before the caller reads
				// them.
				s.host.pump();
				return;
			}
		}
		fail(name + " not in " + s.host.screen());
	}

	private void address() {
		// Fills all four address fields; the tests then blank or change one of them to test its
		// check.
		s.type(STREET, "1 Elm St");
		s.type(CITY, "Springfield");
		s.type(ZIP, "62702");
		s.type(STATE, "IL");
	}

	@Test
	public void reviewShowsLinesTaxAndTotalsAndRemovesItems() throws Exception {
		s.menu("Lakeview");
		s.add("Pizzas", "Margherita", 2, "Stuffed");
		s.add("Salads", "Caesar Salad", -1, "Blue cheese");
		s.click(R.id.categories_activity_checkout_buttom);
		// Line totals add the option prices to the item price: 14.99 + 3.00 = 17.99 and 7.25 +
		// 0.50 = 7.75. The order is 25.74, the 7.5% tax is 1.9305, shown as 1.93, and 25.74 + 1.93
		// = 27.67.
		s.sees("Margherita - $14.99 | Size: Large | Crust | \t\tStuffed - $3.00 | Total: $17.99",
				"Caesar Salad - $7.25 | Dressing | \t\tBlue cheese - $0.50 | Total: $7.75",
				"Your Order: $25.74 | + Taxes: $1.93 (7.50%) | Total: $27.67");
		assertNull(s.alert());
		remove("Margherita");
		// Only the salad's 7.75 is left: the tax of 0.58125 shows as 0.58, for a total of 8.33.
		s.sees("Your Order: $7.75 | + Taxes: $0.58 (7.50%) | Total: $8.33");
		assertFalse(s.host.screen().contains("Margherita"));
		assertNull(s.alert());
		// Removing the line also sets the quantity of menu item 101, which the sent order lists as
		// the Margherita, back to 0 in the shared data.
		assertEquals(0, ((BaseActivity) s.host.top()).getAppSharedData().getMenuItems().get(101).getQuantity());
		remove("Caesar Salad");
		s.sees("Your order is empty, please hit back and select items.");
		assertFalse(s.host.screen(), s.host.screen().contains("Total: $"));
		// With the order empty the totals are hidden, and Next answers with an alert instead of
		// moving on.
		s.click(R.id.order_review_activity_next_buttom);
		assertEquals("Your order is empty!", s.alert());
	}

	@Test
	public void halfCentOptionPricesStillAddUp() throws Exception {
		// Mushrooms on a medium pizza: 0.75 x 1.5
		s.menu("Lakeview");
		s.add("Pizzas", "Margherita", 1, "Thin", "Mushrooms");
		s.click(R.id.categories_activity_checkout_buttom);
		// The option price is 1.125, shown as 1.13, inside a line total of 13.12.
		s.sees("\t\tMushrooms - $1.13", "Total: $13.12 | Remove | Your Order: $13.12");
		s.back();
		s.add("Pizzas", "Margherita", 1, "Thin", "Mushrooms");
		s.click(R.id.categories_activity_checkout_buttom);
		assertNull(s.alert());
		// Two equal lines must come to exactly twice the shown 13.12, that is 26.24, the sum of
		// the line totals as shown.
		s.sees("Your Order: $26.24");
	}

	@Test
	public void nextAsksTheDefaultUserForPersonalInfoThenOpensDelivery() throws Exception {
		s.menu("Lakeview");
		s.add("Pizzas", "Garlic Bread", -1);
		s.click(R.id.categories_activity_checkout_buttom);
		s.click(R.id.order_review_activity_next_buttom);
		assertTrue(s.host.screen(), s.host.top() instanceof ActivationActivity);
		// Back on personal info saves nothing, so next() meets the same screen again and fills it
		// in before delivery opens.
		s.click(R.id.Activation_Activity_Back_Buttom);
		s.next();
		assertTrue(s.host.screen(), s.host.top() instanceof DeliveryMethodActivity);
	}

	@Test
	public void storeWithoutDeliveryMethodsGoesFromReviewToPayment() throws Exception {
		// The edit changes the store's AllowDvry value from 3 to 0; with that value the review
		// leads straight to payment.
		s.menu("Lakeview", "<AllowDvry>3</AllowDvry>", "<AllowDvry>0</AllowDvry>");
		s.add("Pizzas", "Garlic Bread", -1);
		s.checkout();
		assertTrue(s.host.screen(), s.host.top() instanceof PaymentActivity);
	}

	@Test
	public void deliveryAddsTheFeeAndNeedsTheAddress() throws Exception {
		s.menu("Lakeview");
		s.add("Pizzas", "Garlic Bread", -1);
		s.checkout();
		// 4.50 + 7.5% tax (0.3375)
		s.sees("Pickup", "Delivery - $3.50", "Next ($4.84)");
		s.select(R.id.delivery_method_activity_deliverymethod_spn, 1);
		// The pickup total 4.8375 showed as 4.84. With the 3.50 fee it is 8.3375, shown as 8.34.
		s.sees("Next ($8.34)");
		// the screen made again by the system from its saved state adds the fee once
		Bundle state = new Bundle();
		// The saved state holds the chosen method. A screen built from it and set to delivery
		// again must still show 8.34, not 11.84 from the fee added twice.
		s.host.controller(s.host.top()).saveInstanceState(state);
		DeliveryMethodActivity again = Robolectric.buildActivity(DeliveryMethodActivity.class).setup(state).get();
		((Spinner) again.findViewById(R.id.delivery_method_activity_deliverymethod_spn)).setSelection(1);
		s.host.pump();
		assertEquals("Next ($8.34)", ((TextView) again.findViewById(DELIVERY_NEXT)).getText().toString());
		// The address panel is shown for delivery; it turns invisible again when pickup is chosen
		// at the end of the test.
		assertEquals(View.VISIBLE, s.host.top().findViewById(R.id.delivery_method_activity_delivery_address_panel).getVisibility());
		s.click(DELIVERY_NEXT);
		// Every address field is mandatory, and a field of spaces counts as empty.
		assertEquals("Field: Street is mandatory!", s.alert());
		address();
		s.type(STREET, "  ");
		s.click(DELIVERY_NEXT);
		assertEquals("Field: Street is mandatory!", s.alert());
		// Each pass refills all four fields and blanks one, so the alert must name exactly that
		// field.
		for (int[] f : new int[][] {{CITY}, {ZIP}, {STATE}}) {
			address();
			s.type(f[0], "");
			s.click(DELIVERY_NEXT);
			assertEquals(f[0] == CITY ? "Field: City is mandatory!" : f[0] == ZIP ? "Field: Zipcode is mandatory!" : "Field: State is mandatory!", s.alert());
		}
		address();
		// The spaces around the street are trimmed; the stored address joins the four trimmed
		// fields with __SEP__.
		s.type(STREET, " 1 Elm St ");
		s.click(DELIVERY_NEXT);
		assertTrue(s.host.screen(), s.host.top() instanceof PaymentActivity);
		s.sees("Total $8.34");
		OrderVo order = s.order();
		// Delivery is method "2" in the order, the same value the sent XML carries.
		assertEquals("2", order.getDeliveryMethod());
		assertEquals("1 Elm St__SEP__Springfield__SEP__62702__SEP__IL", order.getDeliveryAddress());
		// back on the delivery screen, pickup takes the fee off again
		s.back();
		s.select(R.id.delivery_method_activity_deliverymethod_spn, 0);
		s.sees("Next ($4.84)");
		assertEquals(View.INVISIBLE, s.host.top().findViewById(R.id.delivery_method_activity_delivery_address_panel).getVisibility());
	}

	@Test
	public void paymentRowsPerFieldChecksAndRestart() throws Exception {
		s.menu("Lakeview");
		// A field added to the first payment method's shared list before checkout appears on that
		// method's payment screen.
		PaymentFieldInfo pickupName = new PaymentFieldInfo();
		pickupName.setLabel("Pickup name");
		((BaseActivity) s.host.top()).getAppSharedData().getPaymentMethods().get(0).getPaymentInfoFields().add(pickupName);
		s.add("Pizzas", "Garlic Bread", -1);
		s.checkout();
		s.click(DELIVERY_NEXT);
		// pickup allows payment methods 1 and 2
		s.sees("Pay at the store", "Credit card", "Total $4.84");
		assertFalse(s.host.screen().contains("Cash on delivery"));
		s.select(R.id.payment_activity_paymentmethods, 1);
		ViewGroup rows = s.host.top().findViewById(R.id.payment_activity_paymentmethods_list);
		// The credit card method has four fields, one row each; the third, the security code,
		// masks what is typed.
		assertEquals(4, rows.getChildCount());
		s.sees("Card number", "Name on card", "Security code", "Expiration date (MM/YYYY)");
		assertTrue(((TextView) rows.getChildAt(2).findViewById(R.id.payment_activity_row_edittext)).getTransformationMethod() instanceof PasswordTransformationMethod);
		// Done checks the fields in order and reports the first that fails: an empty card number,
		// then one of 8 digits against a minimum of 15, then a 2-digit code against a minimum of
		// 3.
		s.click(PAY);
		assertEquals("Field: \"Card number\" is required.", s.alert());
		// values is kept equal to what the rows hold, so the restore check below can compare
		// against it.
		String[] values = {"41111111", "Ann Lee", "12", "12/2030"};
		for (int i = 0; i < 4; i++)
			((TextView) rows.getChildAt(i).findViewById(R.id.payment_activity_row_edittext)).setText(values[i]);
		s.click(PAY);
		assertEquals("Field: \"Card number\" must have a minimun length of 15 characters.", s.alert());
		((TextView) rows.getChildAt(0).findViewById(R.id.payment_activity_row_edittext)).setText(values[0] = "4111111111111111");
		s.click(PAY);
		assertEquals("Field: \"Security code\" must have a minimun length of 3 characters.", s.alert());
		((TextView) rows.getChildAt(2).findViewById(R.id.payment_activity_row_edittext)).setText(values[2] = "123");
		// the screen made again from its saved state shows the same method and values
		Bundle state = new Bundle();
		((PaymentActivity) s.host.top()).onSaveInstanceState(state);
		// Built from the saved state, this screen is a separate activity from the payment screen
		// on top.
		PaymentActivity again = Robolectric.buildActivity(PaymentActivity.class).setup(state).get();
		s.host.pump();
		assertEquals(1, ((Spinner) again.findViewById(R.id.payment_activity_paymentmethods)).getSelectedItemPosition());
		ViewGroup restored = again.findViewById(R.id.payment_activity_paymentmethods_list);
		for (int i = 0; i < 4; i++)
			assertEquals(values[i], ((TextView) restored.getChildAt(i).findViewById(R.id.payment_activity_row_edittext)).getText().toString());
		// another method picked there shows its own field empty
		((Spinner) again.findViewById(R.id.payment_activity_paymentmethods)).setSelection(0);
		s.host.pump();
		// Method 0 now lists the added Pickup name field in the first row, empty, instead of
		// keeping the card number typed into that row.
		assertEquals("Pickup name", ((TextView) restored.getChildAt(0).findViewById(R.id.payment_activity_row_text)).getText().toString());
		assertEquals("", ((TextView) restored.getChildAt(0).findViewById(R.id.payment_activity_row_edittext)).getText().toString());
		// Done is clicked on the screen on top, whose method is still the credit card, so the
		// order carries the card method and its number.
		s.click(PAY);
		assertTrue(s.host.screen(), s.host.top() instanceof OrderSumaryActivity);
		assertEquals("Credit card", s.order().getPaymentMethod().getDescription());
		assertEquals("4111111111111111", s.order().getPaymentMethod().getPaymentInfoFields().get(0).getUserValue());
	}

	@Test
	public void submitPostsTheOrderAndShowsTheStoreConfirmation() throws Exception {
		s.menu("Lakeview");
		// A large Margherita with the Stuffed crust and two extra toppings, at a line price of
		// 20.99.
		s.add("Pizzas", "Margherita", 2, "Stuffed", "Mushrooms,Olives");
		s.click(R.id.categories_activity_checkout_buttom);
		// The ampersand must reach the server escaped as &amp;.
		s.type(R.id.order_review_activity_comments, "Ring twice & wait");
		s.next();
		s.select(R.id.delivery_method_activity_deliverymethod_spn, 1);
		address();
		s.click(DELIVERY_NEXT);
		// delivery allows payment methods 2 and 3
		s.sees("Credit card", "Cash on delivery");
		assertFalse(s.host.screen().contains("Pay at the store"));
		ViewGroup rows = s.host.top().findViewById(R.id.payment_activity_paymentmethods_list);
		String[] values = {"4111111111111111", "Ann Lee", "123", "12/2030"};
		for (int i = 0; i < 4; i++)
			((TextView) rows.getChildAt(i).findViewById(R.id.payment_activity_row_edittext)).setText(values[i]);
		// Done opens the summary. The tax of 20.99 x 7.5% = 1.574 rounds to 1.57, which gives the
		// 26.06 total checked next.
		s.click(PAY);
		// 20.99 + 1.57 tax + 3.50 delivery
		s.sees("Order Total: 26.06", "Payment Method: Credit card", "The order will be delivered to your address",
				"Name: Ann Lee", "Phone: 555-0199", "Email: ann@example.com");
		s.click(R.id.order_sumary_ativity_submitorder_buttom);
		// The confirmation carries an order number given by the server, matched here as any
		// digits.
		String confirmation = s.awaitAlert();
		assertTrue(confirmation, confirmation.matches("Order number: \\d+\nThank you for choosing Bella Forno Lakeview! Keep your order number at hand."));
		// The recorded menuOrder request must carry the customer, location, delivery, escaped
		// comment and total. It must also carry each item with its size, price and chosen option
		// ids, and the payment fields by id.
		String sent = AppHost.server().getLastRequest("menuOrder");
		assertTrue("menuOrder over HTTPS", AppHost.server().wasLastRequestSecure("menuOrder"));
		for (String part : new String[] {"<CustomerName>Ann Lee</CustomerName><CustomerPhone>555-0199</CustomerPhone><LocationId>3</LocationId><DeliveryMethod>2</DeliveryMethod>"
				+ "<DeliveryAddress>1 Elm St__SEP__Springfield__SEP__62702__SEP__IL</DeliveryAddress><Comments>Ring twice &amp; wait</Comments><OrderTotalWithTaxes>26.06</OrderTotalWithTaxes>",
				"<OrderItem><MenuItemId>101</MenuItemId><ItemName>Margherita</ItemName><SizeId>3</SizeId><Price>20.99</Price>",
				"<CustomizationId>1</CustomizationId><CustomizationName>Crust</CustomizationName><Option><OptionId>13</OptionId><OptionText>Stuffed</OptionText>",
				"<CustomizationId>2</CustomizationId><CustomizationName>Extra toppings</CustomizationName><Option><OptionId>21</OptionId>",
				"<OptionId>22</OptionId>", "<Payment><PaymentMethodID>2</PaymentMethodID><Field><ID>1</ID><Value>4111111111111111</Value></Field>",
				"<Field><ID>3</ID><Value>123</Value></Field><Field><ID>4</ID><Value>12/2030</Value></Field>"})
			assertTrue(part + " not in " + sent, sent.contains(part));
		// Confirming the alert ends the order and leaves the main menu on top.
		s.answer(BUTTON_POSITIVE);
		assertTrue(s.host.top() instanceof MainMenuActivity);
	}

	@Test
	public void deliveryOnlyStoreConfirmsTheDeliveryWait() throws Exception {
		s.menu("Express");
		s.add("Drinks", "Sparkling Water", -1);
		s.checkout();
		// This store offers delivery alone, with a 2.00 fee, already chosen; the address is still
		// needed before Next.
		s.sees("Delivery - $2.00");
		assertFalse(s.host.screen().contains("Pickup"));
		address();
		s.click(DELIVERY_NEXT);
		s.sees("Cash on delivery");
		// Done passes with no field typed, and the summary shows cash on delivery.
		s.click(PAY);
		s.sees("Payment Method: Cash on delivery");
		s.click(R.id.order_sumary_ativity_submitorder_buttom);
		String confirmation = s.awaitAlert();
		// The confirmation's wording depends on the method; for delivery it quotes the delivery
		// wait.
		assertTrue(confirmation, confirmation.matches("Thank you, your order has been placed. It will be delivered in about 45 minutes.\nYour order number is \\d+"));
	}

	@Test
	public void pickupOnlyStoreConfirmsThePickupWait() throws Exception {
		s.menu("Downtown");
		s.add("Lunch Specials", "Slice and Soda", -1);
		s.checkout();
		// This store offers pickup alone, so Next and Done pass with nothing typed.
		s.sees("Pickup");
		assertFalse(s.host.screen().contains("Delivery -"));
		s.click(DELIVERY_NEXT);
		s.click(PAY);
		s.sees("Payment Method: Pay at the store", "I will pickup my order");
		s.click(R.id.order_sumary_ativity_submitorder_buttom);
		String confirmation = s.awaitAlert();
		assertTrue(confirmation, confirmation.matches("Thank you, your order has been placed. It will be ready to pick up in 15 minutes.\nYour order number is \\d+"));
	}

	@Test
	public void refusedOrderShowsTheServerError() throws Exception {
		s.menu("Lakeview");
		s.add("Pizzas", "Garlic Bread", -1);
		s.checkout();
		s.click(DELIVERY_NEXT);
		s.click(PAY);
		// the store closes while the user orders
		AppHost.editChannel("(?s)(Lakeview</Name>.*?<IsOpen>)true", "$1false");
		s.click(R.id.order_sumary_ativity_submitorder_buttom);
		assertEquals("Bella Forno Lakeview is closed and does not take orders now", s.awaitAlert());
		// The refusal leaves the summary on top.
		assertTrue(s.host.top() instanceof OrderSumaryActivity);
	}
}
