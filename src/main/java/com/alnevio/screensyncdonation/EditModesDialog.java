/*
 * Offers the video editing modes as buttons and applies the chosen one directly to VideoEditor's
 * static state. Trim, cut, GIF and screenshot each set VideoEditor.mode and the label of
 * VideoEditor.trim, then close. Split, intro and outro instead open another non-cancelable dialog
 * and close this one.
 */
package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * DialogFragment to select Editing mode
 */

public class EditModesDialog extends DialogFragment {


    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflate the layout to use as dialog or embedded fragment
        View v = this.getActivity().getLayoutInflater().inflate(R.layout.editmodelist, null);
        builder.setView(v);

        Button trim = v.findViewById(R.id.button40);
        Button cut = v.findViewById(R.id.button41);
        Button split = v.findViewById(R.id.button45);
        Button intro = v.findViewById(R.id.button50);
        Button outro = v.findViewById(R.id.button60);
        Button gif = v.findViewById(R.id.button141);
        Button screenshot = v.findViewById(R.id.button140);
        TextView explainer = v.findViewById(R.id.textView93);
        // Tip about left-right pin purpose, for cut mode
        explainer.setText(explainer.getText() + " - " + this.getResources().getString(R.string.cutExpl));
        // Trim and cut also recolour the range bar's connecting line, blue for trim and red for
        // cut; the GIF and screenshot buttons leave the colour as it was.
        trim.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                VideoEditor.rangeBar.setConnectingLineColor(Color.BLUE);
                VideoEditor.trim.setText(EditModesDialog.this.getResources().getString(R.string.trim));
                // Mode numbers set here are 0 for trim, 1 for cut, 3 for GIF and 4 for screenshot;
                // the split, intro and outro buttons leave mode unchanged.
                VideoEditor.mode=0;
                dismiss();
            }
        });
        cut.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                VideoEditor.trim.setText(EditModesDialog.this.getResources().getString(R.string.cut));
                VideoEditor.rangeBar.setConnectingLineColor(Color.RED);
                VideoEditor.mode=1;
                dismiss();
            }
        });
        split.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The next dialog is shown on the same fragment manager before this one is
                // dismissed. setCancelable(false) keeps back presses and outside taps from closing
                // it.
                DialogFragment dialog = new SplitChoiceDialog();
                dialog.setCancelable(false);
                dialog.show(getFragmentManager(), "missiles");
                dismiss();
            }
        });
        intro.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                DialogFragment dialog = new IntroOutro();
                dialog.setCancelable(false);
                // IntroOutro.mode is static and is set before show, 0 for intro here and 1 for
                // outro below, so the new dialog finds it already set when it is created.
                IntroOutro.mode=0;
                dialog.show(getFragmentManager(), "missiles");
                dismiss();
            }
        });

        outro.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                DialogFragment dialog = new IntroOutro();
                dialog.setCancelable(false);
                IntroOutro.mode=1;
                dialog.show(getFragmentManager(), "missiles");
                dismiss();
            }
        });

        gif.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                VideoEditor.trim.setText(EditModesDialog.this.getResources().getString(R.string.gifcreate));
                VideoEditor.mode=3;
                dismiss();
            }
        });
        screenshot.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only screenshot mode shows a toast, which points the user to the left pin.
                Toast.makeText(getActivity(),EditModesDialog.this.getResources().getString(R.string.useLeftPin),Toast.LENGTH_SHORT).show();
                VideoEditor.trim.setText(EditModesDialog.this.getResources().getString(R.string.screenshot));
                VideoEditor.mode=4;
                dismiss();
            }
        });




        return builder.create();
    }
}
