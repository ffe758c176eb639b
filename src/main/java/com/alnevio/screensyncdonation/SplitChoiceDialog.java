/*
 * Lets the user pick how long each piece of a split video should be and passes that choice to
 * VideoEditor through its static fields. The two radio buttons control the seconds field. A text
 * watcher checks each edit against VideoEditor.time/1000 and turns OK on or off, and OK writes
 * videoChunkSize and mode before closing. Back swaps this dialog for EditModesDialog.
 */
package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

public class SplitChoiceDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction

        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.splitchoice_dialog,null);
        builder.setView(view);
        final Button back = (Button) view.findViewById(R.id.button53);
        final Button ok = (Button) view.findViewById(R.id.button52);
        final EditText seconds = (EditText)view.findViewById(R.id.editText14);
        final TextView warning = (TextView) view.findViewById(R.id.textView112);

        final RadioButton insta = (RadioButton) view.findViewById(R.id.radioButton23);
        final RadioButton custom = (RadioButton)view.findViewById(R.id.radioButton28);

        // The instant choice fills the field with VideoEditor.time/1000, capped at 15, and locks
        // it. For example, a time of 9500 gives 9 by integer division and 40000 gives 15. The
        // setText call fires the watcher below, which sets OK's state.
        insta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each radio listener unchecks the other by hand, so only one option stays
                // selected.
                custom.setChecked(false);

                if(VideoEditor.time/1000 > 15){
                    seconds.setText("15");
                }else{
                    seconds.setText(String.valueOf(VideoEditor.time/1000));
                }

                seconds.setEnabled(false);
            }
        });

        custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insta.setChecked(false);
                // The custom choice unlocks the field and keeps whatever number is already in it.
                seconds.setEnabled(true);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // EditModesDialog is opened as not cancelable, so the back key and outside taps do
                // not close it.
                DialogFragment dialogFragment = new EditModesDialog();
                dialogFragment.setCancelable(false);
                dialogFragment.show(getFragmentManager(),"missiles");
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against parsing an empty field and against a zero chunk size, "00" too.
                if(seconds.getText().toString().equals("") || Integer.valueOf(seconds.getText().toString()) == 0){
                    return;
                }

                // OK stores the chunk size, relabels VideoEditor.trim as Split and sets mode 2;
                // these static fields are how the choice reaches VideoEditor.
                VideoEditor.videoChunkSize = Integer.valueOf(seconds.getText().toString());

                VideoEditor.trim.setText("Split");
                VideoEditor.mode = 2;
                dismiss();
            }
        });

        seconds.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field shows the secondsZero warning and disables OK.
                if(s.length() == 0){
                    warning.setText(getResources().getString(R.string.secondsZero));
                    warning.setVisibility(View.VISIBLE);

                    ok.setEnabled(false);

                }else{
                    int splitInt = Integer.valueOf(s.toString());

                    // A value above VideoEditor.time/1000 disables OK and shows the limit, so for
                    // a time of 9500 the value 10 is refused and 9 accepted. A value of 0 passes
                    // here and leaves OK enabled, and the OK handler then ignores the click.
                    if(splitInt > VideoEditor.time/1000){
                        warning.setText(getResources().getString(R.string.maxVideoLength) + " " + String.valueOf(VideoEditor.time/1000));
                        warning.setVisibility(View.VISIBLE);

                        ok.setEnabled(false);
                    }else{
                        warning.setVisibility(View.INVISIBLE);
                        ok.setEnabled(true);
                    }
                }
            }
        });

        // Runs the instant listener once, which also checks that radio button, so the dialog opens
        // with the field filled and locked and OK set by the watcher.
        insta.performClick();

        return builder.create();
    }
}
