/*
 * Runs a full-text keyword search over ZPDFFILEZ and lists the matching PDFs. onCreate reads the
 * search query from the activity's intent and sets up an adapter with no cursor. onActivityCreated
 * then starts the loader, whose SQL is built from that query. When the cursor arrives it is
 * swapped into the adapter. Tapping a row opens OpenPDF with just the file name.
 */
package com.valdetec.electronicmedicine;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.loaderex.acl.SQLiteCursorLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SearchItemFrag extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /** The database. */
    private DataBaseHelper db;
    /** The query from the activity. */
    private String queryString;

    /**
     * Counts how many times a keyword occurs in ZFILETEXT. onCreateLoader replaces each quoted
     * 'Asthma' with a bind parameter. SQLite's SUBSTR starting at 0 yields the keyword minus its
     * last character, so every match shortens the text by one. For example, with "pain and PAIN"
     * and the keyword "pain", two matches drop the length from 13 to 11, giving 2.
     */
    private static final String rankOrder = "CAST(Length(ZFILETEXT) - Length(Replace(UPPER(ZFILETEXT),UPPER('Asthma'),SUBSTR(UPPER('Asthma'),0,Length(UPPER('Asthma'))))) AS INTEGER)";

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        db = DataBaseHelper.getInstance(getActivity());
        // Runs after onCreate, so queryString has already been read from the search intent when
        // onCreateLoader builds its SQL.
        getLoaderManager().initLoader(0, null, this);
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
    	super.onDestroy();
        db.close();
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the loader starts, because onCreateLoader splits queryString.
        handleIntent(getActivity().getIntent());
        String columns[] = new String[] { "ZPLIST", "ZFILEPATH", "ZREALNAME" };
        // Map to
        int[] to = new int[] { R.id.plist, R.id.filepath, R.id.realname };
                
    	// The cursor starts as null and is supplied later by swapCursor in onLoadFinished.
    	SimpleCursorAdapter myadapter = new SimpleCursorAdapter(getActivity(), R.layout.search_item, null,
                columns, to, 0) {

            public View getView(int position, View convertView, ViewGroup parent) {
                View vi = super.getView(position, convertView, parent);

                ImageView iv = (ImageView) vi.findViewById(R.id.rectimage);
                TextView tv = (TextView) vi.findViewById(R.id.plist);
                // ZPLIST must hold an integer, or parseInt throws while the row is drawn. The
                // values 1 to 4 pick a section image, and any other number gets the default image.
                int p = Integer.parseInt(tv.getText().toString());
                switch (p) {
                case 1:
                    iv.setImageResource(R.drawable.cduflash);

                    break;
                case 2:
                    iv.setImageResource(R.drawable.scoringflash);

                    break;
                case 3:
                    iv.setImageResource(R.drawable.guidelinesflash);

                    break;
                case 4:
                    iv.setImageResource(R.drawable.morelistflash);

                    break;
                default:
                    iv.setImageResource(R.drawable.bedsideflash);
                    break;
                }
                return vi;
            }
        };
        setListAdapter(myadapter);

    }

    /**
     * Stores a new intent on the activity and reads its search query.
     *
     * @param intent the intent
     */
    public void onNewIntent(Intent intent) {
        // Replacing the activity's intent keeps getActivity().getIntent() in step with the query
        // that was just read.
        getActivity().setIntent(intent);
        handleIntent(intent);
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.ListFragment#onListItemClick(android.widget.ListView, android.view.View, int, long)
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        TextView filename = (TextView) v.findViewById(R.id.filepath);
        // Only the last path segment is passed on, because OpenPDF looks for that name under
        // pdfs/.
        String fname = new File(filename.getText().toString()).getName();
        
        Intent intentPDF = new Intent(getActivity(), OpenPDF.class);
        intentPDF.putExtra("image", fname);
        startActivity(intentPDF);
    }

    /**
     * Handle intent.
     *
     * @param intent the intent
     */
    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            queryString = intent.getStringExtra(SearchManager.QUERY);
        }
    }


    /* (non-Javadoc)
     * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        SQLiteCursorLoader loader;
        // Keywords are split on runs of whitespace. A query with leading spaces yields an empty
        // first word, whose "%%" pattern matches every row.
        String kw[] = queryString.split("\\s+");
        String filter = "";
        String orderby = "";
        List<String> filterArgs = new ArrayList<String>();
        List<String> orderArgs = new ArrayList<String>();
        // Only the first five keywords are used.
        for (int i = 0; (i <= kw.length - 1) && (i < 5); i++) {
            if (filter.length() > 0) {
                // Keywords are combined with AND for matching, while their occurrence counts are
                // added together for ranking.
                filter += " AND ";
                orderby += " + ";
            }
            filter += "UPPER(ZFILETEXT) LIKE ?";
            // For example, "chest pain" gives two LIKE clauses bound to "%CHEST%" and "%PAIN%".
            filterArgs.add("%" + kw[i].toUpperCase() + "%");
            // the keyword is bound three times in the ranking expression
            orderby += rankOrder.replace("'Asthma'", "?");
            orderArgs.add(kw[i]);
            orderArgs.add(kw[i]);
            orderArgs.add(kw[i]);

        }
        // The WHERE placeholders come before the ORDER BY ones in the SQL, so the filter arguments
        // must come first in the bound array.
        filterArgs.addAll(orderArgs);

        // Every row gets _id 0. The adapter requires an _id column, but the value itself is never
        // used here.
        loader = new SQLiteCursorLoader(getActivity(), db, "SELECT (0) as _id, ZPLIST, ZFILEPATH, ZREALNAME FROM ZPDFFILEZ WHERE "
                + filter + " ORDER BY " + orderby + " DESC;",
                filterArgs.toArray(new String[filterArgs.size()]));
        return loader;
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.support.v4.content.Loader, java.lang.Object)
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
         ((SimpleCursorAdapter) getListAdapter()).swapCursor(cursor);
         // The helper is closed once the cursor has been delivered.
         db.close();

    }

    /* (non-Javadoc)
     * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoaderReset(android.support.v4.content.Loader)
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

}
