/*
 * Asks how to fill in the stream settings: Measure opens UploadServerChooseDialog, which cannot be
 * cancelled, while By hand only closes this dialog.
 */
package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * How to set the stream settings: by hand (this closes), or from a measure of the upload speed
 * (UploadServerChooseDialog).
 */
public class ManualOrInternetDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.manualorinternet)
                .setPositiveButton(R.string.measure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DialogFragment servers = new UploadServerChooseDialog();
                        // Made non-cancelable, so back or an outside tap cannot close the server
                        // choice; only its own buttons can.
                        servers.setCancelable(false);
                        servers.show(getFragmentManager(), "missiles");
                    }
                })
                .setNegativeButton(R.string.byhand, null);
        return builder.create();
    }
}
