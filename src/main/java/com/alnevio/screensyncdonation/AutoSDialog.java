/*
 * Shows a dialog with a checkbox and two buttons. Both buttons store the checkbox state under
 * "autostartask" in MainActivity.sharedPreferences, then write "autos" to MainActivity.prefs: 1
 * for ok and 0 for cancel. That is the key name AutoStart reads at boot to decide whether to post
 * its notification. flag records that a button was pressed, and onDismiss uses it to reopen a new
 * instance whenever the dialog closes some other way while resumed.
 */
package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class AutoSDialog extends DialogFragment {

    CheckBox chk;
    private ArrayAdapter<String> SpinnerAdapter;
    /**
     * Mirrors the checkbox and starts false, so pressing a button without touching the checkbox
     * stores false.
     */
    Boolean autoAsk = false;

    Button ok,cancel;

    boolean flag = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_autosask, null);
        builder.setView(view);

        chk = (CheckBox) view.findViewById(R.id.checkBox7);
        chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same value as the isChecked argument passed to this callback.
                if (chk.isChecked()) {
                    autoAsk = true;
                } else {
                    autoAsk = false;
                }

            }
        });

        ok = (Button)view.findViewById(R.id.ok);
        cancel = (Button)view.findViewById(R.id.cancel);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SharedPreferences.Editor editor = MainActivity.sharedPreferences.edit();
                // Must be set before the dismiss below, because onDismiss reopens the dialog while
                // flag is false.
                flag = true;

                if(autoAsk){

                    editor.putBoolean("autostartask",true);
                    editor.apply();

                }else {

                    editor.putBoolean("autostartask",false);
                    editor.apply();

                }

                SharedPreferences.Editor editor1 = MainActivity.prefs.edit();
                // ok stores 1 and cancel stores 0; AutoStart posts its notification at boot only
                // when the "autos" value it reads is 1.
                editor1.putInt("autos", 1);
                editor1.apply();

                dismiss();
            }
        });


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SharedPreferences.Editor editor = MainActivity.sharedPreferences.edit();
                // As in the ok handler, set before dismiss so closing through this button does not
                // reopen the dialog.
                flag = true;

                if(autoAsk){

                    editor.putBoolean("autostartask",true);
                    editor.apply();

                }else {

                    editor.putBoolean("autostartask",false);
                    editor.apply();

                }

                SharedPreferences.Editor editor1 = MainActivity.prefs.edit();
                editor1.putInt("autos", 0);
                editor1.apply();

                dismiss();
            }
        });

        return builder.create();
    }

   @Override
    public void onDismiss(DialogInterface dialog) {
        // Reopen the dialog until the user has chosen one of the buttons. A dialog torn down with
        // its screen is restored by the fragment manager instead.
        if(flag == false && isResumed()) {

            dismiss();
            // A new instance starts with flag false, so it keeps reappearing until one of the
            // buttons is pressed.
            new AutoSDialog().show(getFragmentManager(), "missiles");

        }else {
            super.onDismiss(dialog);
        }
    }

}
