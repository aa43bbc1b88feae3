/*
 * Main menu screen: it attaches a search view to this activity's searchable configuration and
 * binds each menu button to the screen it opens. addListenerOnButton finds buttons by resource
 * name and starts the matching activity through reflection. Position i in menuActivities is tied
 * to the id "Button" + (i + 1), so the array order must match the button ids in the layout.
 */
package com.valdetec.electronicmedicine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

@SuppressLint("SdCardPath")
public class HomeMenu extends Activity {
	ImageButton imagebtn;
	public static final String PREFS_NAME = "MyPrefsFile";

	/**
	 * Package name, set in addListenerOnButton and used both for class names and for resource
	 * lookups.
	 */
	public static String PKG;

	private SearchView searchView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_menu_view);
		
		//Search
        SearchManager searchManager =
               (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchableInfo searchableInfo =
               searchManager.getSearchableInfo(getComponentName());
        searchView = (SearchView)findViewById(R.id.searchView1);
        // Links the view to the search configuration registered for HomeMenu's component.
        searchView.setSearchableInfo(searchableInfo);
        
        addListenerOnButton();
      
		
	}	

	public void addListenerOnButton() {
		PKG = getApplicationContext().getPackageName();
		
		
		
		// button i+1 opens the i-th activity
		final String[] menuActivities = {"BedsideActivity",
				"ScoringTablesActivity","CDUActivity","NotesActivity","GuidelinesActivity","TwitterActivity",
				"FavouritesActivity","MoreActivity"
				};
		int resID;
		String buttonID;
		for (int i = 0; i <= menuActivities.length - 1; i++) {
			// A new final string each iteration, so every listener keeps its own class name.
			final String theClass = PKG + "." + menuActivities[i];
			 // e.g. i = 2 gives "Button3", which opens CDUActivity.
			 buttonID = "Button" + (i + 1);
			 // getIdentifier returns 0 when no id has that name; findViewById then gives null and
			 // the button is skipped.
			 resID = getResources().getIdentifier(buttonID, "id", PKG);
			imagebtn = (ImageButton) findViewById(resID);
			
			if (imagebtn != null) {
				imagebtn.setOnClickListener(new View.OnClickListener() { //process the click
					public void onClick(View arg0) {
						try {
							final Intent whereNext = new Intent(HomeMenu.this,  Class.forName(theClass));
							
				            startActivity(whereNext);
				            
				        } catch (ClassNotFoundException e) {
				        	// A name that matches no class only logs a warning, and the menu stays
				        	// open.
				        	Log.w("ERR","Activity not opened");
				            e.printStackTrace();
				        }
					}				
					
				});
				
			}
		}
	}

}
