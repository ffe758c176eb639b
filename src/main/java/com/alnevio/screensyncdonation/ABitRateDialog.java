/*
 * Shows a dialog of five audio bit rate choices that edits the settings of either the Tools screen
 * or the DisplayRtmpActivity screen, picked by the static toolsorrtmp when the dialog is created.
 * Creating the dialog loads that screen's current index, a preference editor, the key names and
 * the label view into fields. A radio click then stores the index and the bit rate in bits per
 * second, updates the label and dismisses. onDismiss copies the final index back into that
 * screen's static avbit and resets toolsorrtmp to 0, so a caller that wants the RTMP screen must
 * set it to non-zero before each showing.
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
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

public class ABitRateDialog extends DialogFragment {
    /**
     * Index of the selected rate, which is not the button position: index 0 is 128000 (the second
     * button) and index 1 is 160000 (the first button).
     */
    int chosenIndex = 0;
    String abitrate, abitvalue;
    TextView abittext;
    SharedPreferences.Editor editor;
    /**
     * Shared by every instance: 0 targets Tools, and any other value targets DisplayRtmpActivity.
     */
    static int toolsorrtmp;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.abitrate_dialog, null);
        builder.setView(view);

        RadioButton aButton1 = (RadioButton)view.findViewById(R.id.radioButton16);
        RadioButton aButton2 = (RadioButton)view.findViewById(R.id.radioButton17);
        RadioButton aButton3 = (RadioButton)view.findViewById(R.id.radioButton18);
        RadioButton aButton4 = (RadioButton)view.findViewById(R.id.radioButton19);
        RadioButton aButton5 = (RadioButton)view.findViewById(R.id.radioButton20);
        Button aButton6 = (Button)view.findViewById(R.id.button23);

        // Loads everything the listeners below need; the two branches differ only in the source
        // screen and in the "stream" prefix on the preference keys.
        if (toolsorrtmp == 0) {
            chosenIndex = Tools.avbit;
            editor = Tools.prefs.edit();
            abitrate = "abitrate";
            abitvalue = "abitvalue";
            abittext = Tools.abitText;
        } else {
            chosenIndex = DisplayRtmpActivity.avbit;
            editor = DisplayRtmpActivity.prefs.edit();
            abitrate = "streamabitrate";
            abitvalue = "streamabitvalue";
            abittext = DisplayRtmpActivity.abitText;
        }

        // Ticks the button for the loaded index; for example, Tools.avbit 0 ticks aButton2 (128
        // Kbits), and an index outside 0 to 4 leaves no button ticked.
        if (chosenIndex == 1)
            aButton1.setChecked(true);
        else if (chosenIndex == 0)
            aButton2.setChecked(true);
        else if (chosenIndex == 2)
            aButton3.setChecked(true);
        else if (chosenIndex == 3)
            aButton4.setChecked(true);
        else if (chosenIndex == 4)
            aButton5.setChecked(true);

        // Each radio listener writes the index and the rate to the screen's preferences with
        // apply, which saves asynchronously, then sets the label so the screen shows the choice at
        // once; dismiss then leads to onDismiss.
        aButton1.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 chosenIndex = 1;
                 editor.putInt(abitrate, 1);
                 editor.putInt(abitvalue, 160000);
                 editor.apply();
                 abittext.setText("160 Kbits");
                 dismiss();
             }
        });
        aButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chosenIndex = 0;
                editor.putInt(abitrate, 0);
                editor.putInt(abitvalue, 128000);
                editor.apply();
                abittext.setText("128 Kbits");
                dismiss();
            }
        });
        aButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chosenIndex = 2;
                editor.putInt(abitrate, 2);
                editor.putInt(abitvalue, 96000);
                editor.apply();
                abittext.setText("96 Kbits");
                dismiss();
            }
        });
        aButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chosenIndex = 3;
                editor.putInt(abitrate, 3);
                editor.putInt(abitvalue, 64000);
                editor.apply();
                abittext.setText("64 Kbits");
                dismiss();
            }
        });
        aButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chosenIndex = 4;
                editor.putInt(abitrate, 4);
                editor.putInt(abitvalue, 32000);
                editor.apply();
                abittext.setText("32 Kbits");
                dismiss();
            }
        });
        // Closes without touching preferences; onDismiss still writes back chosenIndex, which then
        // holds the value loaded when the dialog opened.
        aButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reads toolsorrtmp before it is reset below, so the index goes back to the same screen
        // the dialog loaded from.
        if (toolsorrtmp == 0)
            Tools.avbit = chosenIndex;
        else
            DisplayRtmpActivity.avbit = chosenIndex;
        // After this reset, the next showing targets Tools unless the caller sets toolsorrtmp
        // again.
        toolsorrtmp = 0;
        super.onDismiss(dialog);
    }
}
