/*
 * Shows one level of the guidelines.plist asset under a guidelines banner and lets the user step
 * into nested arrays. The "ID" extra from the launching intent picks which parsed array to list,
 * and array 0 is used when it is missing. Each dict becomes a row map keyed by "ID", "Title" and
 * "image", bound into list_item rows. A tap passes the row view to ListItem, whose intent reopens
 * this screen for the row's ID or opens the row's link.
 */
package com.valdetec.electronicmedicine;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GuidelinesActivity extends ListActivity {
	/**
	 * Array index passed in by a parent row; null when this is the first level.
	 */
	String strArrayID=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_view);

		ImageView mImageView;
		// Fills the shared layout's banner image with the guidelines picture.
		mImageView = (ImageView) findViewById(R.id.bigflash);
		mImageView.setImageResource(R.drawable.guidelinesflash); 
		
		ArrayList<HashMap<String, String>> listItems = new ArrayList<HashMap<String, String>>();

		int intArrayID;
		Intent intent = getIntent();
		String str = intent.getStringExtra("ID");
		if (str != null) {
			strArrayID = str;

	} //get the ID;

		//Now open the plist and pass it to PLISTParser
		PLISTParser parser = new PLISTParser();
		
		InputStream is = null;
		try {
			is = getAssets().open("guidelines.plist");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		NodeList nlArrays = parser.getArrays(is);
		Element elementArray = (Element) nlArrays.item(0);

		
		
		// The extra is read as a decimal index, e.g. "1" selects the second array; text that is
		// not a number makes parseInt throw.
		if (strArrayID != null) { //then we are in one of the sections.
			intArrayID = Integer.parseInt(strArrayID);
			elementArray = (Element) nlArrays.item(intArrayID);
		} else
			elementArray = (Element) nlArrays.item(0);
		
		NodeList nlDicts = elementArray.getChildNodes();

		// Titles in this plist sit under "Title", and the adapter below binds that same key to
		// each row's title view.
		parser.VAL_TITLE="Title";
		parser.putDictsInListView(nlDicts, listItems);
		
		
		ListAdapter adapter = new SimpleAdapter(this, listItems, R.layout.list_item,
				new String[] {"ID", parser.VAL_TITLE, "image" }, new int[] {
						R.id.ID, R.id.title, R.id.pdflink });
		setListAdapter(adapter);
		
		

		// selecting single ListView item
		ListView lv = getListView();

		// listening to single listitem click
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListItem li = new ListItem();
				Intent intent = li.onClick(view, getApplicationContext(), GuidelinesActivity.class);
				startActivity(intent);
			}

			
		});
	}
}
