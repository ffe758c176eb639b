/*
 * Collects a title, a description and a privacy choice for a new YouTube live event. OK copies
 * them into static DisplayRtmpActivity fields, sets conn to 2, closes the dialog and runs
 * CreateLiveEventTask, which reads those fields.
 */
package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * The YouTube live event to create: title, description and privacy. OK creates it and starts the
 * stream to it.
 */
public class YTLCreateDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.ytlcreate_dialog, null);
        builder.setView(v);
        final EditText title = v.findViewById(R.id.ytTitle);
        final EditText description = v.findViewById(R.id.ytDescription);
        final Spinner privacy = v.findViewById(R.id.ytPrivacy);
        // The labels shown, and the privacy status each one stands for in the YouTube API.
        final String[] statuses = {"public", "unlisted", "private"};
        // The spinner position indexes statuses, so the order of R.array.ytprivacy must match
        // public, unlisted, private.
        privacy.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.listrow,
                getResources().getStringArray(R.array.ytprivacy)));

        v.findViewById(R.id.ytOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DisplayRtmpActivity.yttitle = title.getText().toString();
                DisplayRtmpActivity.ytdescription = description.getText().toString();
                DisplayRtmpActivity.privacy = statuses[privacy.getSelectedItemPosition()];
                DisplayRtmpActivity.conn = 2;
                // Dismissed before the task starts; the values are already copied, so the dialog's
                // views are not needed afterwards.
                dismiss();
                new DisplayRtmpActivity.CreateLiveEventTask().execute();
            }
        });
        v.findViewById(R.id.ytCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return builder.create();
    }
}
