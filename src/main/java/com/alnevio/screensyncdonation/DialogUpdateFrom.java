/*
 * Shows a titled dialog whose positive button opens the app's store page through an ACTION_VIEW
 * intent, so the system picks which app shows it, while the negative button only closes the
 * dialog.
 */
package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Offers the app's store page, where the update is, and opens it.
 */
public class DialogUpdateFrom extends DialogFragment {

    /**
     * Store page of this package, parsed into the Uri that the positive button views.
     */
    static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.alnevio.screensyncdonation";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The null listener on Cancel means that button only dismisses the dialog.
        builder.setTitle(R.string.update_from)
                .setPositiveButton(R.string.store, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE)));
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        return builder.create();
    }
}
