/*
 * Shows one PDF, named by the "image" extra, with buttons to open it in a viewer app, send it by
 * email, or add it to favourites. Opening and emailing both look for the file under pdfs/ on
 * external storage. When the file is missing, getOnlinePDF downloads it on a background thread and
 * then calls viewPDF or emailPDF on the UI thread. The writable database handle opened in onCreate
 * is shared with the favourite listener, and the helper is closed in onDestroy.
 */
package com.valdetec.electronicmedicine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("WorldReadableFiles")
public class OpenPDF extends Activity {

    /**
     * Helper from DataBaseHelper.getInstance; it is closed in onDestroy.
     */
    private DataBaseHelper db;
    /**
     * Opened once in onCreate and reused by the favourite button's insert, so it must be set
     * before any click can run.
     */
    SQLiteDatabase mydb;

    // Called when the activity is first created.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_view);
        db = DataBaseHelper.getInstance(this);
        
        mydb = db.getWritableDatabase();
        // Matches rows by exact path; only the number of rows is used.
        String countQuery = "SELECT  * FROM ZFAVOURITES WHERE ZFILEPATH=?;";

        // String.valueOf turns a missing extra into the text "null", so the lookup and any later
        // favourite use that literal string.
        Cursor cursor = mydb.rawQuery(countQuery, new String[] { String.valueOf(getIntent().getStringExtra("image")) });
        int cnt = cursor.getCount();
        cursor.close();
        
        Button FavButton = (Button) findViewById(R.id.favouriteButton);
        // One or more matching rows hides the button, so a file already in favourites cannot be
        // added again from this screen.
        if (cnt > 0) {

            FavButton.setVisibility(View.GONE);
        }
        Button button;
        // OpenPDF Button
        button = (Button) findViewById(R.id.OpenPdfButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String strPDFLink = getIntent().getStringExtra("image");
                try {
                    // The path is external storage plus /pdfs/ plus the name, the same place
                    // viewPDF, emailPDF and emappService use.
                    File af = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "pdfs/"
                            + strPDFLink);
                    if (!af.exists()) {
                        Log.d("MOTH", "Get online pdf " + strPDFLink);
                        // Passing false makes the download finish by opening the file rather than
                        // emailing it.
                        getOnlinePDF(strPDFLink, af, false);
                    } else {
                        Log.d("MOTH", "Get local " + af.toString());
                        viewPDF(strPDFLink);
                    }
                } catch (Exception e) {
                    Log.e("tag", e.getMessage());
                }
            }
        });
        // Email PDF
        button = (Button) findViewById(R.id.EmailPdfButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String strPDFLink = getIntent().getStringExtra("image");
                try {
                    File af = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "pdfs/"
                            + strPDFLink);
                    if (!af.exists()) {
                        // Passing true makes the download finish by emailing the file instead of
                        // opening it.
                        getOnlinePDF(strPDFLink, af, true);
                    } else {
                        emailPDF(strPDFLink);
                    }
                } catch (Exception e) {
                    Log.e("tag", "WHOOPS!");
                }
            }
        });

        // add to favourites 
        FavButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String strPDFLink = getIntent().getStringExtra("image");
                // INSERT ... SELECT ? adds exactly one row holding the path. Nothing here checks
                // for duplicates; only the hidden button stops a repeat on this screen.
                mydb.execSQL("INSERT INTO ZFAVOURITES (ZFILEPATH) SELECT ?;", new Object[] { String.valueOf(strPDFLink) });
                v.setVisibility(View.GONE); // as when the screen opens on a favourite
                Toast.makeText(OpenPDF.this, "Favourite Saved", Toast.LENGTH_SHORT).show();
            }
        });


    }

    private void viewPDF(String strPDFLink) {
        Uri path = Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/pdfs/" + strPDFLink);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(path, "application/pdf");

        // setFlags replaces any flags already on the intent rather than adding to them.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        try {
            // When no installed app handles application/pdf, the catch below shows a toast instead
            // of crashing.
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
        }
    }

    private void emailPDF(String strPDFLink) {
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, "eMapp");
        i.putExtra(android.content.Intent.EXTRA_TEXT, "You have been sent a PDF from eMapp");
        i.setType("application/pdf");
        Uri path = Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/pdfs/" + strPDFLink);
        i.putExtra(android.content.Intent.EXTRA_STREAM, path);
        // The chooser lets the user pick a sending app; the file travels as EXTRA_STREAM with the
        // subject and text above.
        startActivity(Intent.createChooser(i, "Send email..."));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the helper when the activity goes away.
        db.close();
    }

    /**
     * Downloads the pdf file to the device's SDCard in the background, then opens or emails it
     * 
     * @param String
     *            pdf
     * @param File
     *            file
     * @param boolean
     *            email: email it rather than open it
     * @throws IOException
     */
    private void getOnlinePDF(final String pdf, final File file, final boolean email) throws IOException {
        // The thread is started and never joined, so the click returns at once and the work
        // finishes later.
        Thread background = new Thread(new Runnable() {
            public void run() {
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    // Create a URL for the desired page
                    String serverURL = "http://www.content-server.example/emapp/wp-content/pdfs/";
                    // Only spaces and plus signs are escaped. For example, "A B+C.pdf" is
                    // requested as "A%20B%2BC.pdf"; other characters pass through unchanged.
                    URL url = new URL(serverURL + pdf.replace(" ", "%20").replace("+", "%2B"));
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.connect();
                    // Any status other than 200 is turned into an IOException, so it takes the
                    // delete-and-toast path below.
                    if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + urlConnection.getResponseCode());
                    }
                    in = new BufferedInputStream(urlConnection.getInputStream());
                    out = new FileOutputStream(file);
                    int downloadedSize = 0;
                    byte[] buffer = new byte[1024];
                    int bufferLength = 0;
                    // read returns -1 at the end of the stream, which ends the loop; each pass
                    // writes only the bytes actually read.
                    while ((bufferLength = in.read(buffer)) > 0) {
                        out.write(buffer, 0, bufferLength);
                        downloadedSize += bufferLength;
                    }
                    // Both streams are closed before the UI callback, so the viewer or mail app
                    // gets a complete file.
                    in.close();
                    out.close();
                    // on the main thread, where the viewer's missing-app toast can show
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (email) {
                                emailPDF(pdf);
                            } else {
                                viewPDF(pdf);
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.d("MOTH", "AW SHUCKS!" + e.getMessage());
                    // keep no failed or partial file, which a later tap would open as complete
                    try {
                        if (in != null) in.close();
                        if (out != null) out.close();
                    } catch (IOException ignored) {
                    }
                    file.delete();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(OpenPDF.this, "Download failed", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        background.start();

    }

}
