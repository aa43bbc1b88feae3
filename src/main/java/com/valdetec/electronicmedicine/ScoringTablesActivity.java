/*
 * Lists the entries of one array from the bundled scoringlist.plist asset. With no "ID" extra it
 * shows the first array in document order; with one, it shows the array at that index. Each tapped
 * row therefore relaunches this activity one level deeper. Titles are read from "name" keys rather
 * than "Title".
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

public class ScoringTablesActivity extends ListActivity {
 
    /**
     * Null on the top-level screen; otherwise it holds the array index passed by the row that was
     * tapped.
     */
    String strArrayID = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_view);
        
        ImageView bigflash = (ImageView) findViewById(R.id.bigflash);
        bigflash.setImageResource(R.drawable.scoringflash);

        ArrayList<HashMap<String, String>> listItems = new ArrayList<HashMap<String, String>>();
        
        strArrayID = getIntent().getStringExtra("ID");			//Stores array number
        
       
        PLISTParser parser = new PLISTParser();
        
		InputStream is = null;
		try {
			is = getAssets().open("scoringlist.plist");
		} catch (IOException e) {
			e.printStackTrace();
		}
		NodeList nlArrays = parser.getArrays(is);

        // Item 0 is the outermost array, because getElementsByTagName lists arrays in document
        // order.
        Element elementArray = (Element)nlArrays.item(0);    //Works for the "Scoring" Main List (eg APGAR)
        
        if (strArrayID!=null){
        	// parseInt throws on text that is not a number. For example, an extra of "3" selects
        	// the fourth array in the whole file.
        	int intArrayID = Integer.parseInt(strArrayID);
        	elementArray = (Element)nlArrays.item(intArrayID);    //Works for the "Sub" Lists (eg Neonatal:)
            
        }
      
        NodeList nlDicts = elementArray.getChildNodes();
        // Must run before putDictsInListView and before the adapter's from-keys are built, because
        // both read the current value as the map key.
        parser.VAL_TITLE="name";  //Made "Name" generic for scoring tables
        parser.putDictsInListView(nlDicts, listItems);
        
        
        // Binds each map's ID, title and link into hidden or visible views of list_item; ListItem
        // later reads the row from those views.
        ListAdapter adapter = new SimpleAdapter(this, listItems,
                R.layout.list_item,
                new String[] { "ID", parser.VAL_TITLE, "image"}, new int[] {
                        R.id.ID, R.id.title, R.id.pdflink });
        
        
        
 
        setListAdapter(adapter);
        // selecting single ListView item
        ListView lv = getListView();
        // listening to single list item on click
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                {
                	ListItem li = new ListItem();
        			// ListItem.onClick is given the tapped row view and this class as the target,
        			// so a drill-down opens another ScoringTablesActivity.
        			Intent intent = li.onClick(view, getApplicationContext(), ScoringTablesActivity.class);
        			// starting new activity
        		    startActivity(intent);
                }
                
            }
        });
}
}
