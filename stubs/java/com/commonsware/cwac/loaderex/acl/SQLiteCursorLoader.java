/*
 * Stand-in for CWAC LoaderEx's SQLiteCursorLoader, which no registry serves: a support Loader that
 * runs one raw query on the helper's database in the background and hands the cursor on.
 */
package com.commonsware.cwac.loaderex.acl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.content.AsyncTaskLoader;

public class SQLiteCursorLoader extends AsyncTaskLoader<Cursor> {

    private final SQLiteOpenHelper helper;
    private final String sql;
    private final String[] args;

    public SQLiteCursorLoader(Context context, SQLiteOpenHelper helper, String sql, String[] args) {
        super(context);
        this.helper = helper;
        this.sql = sql;
        this.args = args;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, args);
        cursor.getCount(); // reads the rows here, off the main thread
        return cursor;
    }

    @Override
    protected void onStartLoading() {
        // Queries on every start; LoaderEx redelivers its last cursor, requerying only if it has
        // none or its content changed.
        forceLoad();
    }
}
