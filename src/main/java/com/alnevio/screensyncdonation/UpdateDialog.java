/*
 * Shows an update prompt whose text view is filled with a changelog read from a remote text file
 * on a background thread. Each line after the first is posted to the text view's UI queue and
 * appended there. The Update button opens DialogUpdateFrom, and the other button dismisses this
 * dialog.
 */
package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

public class UpdateDialog extends DialogFragment{
    /**
     * Starts false and becomes true after the first line is read, so only that line is skipped.
     */
    boolean firstLine = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The main thread still permits every operation, but the changelog is read on its own
        // thread below, so a slow network does not freeze the screen.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View v = inflater.inflate(R.layout.dialog_update, null);
        builder.setView(v);
        Button update = (Button) v.findViewById(R.id.button83);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The update choice opens as a further dialog; this one is not dismissed.
                DialogUpdateFrom dialog = new DialogUpdateFrom();
                dialog.show(getFragmentManager(), "missiles");
            }
        });
        Button no = (Button) v.findViewById(R.id.button84);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        final TextView textView = (TextView) v.findViewById(R.id.textView23);
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL url = null;
                // Any IOException, including a MalformedURLException from the URL, is caught below
                // and silently ends reading. Lines posted before the error stay on screen.
                try {
                    url = new URL("https://appupdates.example/android/updatecheckerpro.txt");
                    // try-with-resources closes the reader whether reading ends normally or with
                    // an exception.
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()))) {
                        String line;
                        // The first line is skipped; the rest is shown as the changelog
                        while ((line = reader.readLine()) != null) {
                            if (firstLine) {
                                // Copied into a final local so each posted runnable appends its
                                // own line, not a later one.
                                final String shown = line;
                                textView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The empty check keeps the first shown line from starting
                                        // with a newline.
                                        if(textView.getText().toString().equals("")){
                                            textView.setText(shown);
                                        }else{
                                            textView.setText(textView.getText()+"\n"+shown);
                                        }
                                    }
                                });
                            }

                            firstLine = true;
                        }
                    }

                } catch (IOException e) {
                }
            }
        }).start();
        return builder.create();
    }
}
