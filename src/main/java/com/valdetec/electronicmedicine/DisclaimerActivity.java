/*
 * Gate screen shown before the main menu. Accepting opens HomeMenu and closes this screen, and
 * declining sends the user to the device home screen.
 */
package com.valdetec.electronicmedicine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class DisclaimerActivity extends Activity {

	Button btnDeclineDisclaimer, btnAcceptDisclaimer;
	public static final String PREFS_NAME = "MyPrefsFile";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disclaimer_screen);

		 btnDeclineDisclaimer = (Button)findViewById(R.id.btnDeclineDisclaimer);
		 btnAcceptDisclaimer = (Button)findViewById(R.id.btnAcceptDisclaimer);
        
		 btnAcceptDisclaimer.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
				     Intent who = new Intent(getApplicationContext(), HomeMenu.class);//move on to the MenuActivity
				     startActivity(who); //start it
				     // Finishing here removes the disclaimer from the back stack, so pressing Back
				     // in HomeMenu does not return to it.
				     finish(); //end this activity
					}
			});
		 
		 btnDeclineDisclaimer.setOnClickListener(new View.OnClickListener(){
		    	public void onClick(View arg0) {
		    	    // ACTION_MAIN with CATEGORY_HOME starts the launcher; this activity is not
		    	    // finished, so it remains in its task behind the home screen.
		    	    Intent intent = new Intent(Intent.ACTION_MAIN);
		    	    intent.addCategory(Intent.CATEGORY_HOME);
		    	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	    startActivity(intent);
		    	  }
		    	 });
		  
		
		
	}
}
