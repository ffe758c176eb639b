/*
 * Offers auto, landscape and portrait as single choices, preselecting the stored "orientation". A
 * pick saves its index, updates Tools.orientationText and closes the dialog.
 */
package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Chooses the recording orientation: "orientation" 0 auto, 1 landscape, 2 portrait.
 */
public class VideoRecordOrientationDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The array index is the stored value, so the order must stay auto, landscape, portrait to
        // match VideoRecordHelper.
        final int[] names = {R.string.auto, R.string.landscape, R.string.portrait};
        String[] items = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            items[i] = getString(names[i]);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setSingleChoiceItems(items, Tools.prefs.getInt("orientation", 0), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Tools.prefs.edit().putInt("orientation", which).apply();
                Tools.orientationText.setText(getString(names[which]));
                dismiss();
            }
        });
        return builder.create();
    }
}
