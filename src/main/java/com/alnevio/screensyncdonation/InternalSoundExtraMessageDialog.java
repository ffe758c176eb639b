/*
 * Explains internal-sound capture for one of two modes picked by the static recording field: 0 for
 * recording, any other value for streaming. If the CAPTURE_AUDIO_OUTPUT permission is not granted,
 * the dialog shows a not-supported message, hides the configure button and relabels cancel as OK.
 * Configure stores 1 under the mode's preference key. Cancel unchecks the mode's checkbox. Callers
 * must set recording before showing the dialog, because both click handlers read it.
 */
package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class InternalSoundExtraMessageDialog extends DialogFragment {

    /**
     * Static so the caller can set it before showing the dialog. Both buttons branch on it.
     */
    static int recording;

    public InternalSoundExtraMessageDialog() {
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View myview = getActivity().getLayoutInflater().inflate(R.layout.internalsoundextramessage, null);

        builder.setView(myview);

        final TextView textView = myview.findViewById(R.id.textView135);

        final Button config = myview.findViewById(R.id.button73);
        final Button cancel = myview.findViewById(R.id.button72);

        config.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Recording mode writes "internalsoundrecording" into Tools.prefs. Every other
                // value writes "internalsoundstreaming" into DisplayRtmpActivity.prefs.
                if (recording==0) {
                    SharedPreferences.Editor editor = Tools.prefs.edit();
                    editor.putInt("internalsoundrecording", 1);
                    editor.apply();
                }
                else{
                    SharedPreferences.Editor editor = DisplayRtmpActivity.prefs.edit();
                    editor.putInt("internalsoundstreaming", 1);
                    editor.apply();
                }

                dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Mirrors the branch above: mode 0 clears Tools.intChk, otherwise
                // DisplayRtmpActivity.intChk, so the internal-sound option is switched off.
                if (recording==0) {
                    Tools.intChk.setChecked(false);
                }
                else{
                    DisplayRtmpActivity.intChk.setChecked(false);
                }

                dismiss();
            }
        });

        // CAPTURE_AUDIO_OUTPUT is a system-level permission, and the check names it by its string.
        if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.CAPTURE_AUDIO_OUTPUT") != PackageManager.PERMISSION_GRANTED) {

            textView.setText(getResources().getString(R.string.internalsoundNotSupported));
            // Once configure is hidden, the relabelled cancel button is the only action left, and
            // it unchecks the option on close.
            config.setVisibility(View.INVISIBLE);
            cancel.setText(getResources().getString(R.string.ok));

        }
        else{

            textView.setText(getResources().getString(R.string.internalsoundSupported));
        }
        return builder.create();

    }
}
