/*
 * Starts emappService every time the application process is created, so the PDF download sweep
 * runs at each app start.
 */
package com.valdetec.electronicmedicine;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

public class emappApp extends Application {

    @Override
    public void onCreate() {
        Log.d("APP", "Created");
        startService(new Intent(this.getApplicationContext(), emappService.class));
        super.onCreate();
    }

}
