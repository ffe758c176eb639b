/*
 * Shows the two share choices over an ImagePreview host. Send calls the host's send method
 * directly. Get Link fires the sharel item of the host's bottom toolbar menu as if it had been
 * tapped, so the link logic stays in that menu's handler.
 */
package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

/**
 * The ways ImagePreview passes its picture on: send it to another app, or get its link.
 */
public class ShareDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] ways = {getString(R.string.send), getString(R.string.getlink)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.share)
                .setItems(ways, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cast requires the dialog to be shown from an ImagePreview; any other
                        // host throws ClassCastException.
                        ImagePreview preview = (ImagePreview) getActivity();
                        if (which == 0) {
                            preview.send();
                        } else {
                            Toolbar toolbar = preview.findViewById(R.id.toolbar_bottom);
                            // performIdentifierAction runs the item's action without touching the
                            // menu UI; flag 0 passes no options.
                            toolbar.getMenu().performIdentifierAction(R.id.sharel, 0);
                        }
                    }
                });
        return builder.create();
    }
}
