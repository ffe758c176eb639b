/*
 * Asks what to do with the edited bitmap held in ImagePreview.edit. Save writes it over the path
 * in ImagePreview.diadromi, picking the compressor from that path's extension. Save To hands off
 * to SaveToDialog, and Cancel does nothing.
 */
package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the edited screenshot (ImagePreview.edit): over the screenshot's own file, or elsewhere
 * through SaveToDialog.
 */
public class SaveDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.saveask)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String file = ImagePreview.diadromi;
                        // The extension picks the encoder: ".png" gives PNG, ".webp" gives WEBP,
                        // and any other name, such as ".jpg", is written as JPEG.
                        Bitmap.CompressFormat format = file.endsWith(".png") ? Bitmap.CompressFormat.PNG
                                : file.endsWith(".webp") ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;
                        try {
                            FileOutputStream out = new FileOutputStream(file);
                            // Quality 100 is the highest for the lossy formats; PNG ignores it.
                            ImagePreview.edit.compress(format, 100, out);
                            out.close();
                            // The changesSD flag for the gallery is raised only when Gallery.mA is
                            // set.
                            if (Gallery.mA != null) {
                                Gallery.changesSD = true;
                            }
                        } catch (IOException e) {
                            // The IOException's message is shown as-is in a long toast, and the
                            // dialog closes anyway.
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNeutralButton(R.string.saveto, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new SaveToDialog().show(getFragmentManager(), "missiles");
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        return builder.create();
    }
}
