package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * A dialog that explains one thing, with an OK button; each subclass names its text.
 */
public abstract class HelpDialog extends DialogFragment {

    /** The string resource of the explanation. */
    abstract int message();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // setMessage takes a resource id, so message() must return a string resource; OK has no
        // listener and just closes.
        builder.setMessage(message())
                .setPositiveButton(R.string.ok, null);
        return builder.create();
    }
}
