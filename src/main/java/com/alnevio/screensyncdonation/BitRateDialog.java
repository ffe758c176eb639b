/*
 * Edits a video bitrate for one of two screens, chosen by the static toolsorrtmp: 0 targets Tools
 * and 1 targets DisplayRtmpActivity. onCreateDialog copies that screen's current value,
 * preferences editor, preference key and label into fields. The text box shows the value divided
 * by 1024, and save multiplies back by 1024, stores the result, updates the label and sets the
 * screen's static vbit. toolsorrtmp must be set before the dialog is created, and a successful
 * save resets it to 0.
 */
package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class BitRateDialog extends DialogFragment {


    String bitrate;

    TextView bittext;

    SharedPreferences.Editor editor;
    String bitvalue;

    /**
     * Holds the bitrate as stored, which is 1024 times the number shown in the box; 0 means no
     * value has been stored.
     */
    int chosenBitrate = 0;

    /**
     * Read when the dialog is created and again in the tip and save handlers, so it should not
     * change while the dialog is open.
     */
    static int toolsorrtmp = 0;

    static int recording = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.bitrate_dialog, null);
        builder.setView(view);

        Button save = (Button) view.findViewById(R.id.button42);
        Button cancel = (Button) view.findViewById(R.id.button23);
        Button tip = (Button) view.findViewById(R.id.button69);

        tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a different help dialog depending on which screen is targeted.
                if(toolsorrtmp == 0){
                    new Dialog_BitrateHelper().show(getFragmentManager(), "missiles");
                }else {

                    new Dialog_BitrateStreamHelper().show(getFragmentManager(), "missiles");
                }
            }
        });

        final EditText vbitratetext = (EditText) view.findViewById(R.id.editText11);

        if(toolsorrtmp == 0) {
            chosenBitrate = Tools.vbit;
            editor = Tools.prefs.edit();
            bitvalue = "bitvalue";
            bittext = Tools.bitText;
        }else if(toolsorrtmp == 1){
            chosenBitrate = DisplayRtmpActivity.vbit;
            editor = DisplayRtmpActivity.prefs.edit();
            bitvalue = "streambitvalue";
            bittext = DisplayRtmpActivity.bitText;
        }

        // With no stored bitrate the box starts at 4000; otherwise it shows the stored value
        // divided by 1024 using integer division, so 4096000 shows as 4000.
        if (chosenBitrate == 0) {

            vbitratetext.setText("4000");

        } else {

            vbitratetext.setText(String.valueOf(chosenBitrate / 1024));
        }

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Accepts only text that is neither empty nor the literal "0".
                if (!vbitratetext.getText().toString().equals("") && !vbitratetext.getText().toString().equals("0")) {

                    // Converts back by multiplying by 1024, so entering 2500 stores 2560000 under
                    // the target screen's key.
                    int p = Integer.valueOf(vbitratetext.getText().toString()) * 1024;

                    chosenBitrate = p;
                    editor.putInt(bitvalue, p);
                    editor.apply();
                    bittext.setText(vbitratetext.getText().toString() + " Kbps");
                    if(toolsorrtmp == 0){
                        Tools.vbit = chosenBitrate;
                    }else if(toolsorrtmp == 1) {

                        DisplayRtmpActivity.vbit = chosenBitrate;
                    }

                    // Reset so that a later dialog created without setting the field again targets
                    // Tools.
                    toolsorrtmp = 0;
                    dismiss();

                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.fieldsempty), Toast.LENGTH_SHORT).show();

                }

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return builder.create();
    }

}
