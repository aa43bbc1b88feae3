/*
 * Lists the user's favourite PDFs from the SQLite database and lets the user open or remove them
 * with gestures. onCreate builds a cursor adapter that starts with no cursor. onActivityCreated
 * opens the database and starts loader 0, whose query joins ZFAVOURITES to ZPDFFILEZ, and
 * onLoadFinished swaps the result into the adapter. A GestureDetector on the ListView turns a
 * single tap into an OpenPDF launch. A left-to-right fling deletes the row's favourite and
 * restarts the loader to refresh the list.
 */
package com.valdetec.electronicmedicine;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.loaderex.acl.SQLiteCursorLoader;

import java.io.File;

public class FavouritesItemFrag extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;
	SimpleCursorAdapter myadapter; SQLiteDatabase mydb;
	private DataBaseHelper db;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		db = DataBaseHelper.getInstance(getActivity());
		mydb = db.getReadableDatabase();
		// Loader id 0 uses this fragment as its callbacks; onFling restarts the same id after a
		// delete.
		getLoaderManager().initLoader(0, null, this);
		
		//implement gestures 
			gestureDetector = new GestureDetector(getActivity(), new MyGestureDetector());
		    gestureListener = new View.OnTouchListener() {
		        public boolean onTouch(View v, MotionEvent event) {
		            return gestureDetector.onTouchEvent(event);
		        }
		    };
		    ListView lv = getListView();
		    // Every touch on the list goes through the detector, which is how rows are opened and
		    // removed.
		    lv.setOnTouchListener(gestureListener);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		db.close();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);

		  String[] mFromColumns = { "ZPLIST", "ZFILEPATH", "ZREALNAME"};
		  
		  // The cursor starts null and arrives in onLoadFinished; flag 0 registers no content
		  // observer, so new data comes only through the loader.
		  myadapter = new SimpleCursorAdapter(getActivity(),R.layout.search_item,null,mFromColumns,   
				  new int[] { R.id.plist, //ZPLIST
				  R.id.filepath,
					 R.id.realname}
					        				,0){
			
			  @Override
			  public View getView(int position, View convertView, ViewGroup parent) {
			    View vi = super.getView(position, convertView, parent);
			    ImageView iv = (ImageView) vi.findViewById(R.id.rectimage);
			    TextView tv = (TextView) vi.findViewById(R.id.plist);
			   
			    
			    // The plist column must hold an integer or parseInt throws; e.g. "3" shows the
			    // guidelines icon, while 0 or any unlisted number gets the bedside icon.
			    int p = Integer.parseInt(tv.getText().toString());
			    
			    // icon of the list the item comes from
			    switch (p) {
			    
			    case 1: 	iv.setImageResource(R.drawable.cduflash);
			    			break;
			    case 2: 	iv.setImageResource(R.drawable.scoringflash);
							break;
			    case 3: 	iv.setImageResource(R.drawable.guidelinesflash);
							break;
			    case 4: 	iv.setImageResource(R.drawable.morelistflash);
							break;
			    default: iv.setImageResource(R.drawable.bedsideflash);
						break;
			    }
			   
			    return vi;
			  }
			};
			
			setListAdapter(myadapter);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
		// Every row gets _id 0, a column the cursor adapter requires. The LIKE matches a file
		// whose full path ends with the stored favourite, e.g. "abc.pdf" matches "docs/abc.pdf".
		// Grouping by name and path keeps one row per file even when it is listed under several
		// plists, and Min picks the smallest plist number for the icon.
		SQLiteCursorLoader loader = new SQLiteCursorLoader(getActivity(),db,
				"SELECT DISTINCT 0 AS _id, " +
                "Min(P.ZPLIST) AS ZPLIST, P.ZREALNAME, P.ZFILEPATH " +
				"FROM ZFAVOURITES F " +
				"INNER JOIN ZPDFFILEZ P " +
				"ON P.ZFILEPATH LIKE '%' || F.ZFILEPATH " +
				"GROUP BY  P.ZREALNAME, P.ZFILEPATH " +
				"ORDER BY P.ZFILEPATH DESC;", null); //so we don't have all duplicates
		
		return loader;
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		
	((SimpleCursorAdapter) getListAdapter()).swapCursor(cursor);
	 db.close();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
	}
	
	/**
	 * Swipe limits in pixels and pixels per second, checked in onFling.
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
    	
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // A fling that drifts more than 250 px vertically counts as a scroll, not a swipe.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;

                // right to left swipe is ignored
                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    return false;
                } 
                else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // left to right swipe removes the item from the favourites
              int i; View v;
              ListView lv = getListView();
               // pointToPosition returns a negative value when the fling did not start on a row.
               i = lv.pointToPosition((int)e1.getX(),(int)e1.getY());
               if (i >= 0) {
              
                   // getChildAt counts only visible rows, so the adapter position is shifted by
                   // the first visible one.
                   v = lv.getChildAt(i - lv.getFirstVisiblePosition());
                   
                   // Only the last path segment is kept, e.g. "/x/pdf/abc.pdf" gives "abc.pdf",
                   // and the DELETE compares that with ZFAVOURITES.ZFILEPATH.
                   String fname = new File(((TextView) v.findViewById(R.id.filepath)).getText().toString()).getName();
                   Log.d("FAV","deleting...");
                   SQLiteDatabase xdb = db.getWritableDatabase();
                   xdb.execSQL("DELETE FROM ZFAVOURITES WHERE ZFILEPATH=?", new Object[] { fname });
                   Log.d("FAV","deleting OK");
                   xdb.close();
                  
                   //inform list to refresh
                   setListAdapter(myadapter);
                   myadapter.notifyDataSetChanged();
                   // Restarting the loader re-runs the join, so the removed file drops out of the
                   // list.
                   getActivity().getSupportLoaderManager().restartLoader(0, null, FavouritesItemFrag.this);
                   Toast.makeText(getActivity(), "Item Removed", Toast.LENGTH_SHORT).show();
                   
               }	
                }
            } catch (Exception e) {
                // nothing
            }
            // Every path through onFling reports the fling as not consumed, and any exception is
            // swallowed.
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
        	// open the tapped item's pdf
        	ListView lv = getListView();
        	int position = lv.pointToPosition((int) e.getX(), (int) e.getY());
        	if (position < 0) {
        		return false; // not on a row, e.g. below the last one
        	}
        	View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
        	// The row's file name goes to OpenPDF under "image", the same extra ListItem uses for
        	// local PDFs.
        	String fname = new File(((TextView) row.findViewById(R.id.filepath)).getText().toString()).getName();
        	
        	 	Intent intentPDF = new Intent(getActivity(), OpenPDF.class);
   
        		intentPDF.putExtra("image", fname);
        		startActivity(intentPDF); 
            
           return true;
        }
    }
    
   
}
