/*
 * Dialog for choosing the video encoder, stored as the int "videoencoder" in Tools.prefs (0 for
 * H264, 1 for H265) and shown in Tools.videoEncText. A new RtmpDisplay is created only to ask
 * VideoEncoderChecker whether HEVC is available. If it isn't, H264 is checked and H265 is disabled
 * and labelled as unsupported. Otherwise the saved choice is shown. The ConnectCheckerRtmp
 * callbacks are empty, and the class implements the interface only so it can be passed to the
 * RtmpDisplay constructor.
 */
package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.pedro.rtplibrary.rtmp.RtmpDisplay;

import net.ossrs.rtmp.ConnectCheckerRtmp;

public class VideoEncoderChooserDialog extends DialogFragment implements ConnectCheckerRtmp {
    RadioButton h264, h265;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.videoencoderchooser_dialog,null);
        builder.setView(view);
        h264 =  view.findViewById(R.id.radioButton53);
        h265 = view.findViewById(R.id.radioButton54);
        Button button3 = view.findViewById(R.id.button85);
        RtmpDisplay rt = new RtmpDisplay(getActivity(),false,this);
        if(!rt.VideoEncoderChecker()){
            h264.setChecked(true);
            h265.setEnabled(false);
            h265.setText(h265.getText().toString()+" Not Supported by your Device");
        }
        else {
            // A missing key reads as 0, so H264 is checked by default.
            if(Tools.prefs.getInt("videoencoder",0) == 0 ){
                h264.setChecked(true);
            }
            else{
                h265.setChecked(true);
            }
        }


        // Each radio button clears the other by hand when clicked, so at most one stays checked.
        h264.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                h265.setChecked(false);
            }
        });

        h265.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                h264.setChecked(false);
            }
        });

        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = Tools.prefs.edit();
                // Any state other than H264 being checked is saved as 1 with the HEVC label,
                // including the case where neither button is checked.
                if(h264.isChecked()) {
                    editor.putInt("videoencoder", 0).apply();
                    Tools.videoEncText.setText("H264");
                }
                else{
                    Tools.videoEncText.setText("(HEVC) H265");
                    editor.putInt("videoencoder", 1).apply();
                }


                dismiss();
            }
        });

        return builder.create();
    }

    /**
     * No RTMP connection is made here, so all five callbacks do nothing.
     */
    @Override
    public void onConnectionSuccessRtmp() {

    }

    @Override
    public void onConnectionFailedRtmp(String reason) {

    }

    @Override
    public void onDisconnectRtmp() {

    }

    @Override
    public void onAuthErrorRtmp() {

    }

    @Override
    public void onAuthSuccessRtmp() {

    }
}
