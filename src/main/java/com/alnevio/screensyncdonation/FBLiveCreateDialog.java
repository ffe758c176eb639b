package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 *  Dialog that pops up when selecting Facebook Live Streaming.
 */

public class FBLiveCreateDialog extends DialogFragment {

    private ArrayAdapter<String> SpinnerAdapter;

    Spinner privacySpinner;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflate the layout to use as dialog or embedded fragment
        View v = this.getActivity().getLayoutInflater().inflate(R.layout.fblive_dialog, null);
        // Set up the input
        builder.setView(v);
        // Not cancelable, so the dialog only closes through one of its buttons.
        builder.setCancelable(false);
        String[] privacy = {this.getResources().getString(R.string.fbprivacy1),this.getResources().getString(R.string.fbprivacy2),this.getResources().getString(R.string.fbprivacy3)};

        privacySpinner = v.findViewById(R.id.spinner11);
        ArrayList<String> listItems = new ArrayList<String>();
        listItems.addAll(Arrays.asList(privacy));

        // The spinner order follows the privacy array, and the chosen label is sent on in upper
        // case.
        SpinnerAdapter = new ArrayAdapter(getActivity(), R.layout.listrowfb, listItems);
        privacySpinner.setAdapter(SpinnerAdapter);
        // Create or create and stream buttons
        Button ok = v.findViewById(R.id.button31);
        Button okAndPlay = v.findViewById(R.id.button30);
        // Stream Title and Description fields
        EditText fbTitle = v.findViewById(R.id.editText4);
        EditText fbDesc = v.findViewById(R.id.editText8);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog is closed before fblive runs; both buttons pass the same title,
                // description and privacy values.
                dismiss();
                // The final false creates the live video and starts the stream to it; the other
                // button passes true, which only logs out.
                DisplayRtmpActivity.fblive(privacySpinner.getSelectedItem().toString().toUpperCase(), fbTitle.getText().toString(), fbDesc.getText().toString(),false);
                // conn indicator
                DisplayRtmpActivity.conn = 1;
            }
        });
        okAndPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
                // Unlike the other button, this one leaves DisplayRtmpActivity.conn
                // unchanged.
                DisplayRtmpActivity.fblive(privacySpinner.getSelectedItem().toString().toUpperCase(), fbTitle.getText().toString(), fbDesc.getText().toString(),true);

            }
        });

        return builder.create();
    }
}
