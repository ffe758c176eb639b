/*
 * Sets up the launcher. It loads the two preference files and the screenshot and video folders
 * into static fields, and shows AutoSDialog on a fresh start while Config.AUTO_START_ASK is not
 * true. Each button either starts an activity or shows a new dialog instance. An image sent to the
 * app with ACTION_SEND is passed to ImagePreview through its static fields, and a video returned
 * under VideoPickUpUtil.REQUEST_CODE opens in VideoEditor by file path.
 */
package com.alnevio.screensyncdonation;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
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

    /**
     * Set in onCreate and never cleared here, so it holds the most recently created MainActivity.
     */
    static Activity mA;
    static SharedPreferences prefs;
    static SharedPreferences sharedPreferences;
    /**
     * Defaults apply only when a key is absent; a stored empty string is kept as empty, unlike in
     * Gallery.folder.
     */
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

        // savedInstanceState is null only on a fresh start, so a rotation does not stack a second
        // auto-start dialog on the restored one.
        if (savedInstanceState == null && !sharedPreferences.getBoolean(Config.AUTO_START_ASK, false)) {
            new AutoSDialog().show(getFragmentManager(), "missiles");
        }

        activityButton(R.id.floating, NAHandler.class);
        activityButton(R.id.live, DisplayRtmpActivity.class);
        activityButton(R.id.settings, Tools.class);
        activityButton(R.id.screenshots, Gallery.class);
        activityButton(R.id.videos, VideoGallery.class);
        activityButton(R.id.vision, VisionGallery.class);
        dialogButton(R.id.edit, ImgOrVideoDialog.class);
        dialogButton(R.id.announcements, Announcements.class);
        dialogButton(R.id.update, UpdateDialog.class);
        dialogButton(R.id.login, LogIn.class);

        // An image shared from another app opens in the preview.
        Intent intent = getIntent();
        // getType can be null for a bare send intent, so it is checked before startsWith:
        // "image/png" passes and "text/plain" does not.
        if (Intent.ACTION_SEND.equals(intent.getAction()) && intent.getType() != null
                && intent.getType().startsWith("image/")) {
            // ImagePreview is started with a bare intent, so the shared image travels only through
            // these static fields.
            ImagePreview.imageI = intent;
            ImagePreview.flag = true;
            startActivity(new Intent(this, ImagePreview.class));
        }
    }

    /** The video that VideoPickUpUtil picked opens in VideoEditor. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored; data is checked because a result
        // can arrive without an intent.
        if (requestCode == VideoPickUpUtil.REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            Intent editor = new Intent(this, VideoEditor.class);
            editor.putExtra("videostring", ImagePreview.getRealPathFromURI(data.getData(), this));
            editor.putExtra("from", 2);
            startActivity(editor);
        }
    }

    /** The button opens the activity. */
    private void activityButton(int id, final Class<?> activity) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, activity));
            }
        });
    }

    /** The button opens a new instance of the dialog. */
    private void dialogButton(int id, final Class<? extends DialogFragment> dialog) {
        // Fragment.instantiate builds the dialog by class name through its public no-argument
        // constructor, so each tap shows a fresh instance; a class without that constructor fails
        // only when the button is tapped.
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((DialogFragment) Fragment.instantiate(MainActivity.this, dialog.getName())).show(getFragmentManager(), "missiles");
            }
        });
    }
}
