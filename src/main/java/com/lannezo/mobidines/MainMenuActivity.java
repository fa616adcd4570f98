/*
 * Builds the main screen as four tabs (Home, Locations, About, Profile), each with a label, an
 * icon and its own activity launched through an Intent. The TabHost is kept in a public static
 * field so other classes can reach it. When MainActivity.DISABLE_ORDER is true, a notice about
 * ordering is shown after setup.
 */
package com.lannezo.mobidines;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.lannezo.mobidines.kudu.R;

public class MainMenuActivity extends TabActivity {
  /**
   * Overwritten on every onCreate and null until this activity has been created once.
   */
  public static TabHost tabHost;
    
  private TabHost.TabSpec firstTabSpec;
  private TabHost.TabSpec secondTabSpec;
  private TabHost.TabSpec thirdTabSpec;
  private TabHost.TabSpec fourthTabSpec;
    
  @Override
  protected void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);

         
     setContentView(R.layout.main_menu_tab);  
     tabHost = (TabHost) this.findViewById(android.R.id.tabhost);        		
     
     firstTabSpec = tabHost.newTabSpec("tab1"); 
     secondTabSpec = tabHost.newTabSpec("tab2");
     thirdTabSpec = tabHost.newTabSpec("tab3");
     fourthTabSpec = tabHost.newTabSpec("tab4");
     //initialize tab indicators
     firstTabSpec.setIndicator("Home", this.getResources().getDrawable(R.drawable.ic_home));
     secondTabSpec.setIndicator("Locations", this.getResources().getDrawable(R.drawable.ic_locations));
     thirdTabSpec.setIndicator("About", this.getResources().getDrawable(R.drawable.ic_about));
     fourthTabSpec.setIndicator("Profile", this.getResources().getDrawable(R.drawable.ic_profile)); 
     
     firstTabSpec.setContent(new Intent(this, HomeActivity.class));
     secondTabSpec.setContent(new Intent(this, LocationsListActivity.class));
     thirdTabSpec.setContent(new Intent(this, AboutActivity.class));
     fourthTabSpec.setContent(new Intent(this, ProfileActivity.class));        
       		
     // Tabs show in the order they are added, so Home comes first.
     tabHost.addTab(firstTabSpec);
     tabHost.addTab(secondTabSpec);
     tabHost.addTab(thirdTabSpec);
     tabHost.addTab(fourthTabSpec);
     if (MainActivity.DISABLE_ORDER)
        runOnUiThread(new OrderNoticeRunnable(this));
  }
}
