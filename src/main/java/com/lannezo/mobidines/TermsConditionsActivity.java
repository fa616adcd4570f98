/*
 * Shows the terms and conditions screen and reports the user's choice to the caller: Accept
 * finishes with RESULT_OK, Exit with RESULT_CANCELED.
 */
package com.lannezo.mobidines;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lannezo.mobidines.kudu.R;

public class TermsConditionsActivity extends BaseActivity {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, false);
        setContentView(R.layout.terms_and_conditions_activity);
        
        Button bt = (Button) findViewById(R.id.TermsCond_Accept_Buttom);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {        	
                // Perform action on click
            	setResult(RESULT_OK);
            	finish();
            }
        });
        Button bt1 = (Button) findViewById(R.id.TermsCond_Exit_Buttom);
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {        	
                // Perform action on click
            	setResult(RESULT_CANCELED);
            	finish();
            }
        });	
        
    }
}
