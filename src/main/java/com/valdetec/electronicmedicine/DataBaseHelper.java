/*
 * Keeps one SQLite helper per process and fills ZPDFFILEZ from the bundled TSV asset when it
 * creates the database. Callers share the helper through getInstance. The helper holds only the
 * application context, so an activity passed in is not kept alive. onCreate runs only when
 * emapp.sqlite does not exist yet, so a changed asset reaches only a newly made database.
 */
package com.valdetec.electronicmedicine;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The app's one database: ZPDFFILEZ lists each PDF with its list number, path, name and text, and
 * ZFAVOURITES holds the file names of the favourites. The PDF rows come from assets/pdffiles.tsv.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    private static DataBaseHelper instance;
    private final Context context;

    /**
     * Synchronized so two threads can't both see null and build two helpers. The tests clear
     * instance by reflection to get a new one.
     */
    public static synchronized DataBaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DataBaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DataBaseHelper(Context context) {
        // At version 1 with an empty onUpgrade, raising the version would call onUpgrade and leave
        // both tables as they are.
        super(context, "emapp.sqlite", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE ZPDFFILEZ (ZPLIST INTEGER, ZFILEPATH TEXT, ZREALNAME TEXT, ZFILETEXT TEXT)");
        db.execSQL("CREATE TABLE ZFAVOURITES (ZFILEPATH TEXT)");
        try {
            // each line: list number, path, name and text, separated by tabs
            BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open("pdffiles.tsv"), "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                // split gives the bind values in column order, and SQLite's INTEGER affinity
                // stores a numeric ZPLIST string such as "3" as the number 3. split drops trailing
                // empty fields, so a row with empty text yields fewer than four values.
                db.execSQL("INSERT INTO ZPDFFILEZ (ZPLIST, ZFILEPATH, ZREALNAME, ZFILETEXT) VALUES (?, ?, ?, ?)", line.split("\t"));
            }
            in.close();
        } catch (IOException e) {
            // Rethrown unchecked because onCreate can't declare IOException. The helper runs
            // onCreate inside a transaction, so the failed fill is not committed and the next open
            // tries again.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
