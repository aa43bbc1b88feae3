/*
 * Activity opened by the home menu's favourites button; onCreate only sets fav_main_with_frag as
 * its content.
 */
package com.valdetec.electronicmedicine;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class FavouritesActivity extends FragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		    
		  setContentView(R.layout.fav_main_with_frag);
		  
	}
}
