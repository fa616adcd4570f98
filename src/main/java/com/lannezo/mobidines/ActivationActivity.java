/*
 * Collects the user's name, phone and email, sends them to the server as an activateUser message,
 * and saves them locally once the server confirms. Continue checks the fields, shows a wait screen
 * and posts the XML envelope asynchronously with this activity as the receiver. A successful reply
 * comes back through urlPostRequestCompleted, which stores the values in the shared preferences
 * and the database and closes the screen. A failed reply comes back through
 * pogoMessageRequestError, which shows the server's error text.
 */
package com.lannezo.mobidines;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lannezo.mobidines.components.db.DBManager;
import com.lannezo.mobidines.components.net.ComManager;
import com.lannezo.mobidines.components.vo.base.ErrorMessageVo;
import com.lannezo.mobidines.components.vo.base.UserPreferencesVo;
import com.lannezo.mobidines.components.xml.PogoMessageParser;
import com.lannezo.mobidines.kudu.R;

import org.kxml2.io.KXmlParser;

public class ActivationActivity extends BaseActivity {
	
	private EditText edtName  = null;
	private EditText edtPhone = null;
	private EditText edtEmail = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true);
		
		setContentView(R.layout.activation_activity);

		setTitle("Personal Info");
		
		edtName  = (EditText)this.findViewById(R.id.Activation_Activity_NameEdit);
		edtPhone = (EditText)this.findViewById(R.id.Activation_Activity_PhoneEdit);
		edtEmail = (EditText)this.findViewById(R.id.Activation_Activity_EmailEdit);
		
		UserPreferencesVo userPref = getAppSharedData().getUserPreferences();
		// Fields are prefilled only when the stored name differs from the default name, so a
		// first-time user sees empty fields; getName() must not return null here.
		if(!userPref.getName().equals(MainActivity.DEFAULT_USER_NAME)){
			edtEmail.setText(userPref.getEmailAddress());
			edtPhone.setText(userPref.getPhoneNumber());
			edtName.setText(userPref.getName());
		}
		
		Button btBack = (Button)findViewById(R.id.Activation_Activity_Back_Buttom);
		btBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActivationActivity.this.finish();
			}
		});
		
		Button bt = (Button)findViewById(R.id.Activation_Activity_Continue_Buttom);
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checks run in name, phone, email order and stop at the first empty field, so one
				// tap shows at most one alert; spaces alone pass because length is checked
				// untrimmed.
				if(edtName.getText().length() <= 0){
					showAlert("Please enter your name, this information will be used when you buy tickets.");
				} else if(edtPhone.getText().length() <= 0){
					showAlert("Please enter your phone number, this information will be used when you buy tickets.");
				} else if(edtEmail.getText().length() <= 0){
					showAlert("Please enter your email address, this information will be used when you buy tickets.");
				} else {
					
					showWaitScreen();

					PogoMessageParser messageParser = getMessageParser();
					String headerMsg = messageParser.buildHeaderMessage("activateUser", getAppSharedData().getUserName(), getAppSharedData().getPassword(), "", "");
					
					// Each value is XML-encoded before it goes into the body, so characters such
					// as < or & cannot break the envelope; the last three arguments are sent
					// empty.
					String xmlContent = messageParser.buildActivationMessage(Utils.encodeXmlString(edtName.getText().toString()), Utils.encodeXmlString(edtPhone.getText().toString()),Utils.encodeXmlString(edtEmail.getText().toString()), "", "", "");
					String sendMessage = "<tns:PogoMessage xmlns:tns=\"http://www.lannezo.com/PogoComMessageSchema\" >" + headerMsg + "<MessageBody>" + xmlContent + "</MessageBody></tns:PogoMessage>";
					ComManager.getInstance().doAsyncPostURL(sendMessage, ActivationActivity.this, 1, null, true, false);
				}
			}
		});
	}
	
	public boolean urlPostRequestCompleted(String resultStr, int requestType, Object stateObj) {
		// When the base handling returns false, nothing below runs: the wait screen stays open and
		// nothing is saved.
		if(super.urlPostRequestCompleted(resultStr, requestType, stateObj) == false){
			return false;
		}
		closeWaitScreen();
		
		PogoMessageParser messageParser = getMessageParser();
		KXmlParser parser = null;
		try { 
			parser = messageParser.createParser(resultStr);
			// Any exception from building the parser or reading the status shows its message and
			// returns false, leaving the stored preferences unchanged.
			messageParser.parseReturnMessageStatus(parser);
		} catch (Exception e) {
			showAlert(e.getMessage());
			return false;
		}
		
		/* fill user prefereces */
		getAppSharedData().getUserPreferences().setPhoneNumber(edtPhone.getText().toString().trim());
		getAppSharedData().getUserPreferences().setEmailAddress(edtEmail.getText().toString().trim());
		getAppSharedData().getUserPreferences().setName(edtName.getText().toString().trim());
		
		// Saving after the shared object is updated keeps the in-memory and stored preferences the
		// same.
		DBManager.getInstance().saveUserPreferences(getAppSharedData().getUserPreferences());

		/* Activation successful , finish this screen */
		finish();
		
		return true;
	}
	
	public void pogoMessageRequestError(String resultStr, int requestType, Object stateObj) {
		closeWaitScreen();
		PogoMessageParser messageParser = getMessageParser();
		KXmlParser parser = null;
		try { 
			parser = messageParser.createParser(resultStr);
			messageParser.parseReturnMessageStatus(parser);
		} catch (Exception e) {
			showAlert(e.getMessage());
			return;
		}
		
		// The same parser reads the status first and then the error body, so these two calls must
		// keep this order.
		ErrorMessageVo errMsg = messageParser.parseErrorMessage(parser);
		showAlert(errMsg.getErrorMessage());

	}
	
}
