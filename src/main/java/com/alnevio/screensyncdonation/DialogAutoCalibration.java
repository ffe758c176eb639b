/*
 * Suggests a streaming profile from the upload speed measured during calibration and the current
 * screen width, and lets the user apply it. onCreateDialog walks a fixed ladder of thresholds to
 * fill the resolution, frame rate and bitrate fields, then shows them. The Set button copies those
 * fields into DisplayRtmpActivity's static views and shared preferences before dismissing. The
 * static uploadSpeed is read when the dialog is created; at its default of 0 the lowest profile is
 * picked.
 */
package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Displaying the results of the calibration
 */

public class DialogAutoCalibration extends DialogFragment {


    int resInt;
    int fps;
    /**
     * 1 when fps is 60 and 0 when it is 30; saved under streamfps next to the plain value under
     * streamfpsvalue.
     */
    int fpsInt;
    int bitrate;
    // Upload speed during calibration
    static int uploadSpeed;
    String resolution = "";
    TextView res;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflate the layout to use as dialog or embedded fragment
        View v = this.getActivity().getLayoutInflater().inflate(R.layout.autocalresult_dialog, null);
        // Set up the input
        builder.setView(v);
        // Get Device Resolution Width
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Width in pixels as the display is currently rotated; it caps the resolution the ladder
        // may suggest, so a narrow screen falls through to lower rungs even with a fast link.
        int width = size.x;
        Button cancel = v.findViewById(R.id.button86);
        Button set = v.findViewById(R.id.set);
        TextView calRes = v.findViewById(R.id.textView145);
        res = v.findViewById(R.id.res);
        TextView calFps = v.findViewById(R.id.fps);
        TextView calBit = v.findViewById(R.id.bitr);
        // Figure out what is the best streaming profile (Resolution,Bitrate and FPS) according to the upload link
        if (uploadSpeed > 1450 && width > 1080) {
            resolution = "2560x1440 (UHD)";
            resInt = 6;
            fps = 60;
            fpsInt = 1;
            bitrate = 13000;
        } else if (uploadSpeed > 1150 && width > 1080) {
            resolution = "2560x1440 (UHD)";
            resInt = 6;
            fps = 30;
            fpsInt = 0;
            bitrate = 10000;
        } else if (uploadSpeed > 750 && width > 720) {
            resolution = "1920x1080 (FHD)";
            resInt = 1;
            fps = 60;
            fpsInt = 1;
            bitrate = 6000;
        } else if (uploadSpeed > 650 && width > 720) {
            resolution = "1920x1080 (FHD)";
            resInt = 1;
            fps = 30;
            fpsInt = 0;
            bitrate = 6000;
        } else if (uploadSpeed > 550 && width > 480) {
            resolution = "1280x720 (HD)";
            resInt = 0;
            fps = 60;
            fpsInt = 1;
            bitrate = 4500;
        } else if (uploadSpeed > 400 && width > 480) {
            resolution = "1280x720 (HD)";
            resInt = 0;
            fps = 30;
            fpsInt = 0;
            bitrate = 3500;
        } else if (uploadSpeed > 230) {
            resolution = "854x480";
            resInt = 2;
            fps = 60;
            fpsInt = 1;
            bitrate = 1300;
        } else if (uploadSpeed > 200) {
            resolution = "854x480";
            resInt = 2;
            fps = 30;
            fpsInt = 0;
            bitrate = 1000;
        } else if (uploadSpeed > 130) {
            resolution = "640x360";
            resInt = 3;
            fps = 60;
            fpsInt = 1;
            bitrate = 800;
        } else {
            resolution = "640x360";
            resInt = 3;
            fps = 30;
            fpsInt = 0;
            bitrate = 600;
        }
        calRes.setText(uploadSpeed + " Kbps");
        res.setText(resolution);
        calFps.setText(String.valueOf(fps));
        calBit.setText(String.valueOf(bitrate));
        // Set profile automatically
        set.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SharedPreferences.Editor e = DisplayRtmpActivity.prefs.edit();
                // vbit and the streambitvalue preference both hold the Kbps figure times 1024, so
                // 6000 becomes 6144000, while the on-screen label keeps the Kbps value.
                DisplayRtmpActivity.vbit = bitrate * 1024;
                DisplayRtmpActivity.bitText.setText((bitrate) + " Kbps");
                DisplayRtmpActivity.resText.setText(res.getText().toString());
                DisplayRtmpActivity.fpsText.setText(fps + " FPS");
                e.putInt("streamfps", fpsInt);
                e.putInt("streamfpsvalue", fps);
                e.putInt("streamresolution", resInt);
                e.putInt("streambitvalue", bitrate * 1024);
                e.apply();
                dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }

        });

        return builder.create();
    }
}
