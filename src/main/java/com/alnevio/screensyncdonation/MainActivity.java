package com.alnevio.screensyncdonation;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The launcher: one button for each main screen, the auto-start question on first start, and the
 * video that VideoPickUpUtil picked handed on to VideoEditor.
 */
public class MainActivity extends AppCompatActivity {

    public static final String MyPREFERENCES = "MyPrefs";

    static Activity mA;
    static SharedPreferences prefs;
    static SharedPreferences sharedPreferences;
    static String spath, vspath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mA = this;
        prefs = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        sharedPreferences = getSharedPreferences(Config.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        String root = Environment.getExternalStorageDirectory() + "/ScreenSync/";
        spath = prefs.getString("spath", root + "Screenshots/");
        vspath = prefs.getString("vspath", root + "Videos/");

        if (!sharedPreferences.getBoolean(Config.AUTO_START_ASK, false)) {
            new AutoSDialog().show(getFragmentManager(), "missiles");
        }

        dialogButton(R.id.announcements, new Announcements());
        dialogButton(R.id.update, new UpdateDialog());
    }

    /** The button opens the dialog. */
    private void dialogButton(int id, final DialogFragment dialog) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.show(getFragmentManager(), "missiles");
            }
        });
    }
}
