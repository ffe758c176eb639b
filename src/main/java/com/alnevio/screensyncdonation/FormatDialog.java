/*
 * Offers JPEG, PNG and WEBP as the image format in a radio-button dialog that reads and writes
 * Tools' static state. The button matching Tools.imgformat starts checked. A tap stores 0, 1 or 2
 * under "format" in Tools.prefs, updates Tools.imgformat, the label and the icon, and then
 * dismisses. Cancel dismisses without changing anything. Tools.prefs, Tools.format and
 * Tools.imgfor must be non-null while the dialog is shown.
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

public class FormatDialog extends DialogFragment {


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_format, null);
        builder.setView(view);

        RadioButton jpg = (RadioButton) view.findViewById(R.id.radioButton);
        RadioButton png = (RadioButton) view.findViewById(R.id.radioButton2);
        RadioButton webp = (RadioButton) view.findViewById(R.id.radioButton3);
        // The format code maps 0 to JPEG, 1 to PNG and 2 to WEBP. Any other value leaves no button
        // checked.
        if(Tools.imgformat==0){
           jpg.setChecked(true);
        }else if(Tools.imgformat==1){
            png.setChecked(true);
        }else if(Tools.imgformat==2){
            webp.setChecked(true);
        }

        // A single editor is shared by all three listeners. Each apply writes in the background.
        final SharedPreferences.Editor editor = Tools.prefs.edit();
        Button cancel = (Button)view.findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        jpg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // The static Tools.imgformat is set along with the preference, so the next
                    // time the dialog opens it checks the new choice without rereading prefs.
                    editor.putInt("format", 0);
                    editor.apply();
                    Tools.format.setText("JPEG");
                    Tools.imgformat = 0;
                    Tools.imgfor.setImageResource(R.drawable.jpg);
                    dismiss();
            }
        });

        png.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    editor.putInt("format", 1);
                    editor.apply();
                    Tools.format.setText("PNG");
                    Tools.imgformat = 1;
                    Tools.imgfor.setImageResource(R.drawable.png);
                    dismiss();
            }
        });

        webp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    editor.putInt("format", 2);
                    editor.apply();
                    Tools.format.setText("WEBP");
                    Tools.imgformat = 2;
                    Tools.imgfor.setImageResource(R.drawable.webp);
                    dismiss();
            }
        });

        return builder.create();
    }


}
