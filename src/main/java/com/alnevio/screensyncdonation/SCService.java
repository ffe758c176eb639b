package com.alnevio.screensyncdonation;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

/**
 * A started, unbound service that watches external storage recursively.
 */
public class SCService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("asd","service created");


    }



    public static final String MyPREFERENCES = "MyPrefs";

    RecursiveFileObserver.EventListener listener = null;
    SharedPreferences prefs;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        prefs = getApplicationContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);




    RecursiveFileObserver fileObserver;



        // Each start command builds a new observer over the whole external storage path, passing
        // the listener field, which is null here.
        fileObserver = new RecursiveFileObserver(Environment.getExternalStorageDirectory().getPath(), listener);
        fileObserver.startWatching();




        // START_STICKY asks the system to recreate the service after it is killed, and then
        // onStartCommand runs again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }



}
