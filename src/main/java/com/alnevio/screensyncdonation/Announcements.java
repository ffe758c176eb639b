/*
 * Shows a dialog whose text view is filled, line by line, from a plain-text file downloaded on a
 * background thread. Each line read is handed to the view's own thread, which appends it. The
 * dialog is returned at once, so it opens empty and fills as lines arrive; if the download fails,
 * the text stays as it was.
 */
package com.alnevio.screensyncdonation;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

public class Announcements extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The main thread still permits every operation, but the file is read on its own thread
        // below, so a slow network does not freeze the screen.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View rootView = inflater.inflate(R.layout.dialog_announcements, null);
        builder.setView(rootView);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Looked up on the worker thread but only changed inside text.post, since
                    // Android views may be touched only on the thread that created them.
                    final TextView text = (TextView) rootView.findViewById(R.id.textView23);

                    URL url = new URL("https://app-host.example/android/announcements.txt");
                    // try-with-resources closes the reader and the underlying stream even when
                    // readLine throws.
                    try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()))) {

                        String inputLine;
                        while ((inputLine = in.readLine()) != null) {
                            // Copied into a final local because the anonymous Runnable can capture
                            // only effectively final variables, and inputLine changes on every
                            // pass.
                            final String shown = inputLine;
                            text.post(new Runnable() {
                                @Override
                                public void run() {

                                    // The first line is set without a leading newline and later
                                    // lines are joined with "\n", so lines "a" and "b" show as a,
                                    // newline, b.
                                    if (text.getText().toString().equals("")) {

                                        text.setText(shown);
                                    } else {
                                        text.setText(text.getText() + "\n" + shown);
                                    }
                                }
                            });
                        }
                    }

                } catch (IOException e) {
                }
            }
        }).start();

        return builder.create();
    }
}
