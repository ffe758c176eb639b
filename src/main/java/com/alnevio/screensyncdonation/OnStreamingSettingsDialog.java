/*
 * Builds the settings dialog shown during a live stream, where each control acts at once on the
 * running stream held in the static DRTMPService.rtmpDisplay and, for most controls, also saves a
 * flag in the "MyPrefs" store. onCreateDialog reads the saved flags and the current DRTMPService
 * state to set the initial control states, then wires listeners that change filters, audio,
 * bitrate and helper services. Image and text overlays are only started here by opening
 * ImageOverlayDialog or TextOverlayDialog, while unchecking them clears their filter slot
 * directly. askpermissions and setBlackImage are the helpers the camera checkbox and video switch
 * call into.
 */
package com.alnevio.screensyncdonation;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alexjlockwood.floatingcamera.FloatingWindowService;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.pedro.encoder.input.gl.render.filters.ColorFilterRender;
import com.pedro.encoder.input.gl.render.filters.NoFilterRender;

import java.util.ArrayList;

import jp.wasabeef.takt.Seat;
import jp.wasabeef.takt.Takt;

public class OnStreamingSettingsDialog extends DialogFragment {

    public static final String MyPREFERENCES = "MyPrefs";
    /**
     * Static, so the preference handle and the views below are shared by every instance and keep
     * the ones from the most recently built dialog.
     */
    static SharedPreferences prefs;

    static CheckBox imageOverlay,txtChk;

