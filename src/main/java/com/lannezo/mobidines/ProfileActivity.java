/*
 * Shows a four-row options list on a channel background: personal info, share on Facebook, share
 * by email and contact support. Each row's list position picks the action in the click handler, so
 * the order of the addRow calls must match the position branches. The Facebook client is created
 * at the end of onCreate and restored from the session store. onActivityResult forwards results to
 * it, and the dialog listener logs whether the share produced a post id.
 */
package com.lannezo.mobidines;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.lannezo.mobidines.components.ui.ImageListAdapter;
import com.lannezo.mobidines.facebook.BaseDialogListener;
import com.lannezo.mobidines.facebook.BaseRequestListener;
import com.lannezo.mobidines.facebook.SessionEvents;
import com.lannezo.mobidines.facebook.SessionStore;
import com.lannezo.mobidines.kudu.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends BaseActivity {

	private ListView listView = null;
	private ImageListAdapter optionsAdapter = null;
	
	// Facebook integration
    public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
    /**
     * Created in onCreate; the share branch and onActivityResult use it.
     */
    private Facebook mFacebook;
    private AsyncFacebookRunner mAsyncRunner;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);
		setContentView(R.layout.profile_activity);

		LinearLayout layout = (LinearLayout)findViewById(R.id.profile_activity_main_layout);
		BitmapDrawable bd = new BitmapDrawable(getBitmapFromChannel("background.png"));
		
		layout.setBackgroundDrawable(bd);
	
		this.listView = (ListView) findViewById(R.id.profile_ativity_list);
		this.optionsAdapter = new ImageListAdapter(this,
				R.layout.row_image_with_single_text_line);

		this.listView.setAdapter(this.optionsAdapter);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView parent, View view, int position,
							long id) {

						// Positions 0 to 3 follow the order of the addRow calls below.
						if (position == 0) {
							
							// Personal Info
							Intent mIntent = new Intent(ProfileActivity.this,
							ActivationActivity.class);
							startActivity(mIntent);

						}
						
						else if (position == 1) {
							// Facebook
									
							final String donwloadLink = "http://get.dinerapp.example/" + getAppSharedData().getSelectedChannel().getChannelCode();
							final String restaurantName = getAppSharedData().getSelectedChannel().getChannelName();
							
							Bundle parameters = new Bundle();
							parameters.putString("message",
									"I'm using MobiDines to be updated of " + restaurantName + " latest news." );
							// The attachment is passed as a JSON string built by concatenation,
							// with the same link as both the title target and the image target.
							parameters.putString(
									"attachment",
									"{"
											+ "\"name\":\"Download "
											+ restaurantName
											+ " application for Android, iPhone and BlackBerry\","
											+ "\"href\":\"" +  donwloadLink + "\","
											+ "\"media\":[{\"type\":\"image\",\"src\":\"http://www.company.example/facebook_logo.png\",\"href\":\"" + donwloadLink + "\"}]"
											+ "}");

							// Opens the stream.publish dialog; its result arrives in
							// SampleDialogListener.onComplete.
							mFacebook.dialog(ProfileActivity.this, "stream.publish",
									parameters, new SampleDialogListener());

						}
						
						else if (position == 2) {
							
							// Email							

							final String donwloadLink = "http://get.dinerapp.example/" + getAppSharedData().getSelectedChannel().getChannelCode();
							final String restaurantName = getAppSharedData().getSelectedChannel().getChannelName();
							
							String emailText ="<HTML><BODY>";
							emailText += "<br/><span style=\"font-weight: bold;\">Download " + restaurantName + " application for Android, iPhone and BlackBerry. Click <a href=\"" + donwloadLink + "\" target=\"_new\">here</a></span><br />";
							emailText += "<a href=\"" + donwloadLink + "\" target=\"_new\"><img height=\"120\" width=\"120\" src=\"http://www.company.example/facebook_logo.png\" /></a>";
							emailText += "</BODY></HTML>";            
			                    
							// ACTION_SEND with text/html lets the user pick any app that takes the
							// message; the HTML is converted by Html.fromHtml into styled text for
							// EXTRA_TEXT.
							Intent emailIntent = new Intent(Intent.ACTION_SEND);
							
							emailIntent.setType("text/html");
							emailIntent.putExtra(Intent.EXTRA_SUBJECT, "I'm using MobiDines to be updated of " + restaurantName + " latest news.");
							emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailText));			
							
							startActivity(emailIntent);
							
						}
						
						else if (position == 3) {
							
							// Contact support							

							final String restaurantName = getAppSharedData().getSelectedChannel().getChannelName();
							
							Intent emailIntent = new Intent(Intent.ACTION_SEND);
							
							emailIntent.setType("text/html");
							// EXTRA_EMAIL takes an array of recipients; here it is the single
							// support address.
							emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@company.example"});
							emailIntent.putExtra(Intent.EXTRA_SUBJECT, "MobiDines support request - (" + restaurantName + ")");
							emailIntent.putExtra(Intent.EXTRA_TEXT, "Describe your problem...");			
							
							startActivity(emailIntent);
							
						}
						
						else {
							showAlert("No saved orders!");
						}
					}
				});

			// One arrow bitmap is decoded once and shared by all four rows.
			Bitmap arrow = BitmapFactory.decodeResource(getResources(),
				R.drawable.arrow_list);
		this.optionsAdapter.addRow(arrow, BitmapFactory.decodeResource(getResources(),
				R.drawable.personal_info_icon), "Personal Info", "personal_info");
		this.optionsAdapter.addRow(arrow, BitmapFactory.decodeResource(getResources(),
				R.drawable.facebook_profile_icon), "Share on Facebook", "facebook");
		this.optionsAdapter.addRow(arrow, BitmapFactory.decodeResource(getResources(),
				R.drawable.email_icon), "Share by email", "email");
		this.optionsAdapter.addRow(arrow, BitmapFactory.decodeResource(getResources(),
				R.drawable.email_icon), "Contact Support", "support");

		// Facebook initialization
		mFacebook = new Facebook(APP_ID);
        mAsyncRunner = new AsyncFacebookRunner(mFacebook);
        
		// Runs after the client exists so the stored session can be applied to it.
		SessionStore.restore(mFacebook, this);
        SessionEvents.addAuthListener(new SampleAuthListener());
        SessionEvents.addLogoutListener(new SampleLogoutListener());
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every activity result to the client so that a Facebook sign-in started from this
        // screen can complete.
        mFacebook.authorizeCallback(requestCode, resultCode, data);
    }	
    
    /**
     * Both callbacks are empty; registering it only keeps the session events wired up.
     */
    public class SampleAuthListener implements SessionEvents.AuthListener {

    	@Override
    	public void onAuthSucceed() {
    	}

    	@Override
    	public void onAuthFail(String error) {
    	}
    }

    public class SampleLogoutListener implements SessionEvents.LogoutListener {
    	@Override
    	public void onLogoutBegin() {
    	}

    	@Override
    	public void onLogoutFinish() {
    	}
    }

    public class SampleDialogListener extends BaseDialogListener {

        @Override
        public void onComplete(Bundle values) {
            // A post id in the result means a post was made; without one the dialog ended with no
            // post.
            final String postId = values.getString("post_id");
            if (postId != null) {
                Log.d("Facebook-Example", "Dialog Success! post_id=" + postId);
                ProfileActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	// Do nothing
                    }
                });
            } else {
                Log.d("Facebook-Example", "No wall post made");
            }
        }
    }	
    
    /**
     * Reads the new post's id from a Graph response; on a JSON or Facebook error the message keeps
     * the placeholder "<empty>".
     */
    public class WallPostRequestListener extends BaseRequestListener {

		@Override
		public void onComplete(final String response, final Object state) {
			Log.d("Facebook-Example", "Got response: " + response);
			String message = "<empty>";
			try {
				JSONObject json = Util.parseJson(response);
				message = json.getString("id");
			} catch (JSONException e) {
				Log.w("Facebook-Example", "JSON Error in response");
			} catch (FacebookError e) {
				Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
			}
			final String text = "Your Wall Post: " + message;
			ProfileActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
    }
}
