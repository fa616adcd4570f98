/*
 * Shows a final summary of the order (total with tax, payment and delivery method, customer
 * details) and submits it to the server, then reports the server's reply. onCreate fills the
 * summary from shared data, and the submit button calls submitOrder. That builds the order XML
 * inside a message envelope and posts it asynchronously with a wait screen up.
 * urlPostRequestCompleted closes the wait screen, parses either an error or an order number, and
 * on success shows a confirmation dialog that returns to the main menu. xmlOrder and orderMsg
 * carry the built message body and the confirmation text between these steps.
 */
package com.lannezo.mobidines;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lannezo.mobidines.components.net.ComManager;
import com.lannezo.mobidines.components.vo.OrderResponseVo;
import com.lannezo.mobidines.components.vo.base.ErrorMessageVo;
import com.lannezo.mobidines.components.xml.PogoMessageParser;
import com.lannezo.mobidines.kudu.R;

import org.kxml2.io.KXmlParser;

public class OrderSumaryActivity extends BaseActivity {
	private String xmlOrder = "";
	private String orderMsg = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true);
		setContentView(R.layout.order_sumary_activity);
		setTitle("Review your order");
		
		ViewGroup layout = (ViewGroup) findViewById(R.id.order_sumary_activity_main_layout);
		BitmapDrawable bd = new BitmapDrawable(getBitmapFromChannel("background.png"));
		layout.setBackgroundDrawable(bd);
		
		TextView orderTotal = (TextView) findViewById(R.id.order_sumary_activity_order_total);
		orderTotal.setText("Order Total: " + Utils.round(getAppSharedData().getCurrentOrder().getTotalOrderWithTaxes()));
		TextView paymentMethod = (TextView) findViewById(R.id.order_sumary_activity_payment_method);
		if(getAppSharedData().getCurrentOrder().getPaymentMethod() != null) {
			paymentMethod.setText("Payment Method: " +
					getAppSharedData().getCurrentOrder().getPaymentMethod().getDescription());
		} else {
			paymentMethod.setText("Payment Method: N/A");
		}
		
		TextView deliveryMethod = (TextView) findViewById(R.id.order_sumary_activity_delivery_method);
		if(getAppSharedData().getCurrentOrder().getDeliveryMethod() != null) {
			// The stored delivery method is a numeric string: 1 means pickup and 2 means delivery.
			// Any other id leaves strDelivery null.
			int deliveryMethodId = Integer.parseInt(getAppSharedData().getCurrentOrder().getDeliveryMethod());
			String strDelivery = null;
			
			if(deliveryMethodId == 1) {
				strDelivery = "I will pickup my order";
			} else if(deliveryMethodId == 2) {
				strDelivery = "The order will be delivered to your address";
			}
			
			deliveryMethod.setText(strDelivery);
		} else {
			deliveryMethod.setVisibility(View.GONE);
		}
		
		TextView customerName = (TextView) findViewById(R.id.order_sumary_activity_customer_name);
		customerName.setText("Name: " + getAppSharedData().getUserPreferences().getName());
		
		TextView customerPhone = (TextView) findViewById(R.id.order_sumary_activity_customer_phone);
		customerPhone.setText("Phone: " + getAppSharedData().getUserPreferences().getPhoneNumber());
		
		TextView customerEmail = (TextView) findViewById(R.id.order_sumary_activity_customer_email);
		customerEmail.setText("Email: " + getAppSharedData().getUserPreferences().getEmailAddress());
				
		Button submitOrderButton = (Button) findViewById(R.id.order_sumary_ativity_submitorder_buttom);
		submitOrderButton.setOnClickListener(new View.OnClickListener() {
		     public void onClick(View v) {
		    	 submitOrder();
		     }
		});
		
	}
	
	private void submitOrder() {
		showWaitScreen();
		PogoMessageParser messageParser;
		try {
			messageParser = getMessageParser();
			// The order body is built from the customer name and phone, the current order, the
			// store and the customization map. It is then wrapped with a header carrying the
			// channel credentials, code and version.
			xmlOrder = messageParser.buildSendOrderMessage(getAppSharedData().getUserPreferences().getName(), 
												   getAppSharedData().getUserPreferences().getPhoneNumber(),
												   getAppSharedData().getCurrentOrder(),
												   getAppSharedData().getSelectedStore(),
												   getAppSharedData().getMenuCustomization().getCustomization());
			// Now build the header
			String sendMessage = "<tns:PogoMessage xmlns:tns=\"http://www.vendor.example/ComMessageSchema\" >" + 
				messageParser.buildHeaderMessage("menuOrder",
										getAppSharedData().getSelectedChannel().getChannelUserName(),
										getAppSharedData().getSelectedChannel().getChannelPassword(),
										getAppSharedData().getSelectedChannel().getChannelCode(),
										getAppSharedData().getSelectedChannel().getChannelVersion()) +
					"<MessageBody>" + xmlOrder + "</MessageBody></tns:PogoMessage>";
			// The post is made with this activity and call id 0. urlPostRequestCompleted has the
			// matching data and callId parameters, and the wait screen stays up until it runs.
			ComManager.getInstance().doAsyncPostURL(sendMessage, this, 0, null, false, true);
		} catch (Exception ex) {
			// Building errors close the wait screen here, because no reply will arrive to close
			// it.
			closeWaitScreen();
			showAlert("Error building order message: " + ex.getMessage());
		}
		
	}

	public boolean urlPostRequestCompleted(String data, int callId, Object context) {
		KXmlParser parser;
		boolean returnValue;
		
		closeWaitScreen();
		// A reply containing an error status is handled as an error. The index must be above zero,
		// so the marker cannot be at the very start of the data.
		if(data.indexOf("<MessageStatus>ERROR</MessageStatus>") > 0) {
			// Process error
			PogoMessageParser messageParser = getMessageParser();
			try {
				parser = messageParser.createParser(data);
				// The status is parsed first on the same parser, so the error message or order
				// number is read from the position after it.
				messageParser.parseReturnMessageStatus(parser);
			} catch (Exception e) {
				showAlert("Error while processing your order, please try to send it again. (Cannot parse server response)");
				return false;
			}

			ErrorMessageVo errMsg = messageParser.parseErrorMessage(parser);
			showAlert(errMsg.getErrorMessage());
			returnValue = false;
		} else {
			PogoMessageParser messageParser = getMessageParser();
			OrderResponseVo orderResp;
			try {
				parser = messageParser.createParser(data);
				messageParser.parseReturnMessageStatus(parser);
				orderResp = messageParser.parseOrderNumber(parser);
			} catch (Exception e) {
				showAlert("Error while processing your order, please try to send it again. (Invalid server response)");
				return false;
			}
			String orderMessage;
			// Important, check if we have a custom message from server
			if(orderResp.getCustomConfirmationMessage() != null && orderResp.getCustomConfirmationMessage().trim().length() > 0) {
				orderMessage = "Order number: " + orderResp.getOrderId();
				orderMessage = orderMessage + "\n" + orderResp.getCustomConfirmationMessage();
			} else {
				// Delivery method 2 gives delivery wording and any other value gives pickup
				// wording. A wait time is quoted only when it is positive.
				if(Integer.parseInt(getAppSharedData().getCurrentOrder().getDeliveryMethod()) == 2) {
					if(orderResp.getExpectedWaitInMinutes() > 0) {
						orderMessage = "Thank you, your order has been placed. It will be delivered in about " + 
								orderResp.getExpectedWaitInMinutes() + " minutes.\n" +
								"Your order number is " + orderResp.getOrderId();
					} else {
						orderMessage = "Thank you, your order has been placed. It will be delivered in a few minutes.\n" +
								"Your order number is " + orderResp.getOrderId();
					}
				} else {
					if(orderResp.getExpectedWaitInMinutes() > 0) {
						orderMessage = "Thank you, your order has been placed. It will be ready to pick up in " + 
								orderResp.getExpectedWaitInMinutes() + " minutes.\n" +
								"Your order number is " + orderResp.getOrderId();
					} else {
						orderMessage = "Thank you, your order has been placed. It will be ready to pick up in a few minutes.\nYour order number is " + 
								orderResp.getOrderId();
					}
				}
			}
			
			// Kept in a field so that the UI-thread runnable below can read it.
			orderMsg = orderMessage;
			// The dialog is created and shown on the UI thread, whatever thread delivered this
			// callback.
			runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog alert = new AlertDialog.Builder(OrderSumaryActivity.this).create();
					alert.setButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent mainMenuIntent = new Intent(OrderSumaryActivity.this,  MainMenuActivity.class);
							// With CLEAR_TOP, activities above an existing main menu instance are
							// finished, so the checkout screens are not left behind it.
							mainMenuIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(mainMenuIntent);
						}
					});
					alert.setMessage(orderMsg);
					alert.show();
				}
			});

			returnValue = true;
		}
		
		return returnValue;
	}

    public void pushMessageReceived(String data, int callId, Object context) {
    }
}
