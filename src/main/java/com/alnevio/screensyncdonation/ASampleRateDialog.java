/*
 * Shows a dialog of seven audio sample rate choices that edits the settings of the Tools screen
 * or, when the static toolsorrtmp is non-zero, of DisplayRtmpActivity. Creation loads that
 * screen's vsamplerate index, a preference editor, the key names and the label view. Each radio
 * click stores the index and the rate in Hz under the two keys, relabels and dismisses. onDismiss
 * writes the index back to the screen's static vsamplerate and resets toolsorrtmp to 0, so the
 * target must be set before each showing.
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

public class ASampleRateDialog extends DialogFragment {
    /**
     * Index of the selected rate, which does not follow button order: the first button (96 kHz) is
     * index 2, the second (48 kHz) is index 1 and the third (44100 Hz) is index 0, while buttons
     * four to seven map to indexes 3 to 6 in falling rate.
     */
    int chosenIndex = 0;
    String samplerate, sampleratevalue;
    TextView srtext;
    SharedPreferences.Editor editor;
    /**
     * Static, so a caller sets it on the class before showing the dialog; 0 means Tools, and
     * anything else means DisplayRtmpActivity.
     */
    static int toolsorrtmp;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.asamplerate_dialog, null);
        builder.setView(view);

        RadioButton aButton1 = (RadioButton)view.findViewById(R.id.radioButton16);
        RadioButton aButton2 = (RadioButton)view.findViewById(R.id.radioButton17);
        RadioButton aButton3 = (RadioButton)view.findViewById(R.id.radioButton18);
        RadioButton aButton4 = (RadioButton)view.findViewById(R.id.radioButton19);
        RadioButton aButton5 = (RadioButton)view.findViewById(R.id.radioButton20);
        RadioButton aButton6 = (RadioButton)view.findViewById(R.id.radioButton21);
        RadioButton aButton7 = (RadioButton)view.findViewById(R.id.radioButton22);
        Button aButton8 = (Button)view.findViewById(R.id.button23);

        // Every field set here is used later by the listeners, which run after this method
        // returns; the RTMP branch uses keys with a "stream" prefix so the two screens keep
        // separate settings.
        if (toolsorrtmp == 0) {
            chosenIndex = Tools.vsamplerate;
            editor = Tools.prefs.edit();
            samplerate = "samplerate";
            sampleratevalue = "sampleratevalue";
            srtext = Tools.srText;
        } else {
            chosenIndex = DisplayRtmpActivity.vsamplerate;
            editor = DisplayRtmpActivity.prefs.edit();
            samplerate = "streamsamplerate";
            sampleratevalue = "streamsampleratevalue";
            srtext = DisplayRtmpActivity.srText;
        }

        // Ticks the button matching the loaded index; for example, DisplayRtmpActivity.vsamplerate
        // 3 ticks aButton4 (22050 Hz), and values outside 0 to 6 tick none.
        if (chosenIndex == 2)
            aButton1.setChecked(true);
        else if (chosenIndex == 1)
            aButton2.setChecked(true);
        else if (chosenIndex == 0)
            aButton3.setChecked(true);
        else if (chosenIndex == 3)
            aButton4.setChecked(true);
        else if (chosenIndex == 4)
            aButton5.setChecked(true);
        else if (chosenIndex == 5)
            aButton6.setChecked(true);
        else if (chosenIndex == 6)
            aButton7.setChecked(true);

        // The listeners store both the index and the rate itself in Hz (96000 here); apply saves
        // asynchronously, and the label is set directly so the screen shows the choice at once.
        aButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chosenIndex = 2;
                editor.putInt(samplerate, 2);
                editor.putInt(sampleratevalue, 96000);
                editor.apply();
                srtext.setText("96 kHz");
                dismiss();
            }
        });
        aButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chosenIndex = 1;
                editor.putInt(samplerate, 1);
                editor.putInt(sampleratevalue, 48000);
                editor.apply();
                srtext.setText("48 kHz");
                dismiss();
            }
        });
        aButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chosenIndex = 0;
                // Index 0, 44100 Hz, is the starting value of chosenIndex before a screen's value
                // is loaded.
                editor.putInt(samplerate, 0);
                editor.putInt(sampleratevalue, 44100);
                editor.apply();
                srtext.setText("44100 Hz");
                dismiss();
            }
        });
        aButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chosenIndex = 3;
                editor.putInt(samplerate, 3);
                editor.putInt(sampleratevalue, 22050);
                editor.apply();
                srtext.setText("22050 Hz");
                dismiss();
            }
        });
        aButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chosenIndex = 4;
                editor.putInt(samplerate, 4);
                editor.putInt(sampleratevalue, 16000);
                editor.apply();
                srtext.setText("16 kHz");
                dismiss();
            }
        });
        // Label units vary: whole kilohertz rates show as kHz and the others as Hz, so 11025 shows
        // as "11025 Hz" here.
        aButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chosenIndex = 5;
                editor.putInt(samplerate, 5);
                editor.putInt(sampleratevalue, 11025);
                editor.apply();
                srtext.setText("11025 Hz");
                dismiss();
            }
        });
        aButton7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chosenIndex = 6;
                editor.putInt(samplerate, 6);
                editor.putInt(sampleratevalue, 8000);
                editor.apply();
                srtext.setText("8 kHz");
                dismiss();
            }
        });
        // Closes without saving; onDismiss still writes chosenIndex, unchanged since the dialog
        // opened, back to the screen.
        aButton8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // toolsorrtmp still holds the value it had when the dialog opened, so the index returns to
        // the screen it was loaded from; a radio click has already set chosenIndex to the new
        // choice.
        if (toolsorrtmp == 0)
            Tools.vsamplerate = chosenIndex;
        else
            DisplayRtmpActivity.vsamplerate = chosenIndex;
        // Cleared after each dismissal, so a later showing for DisplayRtmpActivity needs the
        // caller to set it again first.
        toolsorrtmp = 0;
        super.onDismiss(dialog);
    }
}
