package com.alnevio.screensyncdonation;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 *  Tip for Floating Button menu
 */
public class DialogFloatingButtonsTipActivity extends AppCompatActivity {
    /**
     * Static handle to this activity, left for other classes to reach while the tip is showing.
     */
    static Activity FBTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.notif_hide);
        FBTip = this;
        // A recreated screen gets its tip back from the fragment manager.
        if (savedInstanceState == null) {
            DialogFragment dialog = new DialogFloatingButtonsTip();
            // Not cancelable, so the tip has to be closed from its own buttons.
            dialog.setCancelable(false);
            dialog.show(getFragmentManager(), "missiles");
        }
    }
}
