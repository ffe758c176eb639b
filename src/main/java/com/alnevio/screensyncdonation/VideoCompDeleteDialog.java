/*
 * Confirms and then deletes the video whose path is in NewStopVideo.path. It removes the file and
 * the matching MediaStore row, then finishes the host activity.
 */
package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

/**
 * Asks, then deletes the recording just made (NewStopVideo.path) with its MediaStore row and
 * closes the recording's dialog.
 */
public class VideoCompDeleteDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.deletevideo)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The file is deleted before its MediaStore row.
                        File file = new File(NewStopVideo.path);
                        file.delete();
                        // The row is matched by its stored DATA path, so the video stops appearing
                        // in MediaStore queries even though the file is already gone.
                        getActivity().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Video.Media.DATA + "=?", new String[]{file.getPath()});
                        // Finishing NewStopVideo closes VideoCompDialog with it.
                        getActivity().finish();
                    }
                })
                .setNegativeButton(R.string.no, null);
        return builder.create();
    }
}
