/*
 * Makes sure every PDF listed in ZPDFFILEZ exists under pdfs/ on external storage. onHandleIntent
 * creates that directory, reads each ZFILEPATH and passes its last path segment to checkDownload.
 * checkDownload fetches only files that are not yet on disk and deletes anything left behind by a
 * failed download. IntentService runs this on its worker thread, so the downloads happen one after
 * another and off the UI thread.
 */
package com.valdetec.electronicmedicine;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class emappService extends IntentService {

    /** The Constant PARAM_IN_MSG. */
    public static final String PARAM_IN_MSG = "imsg";
    /** The Constant PARAM_OUT_MSG. */
    public static final String PARAM_OUT_MSG = "omsg";
    /**
     * Base URL; the relative file path is appended to it.
     */
    private static String serverURL = "http://www.content-server.example/emapp/wp-content/";

    /**
     * Instantiates a new download service.
     */
    public emappService() {
        super("emappService");
    }

    /**
     * Downloads the file if it is not yet on the SDCard.
     *
     * @param mFile The path
     */
    private void checkDownload(String mFile){
        FileOutputStream fileOutput = null; 
        HttpURLConnection urlConnection = null; 
        File file = null;
        InputStream inputStream = null;
        int downloadedSize = 0;
        
        // mFile must contain a dot, or substring(-1) throws. Names ending in .plist get an extra
        // "plists/" segment. For example, "pdfs/guide.pdf" is fetched from the base plus
        // "pdfs/guide.pdf".
        String fullURL = serverURL + (mFile.substring(mFile.lastIndexOf('.')).equals(".plist") ? "plists/" : "") + mFile;
        Log.d("FILE",mFile);
        // create a File object for the parent directory
        File SDCardRoot = Environment.getExternalStorageDirectory();
        // Create a File for the output file.
        file = new File(SDCardRoot, mFile);
        int statusCode;
        // A file that already exists is never fetched again, even if the server copy has changed.
        if (!file.exists()) {

            try {
                
                // Create a URL for the desired page
                URL url = new URL(fullURL.replace(" ", "%20").replace("+", "%2B"));
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                statusCode = urlConnection.getResponseCode();
                if (statusCode != HttpURLConnection.HTTP_OK) {
                    // A non-200 status is raised as an IOException, so it reaches the cleanup
                    // branch below.
                    throw new IOException("HTTP " + statusCode);
                }
                inputStream = new BufferedInputStream(urlConnection.getInputStream());
                Log.d("CODE",String.valueOf(statusCode));
                fileOutput = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int bufferLength = 0; // used to store a temporary size of the buffer
                // now, read through the input buffer and write the
                // contents to the file
                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    // add the data in the buffer to the file in the file
                    // output stream (the file on the sd card
                    fileOutput.write(buffer, 0, bufferLength);
                    // add up the size so we know how much is downloaded
                    downloadedSize += bufferLength;

                }
                inputStream.close();
                fileOutput.close();
                urlConnection.disconnect();
            } catch (MalformedURLException e) {
                // This branch is reached only from new URL, before any connection or file exists,
                // so there is nothing to clean up.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // keep no failed or partial file, so that the next start downloads it again
                try {
                    if (inputStream != null) inputStream.close();
                    if (fileOutput != null) fileOutput.close();
                } catch (IOException ignored) {
                }
                if (urlConnection != null) urlConnection.disconnect();
                file.delete();
            }
            
        }
    }

    /* (non-Javadoc)
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        
        Log.d("SERVICE", "START");
        File pdfsdir = new File(Environment.getExternalStorageDirectory() + "/pdfs");
        // mkdir creates only this last directory level, which assumes the storage root already
        // exists.
        if (!pdfsdir.isDirectory() || !pdfsdir.exists()) {
            pdfsdir.mkdir();
        }
       
        DataBaseHelper db = DataBaseHelper.getInstance(this);

        
       
        // Only ZFILEPATH is read. The stored path can point anywhere, because only its file name
        // is used.
        SQLiteDatabase mydb = db.getReadableDatabase();
        	Cursor crs = mydb.rawQuery("SELECT ZFILEPATH FROM ZPDFFILEZ", null);
        	
        	while (crs.moveToNext()) {
                 String uname = crs.getString(crs.getColumnIndex("ZFILEPATH"));
                 File f = new File(uname);
                 // For example, a stored path "docs/guide.pdf" becomes "pdfs/guide.pdf".
                 checkDownload("pdfs/"+f.getName());
            }
        	crs.close();
            // The helper is closed once every listed file has been checked.
            db.close();
        Log.d("SERVICE", "PDFS refreshed");
        
    }

}
