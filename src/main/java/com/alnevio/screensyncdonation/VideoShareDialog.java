/*
 * Asks whether to share the last recording; Share passes NewStopVideo.path to VideoGallery.share.
 */
package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Shares the recording just made (NewStopVideo.path) through the system share sheet.
 */
public class VideoShareDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.sharevideo)
                .setPositiveButton(R.string.share, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the path at click time, not when the dialog was built.
                        VideoGallery.share(getActivity(), NewStopVideo.path);
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        return builder.create();
    }
}
