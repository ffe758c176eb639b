/*
 * Edits the stored maximum recording length. The field is prefilled with a saved positive value,
 * and OK stores a non-zero number under "seconds" in Tools.prefs and updates the label
 * Tools.maxdurtext2. The OK listener is replaced after the dialog shows, so a refused entry leaves
 * the dialog open with an error.
 */
package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

/**
 * Sets the maximum recording length in seconds ("seconds") and shows it on Tools.
 */
public class MaxDurationDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText seconds = new EditText(getActivity());
        // A number input without the signed flag, so the keyboard offers no minus sign.
        seconds.setInputType(InputType.TYPE_CLASS_NUMBER);
        seconds.setHint(R.string.seconds);
        int saved = Tools.prefs.getInt("seconds", 0);
        // 0 is the unset default, so a fresh field shows the hint instead of "0".
        if (saved > 0) {
            seconds.setText(String.valueOf(saved));
        }
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.maxduration)
                .setView(seconds)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        // A button set through the builder dismisses on every tap; a listener set on the shown
        // button replaces that, and only dismiss() closes the dialog.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String text = seconds.getText().toString();
                        // An empty or zero length is refused, as SplitChoiceDialog refuses it.
                        if (text.equals("") || Integer.parseInt(text) == 0) {
                            seconds.setError(getString(R.string.secondsZero));
                            return;
                        }
                        // For example, "90" stores 90, and the label reads the current-duration
                        // text followed by " 90 " and the seconds word.
                        Tools.prefs.edit().putInt("seconds", Integer.parseInt(text)).apply();
                        Tools.maxdurtext2.setText(getString(R.string.CurrentcDuration) + " " + text + " " + getString(R.string.seconds));
                        dismiss();
                    }
                });
            }
        });
        return dialog;
    }
}
