/*
 * Builds a dialog where the user types a stream height, gets a width derived from it for a 16:9 or
 * 4:3 aspect and kept even, and can press OK only while the height passes checks against the
 * screen size. Starting values come from the "resolution" preference in Tools.prefs: indexes 0–4
 * and 6 give fixed sizes, and 5 gives the saved custom size. OK writes the size, aspect flag and a
 * labelled text to preferences and Tools.resText. Cancel goes back to ResolutionDialog.
 */
package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

//Custom resolution dialog
public class CustomResDialog extends DialogFragment {
    /**
     * Kept as a field so the text watcher can set it; empty text means the current height passed
     * every check.
     */
    TextView warning;//Warning text
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        LayoutInflater inflater=getActivity().getLayoutInflater();
        View v=inflater.inflate(R.layout.custom_resolution_dialog,null);
        builder.setView(v);
        final Button ok=v.findViewById(R.id.button25);
        final Button cancel=v.findViewById(R.id.button9);
        warning=v.findViewById(R.id.textView62);
        final EditText width=v.findViewById(R.id.editText6);
        final EditText height=v.findViewById(R.id.editText7);
        final RadioButton wideb=v.findViewById(R.id.radioButton25);
        final RadioButton notwideb = v.findViewById(R.id.radioButton26);
        final Display display = getActivity().getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        // getSize fills the Point with the display's current width and height in pixels, which
        // depend on rotation.
        display.getSize(size);
        //Screen width, used as the maximum allowed height
        final int limitation=size.x;
        final int screenHeight = size.y;
        //Selecting the radiobuttons
        wideb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notwideb.setChecked(false);
                // An empty height would make Double.valueOf fail, so width is only recalculated
                // when there is text. Example for 16:9: a height of 720 gives 1280, and 480 gives
                // 853, made even as 854.
                if(height.length()!=0) {
                    int w = (int) ((16.0 / 9.0) * Double.valueOf(height.getText().toString()));
                    width.setText(String.valueOf(w + w % 2));
                }
            }
        });
        notwideb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wideb.setChecked(false);
                // Example for 4:3: a height of 720 gives 960. An odd product is made even, as the
                // text watcher does.
                if(height.length()!=0) {
                    int w = (int) ((4.0 / 3.0) * Double.valueOf(height.getText().toString()));
                    width.setText(String.valueOf(w + w % 2));
                }
            }
        });
        //Geting the resolution saved. In case it is custom set what the user has entered.
        final int resolution=Tools.prefs.getInt("resolution",0);
        // Presets fill both boxes directly, so the width here is a fixed pair rather than the
        // result of the aspect formula.
        if(resolution==0){
            height.setText("720");
            width.setText("1280");
        }else if(resolution==1){
            height.setText("1080");
            width.setText("1920");
        }else if(resolution==2){
            height.setText("480");
            width.setText("854");
        }else if(resolution==3){
            height.setText("360");
            width.setText("640");
        }else if(resolution==4){
            height.setText("240");
            width.setText("426");
        }else if(resolution==5){
            // Index 5 reads back the cHeight and cWidth that the OK handler stores; if either key
            // was never written, the box shows 0.
            height.setText(String.valueOf(Tools.prefs.getInt("cHeight",0)));
            width.setText(String.valueOf(Tools.prefs.getInt("cWidth",0)));
            // A stored wide value of 1 means 4:3, matching the OK handler, which stores 0 when
            // 16:9 is checked. With any other value, both radio buttons keep their layout state.
            if(Tools.prefs.getInt("wide",0)==1){
                notwideb.setChecked(true);
                wideb.setChecked(false);
            }
        }else if(resolution==6){
            height.setText("1440");
            width.setText("2560");
        }
        //Make sure that the properties are suitable for encoding
        height.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //if is empty
                if(s.length()==0){
                    warning.setText(getResources().getString(R.string.resolutionempty));
                    ok.setEnabled(false);
                }else {
                    //Calculate the width
                    int w;
                    if (wideb.isChecked()) {
                        // Either way, the width comes from the height in the box. For example,
                        // 1080 gives 1920 for 16:9 and 1440 for 4:3.
                        w = (int) ((16.0 / 9.0) * Double.valueOf(height.getText().toString()));
                    } else {
                        w = (int) ((4.0 / 3.0) * Double.valueOf(height.getText().toString()));
                    }
                    //Be even
                    if (w % 2 != 0) {
                        w += 1;
                    }
                    //Set the width
                    width.setText(String.valueOf(w));
                    //If is under 240 then show a warning and decline it
                    if (Integer.valueOf(height.getText().toString()) < 240) {
                        warning.setText(getResources().getString(R.string.resolutionUnder240));
                        ok.setEnabled(false);
                    } else {
                        //If is over of the maximum decline it
                        if (Integer.valueOf(height.getText().toString()) > limitation) {
                            // The message depends on the screen-width band: below 1080, from 1080
                            // to 1439, or exactly 1440. For example, on a screen 1080 wide, a
                            // height of 1440 shows the over-1080 text.
                            if(limitation < 1080){
                                warning.setText(getResources().getString(R.string.resolutionover720));
                            }
                            else if(limitation < 1440){
                                warning.setText(getResources().getString(R.string.resolutionover1080));
                            }else if(limitation == 1440){
                                warning.setText(getResources().getString(R.string.resolutionover1444));
                            }
                            ok.setEnabled(false);
                        } else {
                            //If the height is odd decline it
                            if (Integer.valueOf(height.getText().toString()) % 2 != 0) {
                                warning.setText(getResources().getString(R.string.resolutioneven));
                                ok.setEnabled(false);
                            } else {
                                //Make everything ok
                                warning.setText("");
                                ok.setEnabled(true);
                            }
                        }

                    }
                }
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Save the details
                SharedPreferences.Editor editor=Tools.prefs.edit();
                // Both the shared Tools.vRes and the saved "resolution" are set to 5, the custom
                // slot, so reopening this dialog loads the stored cHeight and cWidth.
                Tools.vRes=5;
                editor.putInt("resolution",5);
                // The flag is stored as 0 for 16:9 and 1 for anything else, the same meaning the
                // loading code reads.
                if(wideb.isChecked()){
                    editor.putInt("wide",0);
                }else{
                    editor.putInt("wide",1);
                }
                // Width and height are parsed from the boxes as shown. The width is whatever the
                // watcher or a radio click last wrote.
                editor.putInt("cWidth",Integer.valueOf(width.getText().toString()));
                editor.putInt("cHeight",Integer.valueOf(height.getText().toString()));
                //If the user has selected for example 1440p automatically recognize it and add 2K sign to it
                //Same for the rest
                if (Integer.valueOf(height.getText().toString()) == 1440) {
                    editor.putString("cRes", width.getText().toString() + "x" + height.getText().toString() + " (2K)");
                    editor.apply();
                    Tools.resText.setText(width.getText().toString() + "x" + height.getText().toString() + " (2K)");
                }else if(Integer.valueOf(height.getText().toString())==1080){
                    editor.putString("cRes",width.getText().toString()+"x"+height.getText().toString()+" (FHD)");
                    editor.apply();
                    Tools.resText.setText(width.getText().toString()+"x"+height.getText().toString()+" (FHD)");
                }else if(Integer.valueOf(height.getText().toString())==720){
                    editor.putString("cRes",width.getText().toString()+"x"+height.getText().toString()+" (HD)");
                    editor.apply();
                    Tools.resText.setText(width.getText().toString()+"x"+height.getText().toString()+" (HD)");
                }else {
                    editor.putString("cRes", width.getText().toString() + "x" + height.getText().toString());
                    editor.apply();
                    Tools.resText.setText(width.getText().toString() + "x" + height.getText().toString());
                }
                // The dialog closes only after apply() has queued the preference changes.
                dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Cancelling replaces this dialog with the preset list instead of just closing it.
                ResolutionDialog resolutionDialog = new ResolutionDialog();
                resolutionDialog.show(getFragmentManager(),"missiles");
            }
        });
        // The dialog has no builder buttons; the OK and cancel buttons in the inflated view close
        // it themselves through dismiss().
        return builder.create();
    }
}
