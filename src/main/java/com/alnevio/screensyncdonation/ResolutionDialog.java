/*
 * Offers a fixed set of video resolutions and stores the choice as a numeric code for one of two
 * targets, chosen by the static toolsorrtmp flag: recording settings on Tools or stream settings
 * on DisplayRtmpActivity. Each resolution button writes its code to that target's preferences,
 * updates the target's label and dismisses. onDismiss then copies the code into the target's vRes
 * field and shows BitrateAlertDialog when the saved bitrate is below a threshold for FHD or QHD.
 * Resolutions wider than the screen are hidden before the dialog is shown.
 */
package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

public class ResolutionDialog extends DialogFragment{


    SharedPreferences.Editor editor;
    /**
     * Static so a caller can set it before showing the dialog: 0 selects the Tools target and any
     * other value the stream target. onDismiss resets it to 0, so it must be set again before each
     * stream-mode show.
     */
    static int toolsorrtmp = 0;
    /**
     * Resolution code: 0 HD, 1 FHD, 2 480p, 3 360p, 4 240p, 5 custom, 6 QHD, matching the checks
     * and labels below.
     */
    int chosenIndex = 0;
TextView resT;

    /**
     * Preference key that receives the code, chosen per target.
     */
    String res = "";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        LayoutInflater i = getActivity().getLayoutInflater();
        View v = i.inflate(R.layout.resolution_dialog, null);
b.setView(v);

        RadioButton qhd = (RadioButton) v.findViewById(R.id.radioButton10);



        RadioButton fhd = (RadioButton) v.findViewById(R.id.radioButton4);
        RadioButton hd = (RadioButton) v.findViewById(R.id.radioButton5);
        RadioButton r480 = (RadioButton) v.findViewById(R.id.radioButton6);
        RadioButton r360 = (RadioButton) v.findViewById(R.id.radioButton7);
        RadioButton r240 = (RadioButton) v.findViewById(R.id.radioButton8);
        RadioButton custom = (RadioButton) v.findViewById(R.id.radioButton9);

        Button close = (Button) v.findViewById(R.id.button18);


        // QHD is hidden on screens narrower than 1440 px, and FHD is hidden as well below 1080 px.
        hideRadios(qhd, 1440, fhd, 1080);


        if (toolsorrtmp == 0){

            chosenIndex = Tools.vRes;
            editor = Tools.prefs.edit();
            res = "resolution";
            resT = Tools.resText;
        } else {
            // The stream target has no custom option, so code 5 is never offered there.
            custom.setEnabled(false);
            chosenIndex = DisplayRtmpActivity.vRes;
            editor = DisplayRtmpActivity.prefs.edit();
            res = "streamresolution";
            resT = DisplayRtmpActivity.resText;
            custom.setVisibility(View.GONE);
        }


        // A code outside 0 to 6 leaves every button unchecked.
        if (chosenIndex == 0)
            hd.setChecked(true);
        else if (chosenIndex == 1)
            fhd.setChecked(true);
        else if (chosenIndex == 2)
            r480.setChecked(true);
        else if (chosenIndex == 3)
            r360.setChecked(true);
        else if (chosenIndex == 4)
            r240.setChecked(true);
        else if (chosenIndex == 5){
            custom.setChecked(true);
            // The custom size text is always read from Tools.prefs, since only the recording
            // target shows this option.
            custom.setText(getString(R.string.custom) + "(" + Tools.prefs.getString("cRes","") + ")");}
        else if (chosenIndex == 6)
            qhd.setChecked(true);


        fhd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                chosenIndex = 1;

                // The code is written to preferences here and to vRes in onDismiss, which keeps
                // the stored value and the in-memory field in step.
                editor.putInt(res,1);
                editor.apply();
                resT.setText("1920x1080 (FHD)");
                dismiss();
            }
        });

        hd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                chosenIndex = 0;
                editor.putInt(res,0);
                editor.apply();
                resT.setText("1280x720 (HD)");
                dismiss();
            }
        });



        r480.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                chosenIndex = 2;
                editor.putInt(res,2);
                editor.apply();
                resT.setText("854x480");
                dismiss();
            }
        });



        r360.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                chosenIndex = 3;
                editor.putInt(res,3);
                editor.apply();
                resT.setText("640x360");
                dismiss();
            }
        });



        r240.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                chosenIndex = 4;
                editor.putInt(res,4);
                editor.apply();
                resT.setText("426x240");
                dismiss();
            }
        });


        // Custom leaves chosenIndex unchanged, so onDismiss writes back the previous code and
        // CustomResDialog takes over the choice.
        custom.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                CustomResDialog ccd = new CustomResDialog();
                dismiss();
                ccd.show(getFragmentManager(), "missiles");
            }
        });


        qhd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                chosenIndex = 6;
                editor.putInt(res, 6);
                editor.apply();
                resT.setText("2560x1440 (2K)");
                dismiss();
            }
        });

        // Close changes nothing, yet onDismiss still runs, so a current FHD or QHD choice can
        // still raise the bitrate alert.
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dismiss();
            }
        });


        return b.create();

    }




    @Override
    public void onDismiss(DialogInterface dialog) {

        // Example: choosing FHD for recording with a saved bitvalue of 5000000 falls below
        // 7680000, so BitrateAlertDialog is shown; a missing key reads as 0 and always triggers
        // it.
        if (toolsorrtmp == 0){
        Tools.vRes = chosenIndex;

            if (chosenIndex == 1) {
                if (Tools.prefs.getInt("bitvalue", 0) < 7680000) {
                    BitrateAlertDialog bad = new BitrateAlertDialog();
                    bad.show(getFragmentManager(), "missiles");
                }
            } else if (chosenIndex == 6 ) {
                if (Tools.prefs.getInt("bitvalue", 0) < 14848000) {
                    BitrateAlertDialog bad = new BitrateAlertDialog();
                    bad.show(getFragmentManager(), "missiles");
                }
            }
        }
        else {
            // Stream mode compares streambitvalue against lower thresholds, 3276800 for FHD and
            // 6348800 for QHD.
            DisplayRtmpActivity.vRes = chosenIndex;

            if (chosenIndex == 1) {
                if (DisplayRtmpActivity.prefs.getInt("streambitvalue", 0) < 3276800) {
                    BitrateAlertDialog bad = new BitrateAlertDialog();
                    bad.show(getFragmentManager(), "missiles");
                }
            } else if (chosenIndex == 6) {
                if (DisplayRtmpActivity.prefs.getInt("streambitvalue", 0) < 6348800) {
                    BitrateAlertDialog bad = new BitrateAlertDialog();
                    bad.show(getFragmentManager(), "missiles");
                }
            }
        }
        // Resetting here makes the recording target the default for the next show.
        toolsorrtmp = 0;

    }

    // Hides resolutions wider than the screen
    void hideRadios(RadioButton x, int minWidthX, RadioButton y, int minWidthY){

            // getSize reports the display size in pixels, so the width read here depends on the
            // current orientation.
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;

            // The second button is tested only after the first is hidden, so minWidthY must not
            // exceed minWidthX; on a screen 1200 px wide, QHD is hidden and FHD stays.
            if (width < minWidthX) {
                    x.setVisibility(View.GONE);
                if (width < minWidthY) {
                        y.setVisibility(View.GONE);
                }
            }
    }


}
