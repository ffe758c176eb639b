/*
 * Dialog for changing the video bitrate while a recording or a stream is running. The static
 * recording field, set by the caller before showing, picks the target: 0 uses
 * NewScreenVideoCapture's encoder, the recording prefs key and its label, and 1 uses
 * DRTMPService's encoder, the streaming key and its label. Save turns the typed Kbps value into a
 * number by multiplying by 1024, stores it, updates the label and applies it to the running
 * encoder. For a stream it also sets AdapterBitrateParser's maximum. After a save, recording is
 * set back to 0.
 */
package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pedro.rtplibrary.network.AdapterBitrateParser;

public class VideoBitrateChangeOnTheFly extends DialogFragment {
    SharedPreferences.Editor editor;
    TextView bittext;
    int chosenBitrate = 0;
    String bitvalue;

    String bitrate;
    /**
     * 0 means recording and 1 means streaming. It chooses the help dialog, the encoder, the prefs
     * key and the label that are updated.
     */
    static int recording;
    static int toolsorrtmp;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.bitrate_dialog,null);
        builder.setView(view);
        Button save = (Button) view.findViewById(R.id.button42);
        Button cancel = (Button) view.findViewById(R.id.button23);
        final EditText vbitratetext = (EditText) view.findViewById(R.id.editText11);
        Button tip = (Button) view.findViewById(R.id.button69);
        tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(recording == 0) {
                    new Dialog_BitrateHelper().show(getFragmentManager(), "missiles");
                }else{
                    new Dialog_BitrateStreamHelper().show(getFragmentManager(),"missiles");
                }
            }
        });


        if(recording == 0){
            // The encoder's bitrate divided by 1024 gives the same unit the entry field uses, so
            // 2,097,152 becomes 2048.
            chosenBitrate = NewScreenVideoCapture.rtmpDisplay.getBitrate()/1024;
            editor = OnRecordingSettingsDialog.prefs.edit();
            // Different keys keep the recording and streaming bitrates in separate prefs entries.
            bitvalue = "bitvalue";
            bittext = OnRecordingSettingsDialog.bitrate;

        }else if(recording == 1){

            chosenBitrate = (DRTMPService.rtmpDisplay.getBitrate()/1024);
            editor = OnStreamingSettingsDialog.prefs.edit();
            bitvalue = "streambitvalue";
            bittext = OnStreamingSettingsDialog.bitrate;

        }

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field or the exact text "0" is rejected with a toast. Any other
                // text goes to Integer.valueOf.
                if (vbitratetext.getText().toString().equals("") || vbitratetext.getText().toString().equals("0")) {

                    Toast.makeText(getActivity(), getResources().getString(R.string.fieldsempty),
                            Toast.LENGTH_SHORT).show();
                }
                else {
                    int num =  Integer.valueOf(vbitratetext.getText().toString());
                    // Entering 2500 stores and applies 2,560,000, while the label shows the typed
                    // text as "2500 Kbps".
                    num = num * 1024;

                    chosenBitrate = num;
                    editor.putInt(bitvalue,num).apply();
                    bittext.setText(vbitratetext.getText().toString()+" Kbps");
                    if(recording==0) {
                        NewScreenVideoCapture.rtmpDisplay.setVideoBitrateOnFly(num);
                    }else{

                        DRTMPService.rtmpDisplay.setVideoBitrateOnFly(num);
                        // For streams, the adaptive bitrate ceiling is set to num / 1024, which is
                        // the value the user typed.
                        AdapterBitrateParser.maxVideoBitrate = num / 1024;
                    }
                    // Puts the default back to recording, so a later show that doesn't set the
                    // field targets the recording path.
                    recording = 0;
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Uses the clicked button's window token to close the soft keyboard before the
                    // dialog goes away.
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    dismiss();
                }

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                dismiss();
            }
        });

        return builder.create();
    }
}
