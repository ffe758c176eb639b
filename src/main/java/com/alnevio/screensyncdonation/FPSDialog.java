/*
 * Shows six frame-rate radio buttons and writes the choice into the preferences and on-screen
 * label of one of two screens, Tools or DisplayRtmpActivity, through their static fields.
 * onCreateDialog reads the static toolsorrtmp to pick the target, loads its current index and
 * force flag, checks the matching button, and gives each button a listener that stores an index
 * and a rate and then dismisses. onDismiss then copies chosenIndex into the target's static
 * videofps and, unless cancel was pressed, saves the force checkbox. The target's static prefs,
 * videofps and fpsText must be set before the dialog is shown.
 */
package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * Dialog for picking a capture frame rate. toolsorrtmp chooses which screen it serves: 0 means
 * Tools, any other value means DisplayRtmpActivity. The choice is reset to 0 when the user
 * dismisses the dialog, so a caller must set it before each show.
 */
public class FPSDialog extends DialogFragment {

    /**
     * Holds an index, not a rate: 0 is 30, 1 is 60, 2 is 50, 3 is 45, 4 is 25 and 5 is 20 FPS. It
     * starts from the target's videofps and is copied back on every dismiss, so a cancel writes
     * back the unchanged value.
     */
    int chosenIndex=0;
    static int toolsorrtmp;
    TextView fpstext;
    SharedPreferences.Editor editor;
    /**
     * fps, fpsvalue and force hold preference key names chosen in onCreateDialog, so the shared
     * button listeners write to whichever screen's keys are active.
     */
    String fps;
    String fpsvalue;
    String force;
    CheckBox forceFps;
    /**
     * Only the cancel button sets this. A back press or an outside tap leaves it false, so the
     * force checkbox is still saved in those cases.
     */
    private boolean cancelPressed = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.fps_dialog, null);
        builder.setView(view);


        RadioButton fps60 = (RadioButton) view.findViewById(R.id.radioButton10);
        RadioButton fps50 = (RadioButton) view.findViewById(R.id.radioButton11);
        RadioButton fps45 = (RadioButton) view.findViewById(R.id.radioButton12);
        RadioButton fps30 = (RadioButton) view.findViewById(R.id.radioButton13);
        RadioButton fps25 = (RadioButton) view.findViewById(R.id.radioButton14);
        RadioButton fps20 = (RadioButton) view.findViewById(R.id.radioButton15);



        Button cancel = (Button)view.findViewById(R.id.button22);
        Button help = (Button)view.findViewById(R.id.button67);
        forceFps = (CheckBox) view.findViewById(R.id.checkBox9);


        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment dialog = new Dialog_FpsHelper();
                dialog.show(getFragmentManager(),"missiles");
            }
        });

        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRefreshRate();

        // For example, toolsorrtmp 1 selects the keys streamfps, streamfpsvalue and streamfpsforce
        // and the DisplayRtmpActivity label.
        if(toolsorrtmp==0) {
            editor = Tools.prefs.edit();
            chosenIndex=Tools.videofps;
            fps = "fps";
            fpsvalue = "fpsvalue";
            fpstext = Tools.fpsText;
            force= "fpsforce";
        }else{
            editor = DisplayRtmpActivity.prefs.edit();
            chosenIndex=DisplayRtmpActivity.videofps;
            fps = "streamfps";
            fpsvalue = "streamfpsvalue";
            fpstext = DisplayRtmpActivity.fpsText;
            force= "streamfpsforce";
        }
        // The flag is stored as int 1 or 0. A missing key reads as 0, and any value other than 1
        // shows the box unchecked.
        forceFps.setChecked((toolsorrtmp==0 ? Tools.prefs : DisplayRtmpActivity.prefs).getInt(force,0)==1);

        // The order of these branches follows the index table, not the order of the buttons. An
        // index outside 0 to 5 leaves no button checked.
        if(chosenIndex==0){
            fps30.setChecked(true);
        }else if(chosenIndex==1){
            fps60.setChecked(true);
        }else if(chosenIndex==2){
            fps50.setChecked(true);
        }else if(chosenIndex==3){
            fps45.setChecked(true);
        }else if(chosenIndex==4){
            fps25.setChecked(true);
        }else if(chosenIndex==5){
            fps20.setChecked(true);
        }


        // All six listeners work the same way. Tapping 50, for example, writes fps 2 and fpsvalue
        // 50, sets the label to "50 FPS" and dismisses. onDismiss then copies 2 into videofps and
        // saves the force flag.
        fps60.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               chosenIndex=1;
               // A single editor is shared by all the listeners. apply commits to memory at once
               // and writes to disk in the background.
               editor.putInt(fps,1);
               editor.putInt(fpsvalue,60);
               editor.apply();
               fpstext.setText("60 FPS");
               dismiss();
            }
        });

        fps50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chosenIndex=2;
                editor.putInt(fps,2);
                editor.putInt(fpsvalue,50);
                editor.apply();
                fpstext.setText("50 FPS");
                dismiss();
            }
        });
        fps45.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chosenIndex=3;
                editor.putInt(fps,3);
                editor.putInt(fpsvalue,45);
                editor.apply();
                fpstext.setText("45 FPS");
                dismiss();
            }
        });
        fps30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chosenIndex=0;
                editor.putInt(fps,0);
                editor.putInt(fpsvalue,30);
                editor.apply();
                fpstext.setText("30 FPS");
                dismiss();
            }
        });
        fps25.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chosenIndex=4;
                editor.putInt(fps,4);
                editor.putInt(fpsvalue,25);
                editor.apply();
                fpstext.setText("25 FPS");
                dismiss();
            }
        });
        fps20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chosenIndex=5;
                editor.putInt(fps,5);
                editor.putInt(fpsvalue,20);
                editor.apply();
                fpstext.setText("20 FPS");
                dismiss();
            }
        });



        // chosenIndex stays as it was loaded, so onDismiss restores the target's previous videofps
        // and skips the force flag.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelPressed = true;
                dismiss();
            }
        });

        return builder.create();
    }

    /**
     * This runs on every dismiss: after a rate choice, after cancel, and on a back press or
     * outside tap. Each time it copies chosenIndex back into the owning screen's static cache.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if(toolsorrtmp==0) {
            Tools.videofps=chosenIndex;
            if(!cancelPressed) {
                // A fresh editor from the target's prefs is taken here because this block uses
                // only the force key.
                editor = Tools.prefs.edit();
                // Stored as 1 or 0 to match how onCreateDialog reads it back.
                if(forceFps.isChecked()){
                    editor.putInt(force,1);
                }else{
                    editor.putInt(force,0);
                }
                editor.apply();
            }
        }else {
            DisplayRtmpActivity.videofps=chosenIndex;
            if(!cancelPressed) {
                editor = DisplayRtmpActivity.prefs.edit();
                if(forceFps.isChecked()){
                    editor.putInt(force,1);
                }else{
                    editor.putInt(force,0);
                }
                editor.apply();
            }
        }
        // Falls back to the Tools target, so the next show targets Tools unless the caller sets
        // this again. A dialog torn down with its screen keeps the target for its restored copy.
        if(isResumed()) {
            toolsorrtmp=0;
        }
        super.onDismiss(dialog);
    }
}
