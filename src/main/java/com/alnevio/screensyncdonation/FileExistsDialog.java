package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Asks whether to overwrite an existing file and answers the asking dialog through its static
 * flags: teleiwse (answered) and canClose (overwrite). Images are saved by SaveToDialog from
 * ImagePreview, clips by TrimSaveToDialog from the video editor.
 */
public class FileExistsDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Not cancelable, so back or an outside tap cannot close it without one of the two answers
        // being set.
        setCancelable(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.fileexists)
                .setPositiveButton(R.string.overwrite, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(true);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(false);
                    }
                });
        return builder.create();
    }

    private void answer(boolean overwrite) {
        // The activity tells which save dialog asked: ImagePreview means SaveToDialog, any other
        // activity TrimSaveToDialog.
        if (getActivity() instanceof ImagePreview) {
            // The answer is written before the answered flag is raised.
            SaveToDialog.canClose = overwrite;
            SaveToDialog.teleiwse = true;
        } else {
            TrimSaveToDialog.canClose = overwrite;
            TrimSaveToDialog.teleiwse = true;
        }
    }
}
