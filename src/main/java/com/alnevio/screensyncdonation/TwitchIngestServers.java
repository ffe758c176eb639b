/*
 * Shows a dialog built from the ingest servers layout, where a single radio button is wired:
 * tapping it opens GetTwitchStreamKey.
 */
package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

public class TwitchIngestServers  extends DialogFragment{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Use the Builder class for convenient dialog construction

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.twitchingestservers_dialog, null);
        builder.setView(v);
        RadioButton getStreamKey = (RadioButton)v.findViewById(R.id.radioButton32);
        getStreamKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), GetTwitchStreamKey.class);
                // NEW_TASK is added before the key screen starts, and this dialog is not dismissed
                // here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
            }
        });

        return builder.create();
    }
}
