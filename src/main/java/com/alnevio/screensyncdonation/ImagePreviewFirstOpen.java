/*
 * Shows a one-time notice dialog built from the imagepreviewask layout. Its button records that
 * the notice was seen by storing 1 under "imagepreviewfirstopen" in the "MyPrefs" shared
 * preferences, then closes the dialog.
 */
package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ImagePreviewFirstOpen extends DialogFragment {

    SharedPreferences prefs;
    /**
     * The preferences file name, public so that other code can open the same store.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View myview = getActivity().getLayoutInflater().inflate(R.layout.imagepreviewask, null);
        builder.setView(myview);

        // Uses the application context, so the preferences handle does not depend on the hosting
        // activity.
        prefs = getActivity().getApplicationContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);



        final Button bt = myview.findViewById(R.id.button43);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SharedPreferences.Editor editor = prefs.edit();
                // apply() writes to disk in the background, so dismissing right after does not
                // wait for the write.
                editor.putInt("imagepreviewfirstopen", 1);
                editor.apply();

                dismiss();
            }
        });


      return builder.create();

    }

}
