/*
 * Builds the settings dialog shown during a recording. It changes the live recorder through
 * NewScreenVideoCapture.rtmpDisplay and saves choices in the "MyPrefs" file. Each control is set
 * from current state or preferences before its listener is attached, so restoring the controls
 * fires no handlers. Turning video off blanks the frames and lowers the bitrate, and the audio
 * switch mutes. Checkboxes control the floating camera, an FPS counter, and image and text
 * overlays. Overlay filters use fixed slots: 0 or 1 for the image, 2 for text and 3 for the
 * blackout.
 */
package com.alnevio.screensyncdonation;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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

public class OnRecordingSettingsDialog extends DialogFragment {
    /**
     * These fields are static, so the views and preferences of the most recently built dialog stay
     * reachable through the class without an instance.
     */
    static TextView bitrate;
    static SharedPreferences prefs;
    static CheckBox imageOverlay,txtChk;
    public final static String MyPREFERENCES = "MyPrefs";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.activity_settingswhilerecording, null);
        builder.setView(v);
        prefs=this.getActivity().getApplicationContext().getSharedPreferences(MyPREFERENCES,Context.MODE_PRIVATE);
        SwitchCompat videoSwitch;
        SwitchCompat audioSwitch;
        Button bitrateButton;
        CheckBox reCamera;

        CheckBox fpsOverlay;
        videoSwitch = (SwitchCompat) v.findViewById(R.id.switch1);

        audioSwitch = (SwitchCompat) v.findViewById(R.id.switch2);

        bitrate= (TextView) v.findViewById(R.id.textView36);
        bitrateButton= (Button) v.findViewById(R.id.bitrateButton);
        reCamera = (CheckBox) v.findViewById(R.id.recamerachk);
        imageOverlay= (CheckBox) v.findViewById(R.id.imgoverlaychk);
        fpsOverlay= (CheckBox) v.findViewById(R.id.fpsoverlaybut);
        txtChk= (CheckBox) v.findViewById(R.id.txtoverlaychk);

        // The switch is the inverse of blackImage: checked means real screen frames are sent.
        if(NewScreenVideoCapture.blackImage){
            videoSwitch.setChecked(false);}
        else {
            videoSwitch.setChecked(true);
        }
        // The audio switch appears only when the "mic" preference is 0 and
        // VideoRecordHelper.micUsable is true; otherwise it is removed from the layout and never
        // fires. Its checked state is the inverse of isAudioMuted.
        if(prefs.getInt("mic",0)==0 && VideoRecordHelper.micUsable) {
            if (NewScreenVideoCapture.rtmpDisplay.isAudioMuted()) {
                audioSwitch.setChecked(false);
            } else {
                audioSwitch.setChecked(true);
            }
        }
        else{
            audioSwitch.setVisibility(View.GONE);
        }
        // The field shows kbps. A stored bitvalue of 2048000 shows as 2000, and 0 means nothing is
        // stored, so 4000 is shown.
        if(prefs.getInt("bitvalue",0)==0){
            bitrate.setText("4000");
        }
        else {
            bitrate.setText(String.valueOf(prefs.getInt("bitvalue", 0) / 1024));
        }
        if(prefs.getInt("recamera",0)==1) {
            reCamera.setChecked(true);
        }

        if(prefs.getInt("imgoverlayrecorderpathenabled",0)==1) {
            imageOverlay.setChecked(true);
        }

        if(prefs.getInt("txtoverlayrecorderpathenabled",0)==1) {
            txtChk.setChecked(true);
        }

        if(prefs.getInt("fpsoverlay",0)==1){
            fpsOverlay.setChecked(true);
        }

        videoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // The static flag is written before it is applied, so the switch reads the new
                // state the next time the dialog opens.
                if(isChecked == true) {

                    NewScreenVideoCapture.blackImage = false;
                    setBlackImage(NewScreenVideoCapture.blackImage);
                }else {

                    NewScreenVideoCapture.blackImage = true;
                    setBlackImage(NewScreenVideoCapture.blackImage);
                }

            }

        });
        audioSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(isChecked == true) {

                    NewScreenVideoCapture.rtmpDisplay.enableAudio();

                }else {

                    NewScreenVideoCapture.rtmpDisplay.disableAudio();

                }

            }

        });
        bitrateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // VideoBitrateChangeOnTheFly.recording is set to 0 before that dialog is shown.
                VideoBitrateChangeOnTheFly.recording=0;
                DialogFragment newFragment = new VideoBitrateChangeOnTheFly();
                newFragment.show(getFragmentManager(), "missiles");
            }
        });
        reCamera.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                // Checking does not write the preference; askpermissions writes recamera=1 only
                // after the camera permission is granted. Unchecking clears it and stops the
                // floating camera service.
                if(isChecked == true) {

                    askpermissions();
                }
                else{
                    editor.putInt("recamera",0);
                    editor.apply();
                    getActivity().stopService(new Intent(getActivity(), FloatingWindowService.class));
                }
            }
        });
        fpsOverlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                if(isChecked == true) {

                    editor.putInt("fpsoverlay",1);
                    editor.apply();
                    // The FPS counter sits at the bottom left, refreshes every 500 ms, and is
                    // drawn at size 14 and half opacity.
                    Takt.stock(NewScreenVideoCapture.videoRecordApplication)
                            .seat(Seat.BOTTOM_LEFT)
                            .interval(500)
                            .color(Color.rgb(213, 0, 80))
                            .size(14)
                            .alpha(0.5f)
                            .play();
                }
                else{
                    editor.putInt("fpsoverlay",0);
                    editor.apply();
                    // Takt.finish can throw when no counter is running, so any failure is ignored.
                    try {
                        Takt.finish();
                    }
                    catch (Exception e){

                    }
                }
            }
        });

        imageOverlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                // Checking sets ImageOverlayDialog.recorder to 2 and leaves the rest, including
                // the preference, to that dialog. Unchecking clears the flag and removes the
                // overlay from slot 1 when the stored path ends in .gif, and from slot 0
                // otherwise, including when the stored path is empty.
                if(isChecked == true) {

                    ImageOverlayDialog.recorder = 2;
                    DialogFragment newFragment = new ImageOverlayDialog();
                    newFragment.show(getFragmentManager(), "missiles");
                }
                else{
                    editor.putInt("imgoverlayrecorderpathenabled",0);
                    editor.apply();

                    String imgPath = prefs.getString("imgoverlayrecorderpath","");
                    if(imgPath.endsWith(".gif")) {
                        NewScreenVideoCapture.rtmpDisplay.getGlInterface().setFilter(1, new NoFilterRender());
                    }
                    else{

                        NewScreenVideoCapture.rtmpDisplay.getGlInterface().setFilter(0, new NoFilterRender());
                    }

                }
            }
        });

        txtChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                // As with the image overlay, enabling is left to TextOverlayDialog with recorder
                // set to 2, and disabling clears the flag and filter slot 2.
                if(isChecked == true) {

                    TextOverlayDialog.recorder = 2;
                    DialogFragment newFragment = new TextOverlayDialog();
                    newFragment.show(getFragmentManager(), "missiles");
                }
                else{
                    editor.putInt("txtoverlayrecorderpathenabled",0);
                    editor.apply();

                    NewScreenVideoCapture.rtmpDisplay.getGlInterface().setFilter(2, new NoFilterRender());

                }
            }
        });
        Button closeRecording = (Button) v.findViewById(R.id.button58);
        closeRecording.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closing also finishes the WhileRecordingSettingsHelper activity and clears its
                // static reference.
                dismiss();
                WhileRecordingSettingsHelper.whileRecStr.finish();
                WhileRecordingSettingsHelper.whileRecStr=null;

            }
        });
        return builder.create();
    }


    /**
     * Requests CAMERA through the Permissions library, with a rationale taken from a string
     * resource. On a grant it writes recamera=1 and starts FloatingWindowService. On a denial only
     * a toast appears, so the checkbox stays checked while the preference stays 0.
     */
    private void askpermissions() {
        String[] PERMISSIONS = {Manifest.permission.CAMERA};
        String rationale = getResources().getString(R.string.label_permissions);
        Permissions.Options options = new Permissions.Options()
                .setRationaleDialogTitle("Permissions needed")
                .setSettingsDialogTitle("Warning");

        Permissions.check(getActivity(), PERMISSIONS, rationale, options, new PermissionHandler() {
            @Override
            public void onGranted() {
                SharedPreferences.Editor editor = prefs.edit();

                editor.putInt("recamera",1);
                editor.apply();
                getActivity().startService(new Intent(getActivity(),
                        FloatingWindowService.class));
            }

            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                Toast.makeText(getActivity(),getResources().getString(R.string.label_permissions_not_given),Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Blackout uses filter slot 3: a pure black ColorFilterRender with the bitrate cut to 1024 *
     * 1000 = 1,024,000. Turning it off puts a NoFilterRender in that slot. For example, a stored
     * bitvalue of 0 restores 4000 * 1024 = 4,096,000.
     */
    public void setBlackImage(Boolean blackImage) {

        if(blackImage){
            ColorFilterRender colorFilterRender = new ColorFilterRender();
            colorFilterRender.setRGBColor(0, 0, 0);
            NewScreenVideoCapture.rtmpDisplay.getGlInterface().setFilter(3, colorFilterRender);

            NewScreenVideoCapture.rtmpDisplay.setVideoBitrateOnFly(1024 * 1000);

        }
        else {

            NewScreenVideoCapture.rtmpDisplay.getGlInterface().setFilter(3, new NoFilterRender());
            // Restores the stored bitrate, or the 4000 Kbps default that VideoRecordHelper started with.
            NewScreenVideoCapture.rtmpDisplay.setVideoBitrateOnFly(prefs.getInt("bitvalue", 0) == 0 ? 4000 * 1024 : prefs.getInt("bitvalue", 0));
        }
    }
}
