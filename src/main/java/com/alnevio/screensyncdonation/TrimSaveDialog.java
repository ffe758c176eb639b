/*
 * Offers three outcomes, with no cancel, for the clip FFmpeg wrote to VideoEditor.OUTPUT. Save
 * renames it into the video folder under a seconds-based name and reopens VideoEditor on the new
 * file. Save To opens TrimSaveToDialog, and Discard deletes the output file.
 */
package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;

/**
 * What to do with the edited clip (scrntest.mp4): keep it in the video folder under a new name
 * and edit it further, save it elsewhere (TrimSaveToDialog), or discard it.
 */
public class TrimSaveDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog can't be cancelled, so the temporary clip is never left without a decision.
        setCancelable(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.trimsave)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The video folder comes from Gallery.folder under key "vspath", with
                        // "Videos" as the default; the name is seconds since the epoch plus
                        // ".mp4".
                        File kept = new File(Gallery.folder(getActivity(), "vspath", "Videos"),
                                System.currentTimeMillis() / 1000 + ".mp4");
                        // renameTo's result is not checked; the editor is opened on the new path
                        // either way.
                        new File(VideoEditor.OUTPUT).renameTo(kept);
                        Intent editor = new Intent(getActivity(), VideoEditor.class);
                        editor.putExtra("videostring", kept.getAbsolutePath());
                        // Any "from" other than 1 makes VideoEditor read the duration from the
                        // file itself, which the new file needs.
                        editor.putExtra("from", 2);
                        // CLEAR_TOP drops any instances above an existing VideoEditor, and its
                        // onCreate runs again with the new path.
                        editor.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(editor);
                    }
                })
                .setNeutralButton(R.string.saveto, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new TrimSaveToDialog().show(getFragmentManager(), "missiles");
                    }
                })
                .setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new File(VideoEditor.OUTPUT).delete();
                    }
                });
        return builder.create();
    }
}
