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

/**
 * Dialog that shows the announcement text fetched line by line from the server.
 */
public class Announcements extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Permits network access on the main thread, because the file is read synchronously before
        // the dialog is built.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View rootView = inflater.inflate(R.layout.dialog_announcements, null);
        builder.setView(rootView);

        try {

            TextView text = (TextView) rootView.findViewById(R.id.textView23);

            URL oracle = new URL("https://app-host.example/android/announcements.txt");
            BufferedReader in = new BufferedReader(new InputStreamReader(oracle.openStream()));

            String inputLine;
            while ((inputLine = in.readLine()) != null) {

                // The first line goes in without a leading newline; later lines are joined with
                // "\n".
                if (text.getText().toString().equals("")) {

                    text.setText(inputLine);
                } else {
                    text.setText(text.getText() + "\n" + inputLine);
                }
            }

            in.close();

        } catch (IOException e) {
        }

        return builder.create();
    }
}
