package com.alnevio.screensyncdonation;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the settings that can change while streaming (OnStreamingSettingsDialog) from the notification.
 */
public class WhileStreamingSettingsHelper extends AppCompatActivity {
    /**
     * Static handle to this activity; the dialog finishes it when it closes.
     */
    static Activity whileRecStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A layout with no content, so only the dialog is visible.
        setContentView(R.layout.notif_hide);
        whileRecStr = this;
        DialogFragment settings = new OnStreamingSettingsDialog();
        // Not cancelable, so the dialog only closes through its own buttons, which finish this
        // activity.
        settings.setCancelable(false);
        settings.show(getFragmentManager(), "missiles");
    }
}
