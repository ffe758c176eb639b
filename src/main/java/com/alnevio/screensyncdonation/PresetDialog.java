/*
 * Shows ten quality presets, hides the ones that need a wider screen than the device has, and
 * preselects a default based on screen width. Each radio button's click listener unchecks the
 * other nine, so at most one stays selected. Apply writes the chosen preset's resolution code, fps
 * flag, fps value and bitrate to the "MyPrefs" store and, when a Tools screen is active, updates
 * its labels before closing. The static skipInt, which a caller sets before showing the dialog,
 * decides whether the close button is visible, and onDismiss resets it to 0 after every dismissal.
 */
package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

public class PresetDialog extends DialogFragment {

    /**
     * While 0 the close button is hidden, so the dialog can only be left through Apply; onDismiss
     * sets it back to 0 each time, so a caller must set it again before every showing that should
     * have a close button.
     */
    static int skipInt;

    public static final String MyPREFERENCES = "MyPrefs";
    SharedPreferences prefs;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.preset_dialog, null);
        builder.setView(v);

        prefs = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        // Only the width of the display is used further down, to choose which presets are shown.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;


        // From top to bottom, presets 1-2 are 2560x1440, 3-4 are 1920x1080, 5-6 are 1280x720, 7-8
        // are 854x480 and 9-10 are 640x360; the odd-numbered preset of each pair is 60 FPS and the
        // even one 30 FPS.
        RadioButton resChoice1 = v.findViewById(R.id.radioButton38);
        RadioButton resChoice2 = v.findViewById(R.id.radioButton39);
        RadioButton resChoice3 = v.findViewById(R.id.radioButton40);
        RadioButton resChoice4 = v.findViewById(R.id.radioButton41);
        RadioButton resChoice5 = v.findViewById(R.id.radioButton42);
        RadioButton resChoice6 = v.findViewById(R.id.radioButton43);
        RadioButton resChoice7 = v.findViewById(R.id.radioButton44);
        RadioButton resChoice8 = v.findViewById(R.id.radioButton45);
        RadioButton resChoice9 = v.findViewById(R.id.radioButton46);
        RadioButton resChoice10 = v.findViewById(R.id.radioButton47);

        Button btnApply = v.findViewById(R.id.button78);
        Button btnHelp = v.findViewById(R.id.button79);
        Button btnClose= v.findViewById(R.id.button80);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dismiss();
            }
        });

        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help dialog cannot be dismissed by tapping outside or pressing back; it has
                // to be closed through its own controls.
                DialogFragment newFragment = new PresetHelpDialog();
                newFragment.setCancelable(false);
                newFragment.show(getFragmentManager(), "missiles");
            }
        });

        if(skipInt == 0){
            btnClose.setVisibility(View.INVISIBLE);
        }

        // The clicked button checks itself; this listener and the nine like it clear every other
        // preset so only one remains selected.
        resChoice1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resChoice2.setChecked(false);
                resChoice3.setChecked(false);
                resChoice4.setChecked(false);
                resChoice5.setChecked(false);
                resChoice6.setChecked(false);
                resChoice7.setChecked(false);
                resChoice8.setChecked(false);
                resChoice9.setChecked(false);
                resChoice10.setChecked(false);
            }
        });

        resChoice2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resChoice1.setChecked(false);
                resChoice3.setChecked(false);
                resChoice4.setChecked(false);
                resChoice5.setChecked(false);
                resChoice6.setChecked(false);
                resChoice7.setChecked(false);
                resChoice8.setChecked(false);
                resChoice9.setChecked(false);
                resChoice10.setChecked(false);
            }
        });

        resChoice3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resChoice2.setChecked(false);
                resChoice1.setChecked(false);
                resChoice4.setChecked(false);
                resChoice5.setChecked(false);
                resChoice6.setChecked(false);
                resChoice7.setChecked(false);
                resChoice8.setChecked(false);
                resChoice9.setChecked(false);
                resChoice10.setChecked(false);
            }
        });

        resChoice4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resChoice2.setChecked(false);
                resChoice3.setChecked(false);
                resChoice1.setChecked(false);
                resChoice5.setChecked(false);
                resChoice6.setChecked(false);
                resChoice7.setChecked(false);
                resChoice8.setChecked(false);
                resChoice9.setChecked(false);
                resChoice10.setChecked(false);
            }
        });

        resChoice5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resChoice2.setChecked(false);
                resChoice3.setChecked(false);
                resChoice4.setChecked(false);
                resChoice1.setChecked(false);
                resChoice6.setChecked(false);
                resChoice7.setChecked(false);
                resChoice8.setChecked(false);
                resChoice9.setChecked(false);
                resChoice10.setChecked(false);
            }
        });

        resChoice6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resChoice2.setChecked(false);
                resChoice3.setChecked(false);
                resChoice4.setChecked(false);
                resChoice5.setChecked(false);
                resChoice1.setChecked(false);
                resChoice7.setChecked(false);
                resChoice8.setChecked(false);
                resChoice9.setChecked(false);
                resChoice10.setChecked(false);
            }
        });

        resChoice7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resChoice2.setChecked(false);
                resChoice3.setChecked(false);
                resChoice4.setChecked(false);
                resChoice5.setChecked(false);
                resChoice6.setChecked(false);
                resChoice1.setChecked(false);
                resChoice8.setChecked(false);
                resChoice9.setChecked(false);
                resChoice10.setChecked(false);
            }
        });

        resChoice8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resChoice2.setChecked(false);
                resChoice3.setChecked(false);
                resChoice4.setChecked(false);
                resChoice5.setChecked(false);
                resChoice6.setChecked(false);
                resChoice7.setChecked(false);
                resChoice1.setChecked(false);
                resChoice9.setChecked(false);
                resChoice10.setChecked(false);
            }
        });

        resChoice9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resChoice2.setChecked(false);
                resChoice3.setChecked(false);
                resChoice4.setChecked(false);
                resChoice5.setChecked(false);
                resChoice6.setChecked(false);
                resChoice7.setChecked(false);
                resChoice8.setChecked(false);
                resChoice1.setChecked(false);
                resChoice10.setChecked(false);
            }
        });

        resChoice10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resChoice2.setChecked(false);
                resChoice3.setChecked(false);
                resChoice4.setChecked(false);
                resChoice5.setChecked(false);
                resChoice6.setChecked(false);
                resChoice7.setChecked(false);
                resChoice8.setChecked(false);
                resChoice9.setChecked(false);
                resChoice1.setChecked(false);
            }
        });



        // Hide presets above the screen width and preselect a default
        if(width < 1440) {
            // Each tier hides the pair of presets at that resolution; for example, a width of 1200
            // hides presets 1 and 2 and preselects preset 6 (1280x720 at 30 FPS), while a width
            // below 720 hides presets 1 to 6 and preselects none.
            resChoice1.setVisibility(View.GONE);
            resChoice2.setVisibility(View.GONE);
            if(width < 1080){
                resChoice3.setVisibility(View.GONE);
                resChoice4.setVisibility(View.GONE);
                if(width < 720){
                    resChoice5.setVisibility(View.GONE);
                    resChoice6.setVisibility(View.GONE);
                }else{
                    // Reached for widths from 720 to 1079, preselecting 854x480 at 60 FPS.
                    resChoice7.setChecked(true);
                }
            }else{
                // Reached for widths from 1080 to 1439, preselecting 1280x720 at 30 FPS.
                resChoice6.setChecked(true);
            }
        }else{
            // Reached for widths of 1440 or more, preselecting 1920x1080 at 60 FPS even though the
            // 2560x1440 presets stay visible.
            resChoice3.setChecked(true);
        }

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final SharedPreferences.Editor editor = prefs.edit();

                // Presets are tested in order and the first checked one wins; if none is checked,
                // nothing is saved and the dialog stays open.
                if(resChoice1.isChecked()){

                    // Resolution code 6 is saved with the 2560x1440 label and fps flag 1 with 60
                    // FPS; bitvalue is the shown Kbps times 1024, so 24000 * 1024 = 24576000.
                    editor.putInt("resolution", 6);
                    editor.putInt("fps",1);
                    editor.putInt("fpsvalue", 60);
                    editor.putInt("bitvalue", 24576000);
                    editor.apply();

                    // The Tools labels are only updated while Tools.ToolsmA is non-null, so
                    // applying a preset from elsewhere only changes the saved preferences.
                    if(Tools.ToolsmA!= null) {
                        Tools.resText.setText("2560x1440 (2K)");
                        Tools.fpsText.setText("60 FPS");
                        Tools.bitText.setText("24000 Kbps");
                    }

                    dismiss();

                }else if(resChoice2.isChecked()){

                    // Same resolution code as preset 1, with fps flag 0 for 30 FPS and 16000 *
                    // 1024 = 16384000 bits per second.
                    editor.putInt("resolution", 6);
                    editor.putInt("fps",0);
                    editor.putInt("fpsvalue",30);
                    editor.putInt("bitvalue", 16384000);
                    editor.apply();

                    if(Tools.ToolsmA!= null) {
                        Tools.resText.setText("2560x1440 (2K)");
                        Tools.fpsText.setText("30 FPS");
                        Tools.bitText.setText("16000 Kbps");
                    }

                    dismiss();

                }else if(resChoice3.isChecked()){

                    // Resolution code 1 goes with the 1920x1080 label; 12000 * 1024 = 12288000.
                    editor.putInt("resolution", 1);
                    editor.putInt("fps",1);
                    editor.putInt("fpsvalue", 60);
                    editor.putInt("bitvalue", 12288000);
                    editor.apply();

                    if(Tools.ToolsmA!= null) {
                        Tools.resText.setText("1920x1080 (FHD)");
                        Tools.fpsText.setText("60 FPS");
                        Tools.bitText.setText("12000 Kbps");
                    }

                    dismiss();

                }else if(resChoice4.isChecked()){

                    // 8000 * 1024 = 8192000 for 1920x1080 at 30 FPS.
                    editor.putInt("resolution", 1);
                    editor.putInt("fps",0);
                    editor.putInt("fpsvalue",30);
                    editor.putInt("bitvalue", 8192000);
                    editor.apply();

                    if(Tools.ToolsmA!= null) {
                        Tools.resText.setText("1920x1080 (FHD)");
                        Tools.fpsText.setText("30 FPS");
                        Tools.bitText.setText("8000 Kbps");
                    }

                    dismiss();

                }else if(resChoice5.isChecked()){

                    // Resolution code 0 goes with the 1280x720 label; 7500 * 1024 = 7680000.
                    editor.putInt("resolution", 0);
                    editor.putInt("fps",1);
                    editor.putInt("fpsvalue", 60);
                    editor.putInt("bitvalue", 7680000);
                    editor.apply();

                    if(Tools.ToolsmA!= null) {
                        Tools.resText.setText("1280x720 (HD)");
                        Tools.fpsText.setText("60 FPS");
                        Tools.bitText.setText("7500 Kbps");
                    }

                    dismiss();

                }else if(resChoice6.isChecked()){

                    // 5000 * 1024 = 5120000 for 1280x720 at 30 FPS.
                    editor.putInt("resolution", 0);
                    editor.putInt("fps",0);
                    editor.putInt("fpsvalue",30);
                    editor.putInt("bitvalue", 5120000);
                    editor.apply();

                    if(Tools.ToolsmA!= null) {
                        Tools.resText.setText("1280x720 (HD)");
                        Tools.fpsText.setText("30 FPS");
                        Tools.bitText.setText("5000 Kbps");
                    }

                    dismiss();

                }else if(resChoice7.isChecked()){

                    // Resolution code 2 goes with the 854x480 label; 4000 * 1024 = 4096000.
                    editor.putInt("resolution", 2);
                    editor.putInt("fps",1);
                    editor.putInt("fpsvalue", 60);
                    editor.putInt("bitvalue", 4096000);
                    editor.apply();

                    if(Tools.ToolsmA!= null) {
                        Tools.resText.setText("854x480");
                        Tools.fpsText.setText("60 FPS");
                        Tools.bitText.setText("4000 Kbps");
                    }

                    dismiss();

                }else if(resChoice8.isChecked()){

                    // 2500 * 1024 = 2560000 for 854x480 at 30 FPS.
                    editor.putInt("resolution", 2);
                    editor.putInt("fps",0);
                    editor.putInt("fpsvalue",30);
                    editor.putInt("bitvalue", 2560000);
                    editor.apply();

                    if(Tools.ToolsmA!= null) {
                        Tools.resText.setText("854x480");
                        Tools.fpsText.setText("30 FPS");
                        Tools.bitText.setText("2500 Kbps");
                    }
                    dismiss();

                }else if(resChoice9.isChecked()){

                    // Resolution code 3 goes with the 640x360 label; 1500 * 1024 = 1536000.
                    editor.putInt("resolution", 3);
                    editor.putInt("fps",1);
                    editor.putInt("fpsvalue", 60);
                    editor.putInt("bitvalue", 1536000);
                    editor.apply();

                    if(Tools.ToolsmA!= null) {
                        Tools.resText.setText("640x360");
                        Tools.fpsText.setText("60 FPS");
                        Tools.bitText.setText("1500 Kbps");
                    }

                    dismiss();

                }else if(resChoice10.isChecked()){

                    // 1000 * 1024 = 1024000 for 640x360 at 30 FPS, the lowest preset.
                    editor.putInt("resolution", 3);
                    editor.putInt("fps",0);
                    editor.putInt("fpsvalue",30);
                    editor.putInt("bitvalue", 1024000);
                    editor.apply();

                    if(Tools.ToolsmA!= null) {
                        Tools.resText.setText("640x360");
                        Tools.fpsText.setText("30 FPS");
                        Tools.bitText.setText("1000 Kbps");
                    }
                    dismiss();

                }

            }
        });

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Resetting here means the close button stays hidden on the next showing unless the caller
        // sets skipInt again.
        skipInt = 0;

        if(Tools.ToolsmA != null){
        }
        super.onDismiss(dialog);
    }
}