    static TextView bitrate;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.activity_settingswhilerecording, null);
        builder.setView(view);

        prefs = getActivity().getApplicationContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        SwitchCompat videoSwitch = view.findViewById(R.id.switch1);
        SwitchCompat audioSwitch = view.findViewById(R.id.switch2);
        bitrate = view.findViewById(R.id.textView36);
        Button bitrateButton = view.findViewById(R.id.bitrateButton);
        CheckBox reCamera = view.findViewById(R.id.recamerachk);
        imageOverlay = view.findViewById(R.id.imgoverlaychk);
        CheckBox fpsOverlay = view.findViewById(R.id.fpsoverlaybut);
        txtChk = view.findViewById(R.id.txtoverlaychk);


        // The video switch shows the inverse of DRTMPService.blackImage: a blacked-out picture
        // means video is switched off.
        if(DRTMPService.blackImage){
            videoSwitch.setChecked(false);
        }else{
            videoSwitch.setChecked(true);
        }

        // The audio switch is only ever set to checked here; when audio is muted it keeps whatever
        // state the layout gives it.
        if(!DRTMPService.rtmpDisplay.isAudioMuted()){
            audioSwitch.setChecked(true);
        }


       // The stored bitrate is in bits per second and is shown divided by 1024, so 4096000
       // displays as "4000"; 0 means nothing saved yet, and the default "4000" matches the 4000 *
       // 1024 that setBlackImage falls back to.
       if(prefs.getInt("streambitvalue", 0) == 0) {
           bitrate.setText("4000");
       }else{
           bitrate.setText(String.valueOf(prefs.getInt("streambitvalue", 0) / 1024));
       }

       if(prefs.getInt("streamrecamera",0) == 1){
           reCamera.setChecked(true);
       }

       if(prefs.getInt("imgoverlaystreamingpathenabled",0) == 1){
           imageOverlay.setChecked(true);
       }

       if(prefs.getInt("txtoverlaystreamingpathenabled",0) == 1){
           txtChk.setChecked(true);
       }


       if(prefs.getInt("fpsoverlaystream",0) == 1){
           fpsOverlay.setChecked(true);
       }

        videoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The static flag and the filter are updated together so the switch state is read
                // back correctly the next time this dialog opens.
                if(isChecked){
                    DRTMPService.blackImage = false;
                    setBlackImage(false);
                }else{
                    DRTMPService.blackImage = true;
                    setBlackImage(true);
                }
            }
        });

        audioSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked){
                    DRTMPService.rtmpDisplay.enableAudio();
                }else{
                    DRTMPService.rtmpDisplay.disableAudio();
                }
            }
        });

        bitrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the dialog is shown so VideoBitrateChangeOnTheFly knows which mode
                // opened it.
                VideoBitrateChangeOnTheFly.recording  = 1;
                DialogFragment newFragment = new VideoBitrateChangeOnTheFly();
                newFragment.show(getFragmentManager(), "missiles");
            }
        });

        reCamera.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                final SharedPreferences.Editor editor = prefs.edit();

                // Checking does not write the flag directly; it is saved as 1 only inside
                // onGranted, after the camera permission is granted.
                if(isChecked){

                    askpermissions();

                } else {
                    editor.putInt("streamrecamera", 0);
                    editor.apply();
                    getActivity().stopService(new Intent(getActivity(), FloatingWindowService.class));
                }
            }
        });

        fpsOverlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                final SharedPreferences.Editor editor = prefs.edit();

                if(isChecked){

                    editor.putInt("fpsoverlaystream",1);
                    editor.apply();

                    // Shows the Takt frame-rate monitor in the bottom-left corner, refreshed every
                    // 500 ms, at size 14 and half opacity.
                    Takt.stock(DRTMPService.videoStreamApplication)
                            .seat(Seat.BOTTOM_LEFT)
                            .interval(500)
                            .color(0xFFd50050)
                            .size(14)
                            .alpha(0.5f)
                            .play();

                } else {
                editor.putInt("fpsoverlaystream", 0);
                editor.apply();
                // Any exception from Takt.finish is discarded, so unchecking always leaves the
                // flag saved as 0.
                try {
                    Takt.finish();
                } catch (Exception ignored) {
                }
            }
        }
        });

        imageOverlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                final SharedPreferences.Editor editor = prefs.edit();

                // Checking only opens ImageOverlayDialog (with recorder set to 3); the filter and
                // the enabled flag are not set in this listener.
                if (isChecked) {
                    ImageOverlayDialog.recorder = 3;
                    DialogFragment newFragment = new ImageOverlayDialog();
                    newFragment.show(getFragmentManager(), "missiles");
                } else if(prefs.getString("imgoverlaystreamingpath","").endsWith(".gif")){
                    editor.putInt("imgoverlaystreamingpathenabled", 0).apply();
                    DRTMPService.rtmpDisplay.getGlInterface().setFilter(1,new NoFilterRender());
                }else{
                    editor.putInt("imgoverlaystreamingpathenabled", 0).apply();
                    DRTMPService.rtmpDisplay.getGlInterface().setFilter(0,new NoFilterRender());
                }
            }
        });

        txtChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                final SharedPreferences.Editor editor = prefs.edit();

                if(isChecked){
                    TextOverlayDialog.recorder = 3;
                    DialogFragment newFragment = new TextOverlayDialog();
                    newFragment.show(getFragmentManager(), "missiles");
                } else {
                    editor.putInt("txtoverlaystreamingpathenabled", 0);
                    editor.apply();
                    // Text overlays use filter slot 2, separate from the image slots 0 and 1 and
                    // the black-image slot 3.
                    DRTMPService.rtmpDisplay.getGlInterface().setFilter(2,new NoFilterRender());
                }
            }
        });

        Button closeRecording = view.findViewById(R.id.button58);

        closeRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is dismissed before the helper activity is finished and its static
                // reference cleared.
                OnStreamingSettingsDialog.this.dismiss();
                WhileStreamingSettingsHelper.whileRecStr.finish();
                WhileStreamingSettingsHelper.whileRecStr = null;

            }
        });


        return builder.create();
    }

    /**
     * Asks for the CAMERA permission; only when it is granted is the streamrecamera flag saved as
     * 1 and FloatingWindowService started, otherwise a short toast is shown.
     */
    private void askpermissions(){

        String[] PERMISSIONS = {Manifest.permission.CAMERA};
        String rationale = getResources().getString(R.string.label_permissions);
        Permissions.Options options = new Permissions.Options().setRationaleDialogTitle("Permissions needed").setSettingsDialogTitle("Warning");

        Permissions.check(getActivity(), PERMISSIONS, rationale, options, new PermissionHandler() {
            @Override
            public void onGranted() {

                final SharedPreferences.Editor editor = prefs.edit();

                editor.putInt("streamrecamera", 1);
                editor.apply();

                getActivity().startService(new Intent(getActivity(), FloatingWindowService.class));
            }

            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions){
                Toast.makeText(getActivity(), getResources().getString(R.string.label_permissions_not_given), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Uses filter slot 3 for the black picture so it stacks with the overlay slots; while black,
     * the bitrate drops to 1024000, and on restore it returns to the saved streambitvalue, or 4000
     * * 1024 = 4096000 when none is saved.
     */
    public void setBlackImage(Boolean blackImage) {

        if (blackImage) {
            final ColorFilterRender filterRender = new ColorFilterRender();
            filterRender.setRGBColor(0, 0, 0);
            DRTMPService.rtmpDisplay.getGlInterface().setFilter(3, filterRender);
            DRTMPService.rtmpDisplay.setVideoBitrateOnFly(1024000);
        } else {
            DRTMPService.rtmpDisplay.getGlInterface().setFilter(3, new NoFilterRender());
            DRTMPService.rtmpDisplay.setVideoBitrateOnFly(prefs.getInt("streambitvalue", 0) == 0 ? 4000 * 1024 : prefs.getInt("streambitvalue", 0));
        }
    }


}
