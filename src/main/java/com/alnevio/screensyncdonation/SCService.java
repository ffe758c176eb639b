/*
 * Runs a RecursiveFileObserver over the external storage root, replacing it on each start command,
 * until the service is destroyed; it offers no binding interface.
 */
package com.alnevio.screensyncdonation;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

public class SCService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("asd","service created");


    }



    public static final String MyPREFERENCES = "MyPrefs";

    RecursiveFileObserver.EventListener listener = null;
    SharedPreferences prefs;
    RecursiveFileObserver fileObserver;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        prefs = getApplicationContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);




        // Each start command replaces the observer over the whole external storage path, passing
        // the listener field, which is null here.
        if (fileObserver != null) {
            fileObserver.stopWatching();
        }
        fileObserver = new RecursiveFileObserver(Environment.getExternalStorageDirectory().getPath(), listener);
        fileObserver.startWatching();




        // START_STICKY asks the system to restart the service after it is killed, which calls
        // onStartCommand again and rebuilds the observer.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // fileObserver stays null if no start command ever ran.
        if (fileObserver != null) {
            fileObserver.stopWatching();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start the service, not bind to it.
        return null;
    }



}
