/*
 * Shows a dialog for setting the text the canvas draws, with its font, size and colour, using
 * static state kept in DrawActivity. The current text, font index, size index and colour fill the
 * controls when the dialog is built, and a toggle button shows or hides the font, size and colour
 * controls. Nothing changes on the canvas until the OK button, which writes font, size, text and
 * colour to DrawActivity.canvas and stores the matching indices and values back in DrawActivity
 * for the next opening. Picked colours wait in sColor until then, and Cancel drops every edit. OK
 * and Cancel set flag before dismissing, and onDismiss uses it to decide whether to show a
 * replacement dialog.
 */
package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;

public class DrawText extends DialogFragment {
        Button btn, cbtn, kbtn, color;
        EditText txt;
        Spinner font, fontS;
        TextView fonts, fontSize, Text;
        ImageView cimg;
        /**
         * One field is used for both spinners; each spinner keeps the adapter it was handed, so
         * reassigning it for the size list leaves the font list unchanged.
         */
        private ArrayAdapter<String> SpinnerAdapter;
        /**
         * Pending text colour, read from DrawActivity.txtc when the fragment is created; the
         * colour picker overwrites it and only the OK button applies it.
         */
        int sColor = DrawActivity.txtc;
        /**
         * This flag guards the reopen in onDismiss; options tells whether the options toggle
         * button (btn) shows the controls.
         */
        boolean flag = false;
        boolean options = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            String[] FList = {"Default", "Default Bold", "Sans Serif", "Serif", "Monospace"};
            // Size labels are parsed as numbers on OK, so every entry here has to stay a plain
            // integer string.
            String[] List = {"48", "64", "72", "80", "88", "96", "104"};
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_text, null);
            builder.setView(dialogView);
            fonts = (TextView) dialogView.findViewById(R.id.textView7);
            fontSize = (TextView) dialogView.findViewById(R.id.textView8);
            Text = (TextView) dialogView.findViewById(R.id.textView9);
            font = (Spinner) dialogView.findViewById(R.id.spinner2);
            fontS = (Spinner) dialogView.findViewById(R.id.spinner3);
            txt = (EditText) dialogView.findViewById(R.id.editText3);
            cimg = (ImageView) dialogView.findViewById(R.id.imageView6);
            cimg.setColorFilter(DrawActivity.txtc);
            color = (Button) dialogView.findViewById(R.id.button5);
            ArrayList < String > spinnerArray1 = new ArrayList <String> ();
            spinnerArray1.addAll(Arrays.asList(FList));
            SpinnerAdapter = new ArrayAdapter < String > (getActivity(), R.layout.listrow, spinnerArray1);
            font.setAdapter(SpinnerAdapter);
            ArrayList < String > spinnerArray9 = new ArrayList <String> ();
            spinnerArray9.addAll(Arrays.asList(List));
            SpinnerAdapter = new ArrayAdapter < String > (getActivity(), R.layout.listrow, spinnerArray9);
            fontS.setAdapter(SpinnerAdapter);
            // Adapters are attached before these calls so the stored indices refer to the lists
            // above; txts and txtt are positions in List and FList, not sizes or typefaces.
            fontS.setSelection(DrawActivity.txts);
            font.setSelection(DrawActivity.txtt);
            txt.setText(DrawActivity.txt);
            btn = (Button) dialogView.findViewById(R.id.button3);
            // Shows or hides the font, size and colour controls. Each press flips options.
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View p1) {
                    if (!options) {
                        options = true;
                        fonts.setVisibility(View.VISIBLE);
                        fontSize.setVisibility(View.VISIBLE);
                        font.setVisibility(View.VISIBLE);
                        fontS.setVisibility(View.VISIBLE);
                        cimg.setVisibility(View.VISIBLE);
                        color.setVisibility(View.VISIBLE);
                    } else {
                        options = false;
                        fonts.setVisibility(View.GONE);
                        fontSize.setVisibility(View.GONE);
                        font.setVisibility(View.GONE);
                        fontS.setVisibility(View.GONE);
                        cimg.setVisibility(View.GONE);
                        color.setVisibility(View.GONE);
                    }
                }
            });
            // Cancel changes neither the canvas nor DrawActivity, so the text, font, size and
            // colour edits made in this dialog are lost.
            cbtn = (Button) dialogView.findViewById(R.id.button7);
            cbtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View p1) {
                    flag = true;
                    dismiss();
                }
            });
            kbtn = (Button) dialogView.findViewById(R.id.button6);
            // OK applies every setting at once, in order: font, size, text, then colour, and sets
            // flag before dismissing so onDismiss does not show a new dialog.
            kbtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View p1) {
                    // Position 0 chooses Typeface.DEFAULT. The other branches compare the selected
                    // label to each font name and store the matching index in txtt for the next
                    // opening.
                    if (font.getSelectedItemPosition() == 0) {
                        DrawActivity.canvas.setFontFamily(Typeface.DEFAULT);
                        DrawActivity.txtt= 0;
                    } else if (font.getSelectedItem().toString() == "Default Bold") {
                        DrawActivity.canvas.setFontFamily(Typeface.DEFAULT_BOLD);
                        DrawActivity.txtt= 1;
                    } else if (font.getSelectedItem().toString() == "Sans Serif") {
                        DrawActivity.canvas.setFontFamily(Typeface.SANS_SERIF);
                        DrawActivity.txtt= 2;
                    } else if (font.getSelectedItem().toString() == "Serif") {
                        DrawActivity.canvas.setFontFamily(Typeface.SERIF);
                        DrawActivity.txtt= 3;
                    } else if (font.getSelectedItem().toString() == "Monospace") {
                        DrawActivity.canvas.setFontFamily(Typeface.MONOSPACE);
                        DrawActivity.txtt= 4;
                    }
                    // The seven branches cover the seven List entries and store the selected
                    // position in txts; for example choosing "80" stores 3.
                    if (fontS.getSelectedItemPosition() == 0)
                        DrawActivity.txts = 0;
                    else if (fontS.getSelectedItemPosition() == 1)
                        DrawActivity.txts = 1;
                    else if (fontS.getSelectedItemPosition() == 2)
                        DrawActivity.txts = 2;
                    else if (fontS.getSelectedItemPosition() == 3)
                        DrawActivity.txts = 3;
                    else if (fontS.getSelectedItemPosition() == 4)
                        DrawActivity.txts = 4;
                    else if (fontS.getSelectedItemPosition() == 5)
                        DrawActivity.txts = 5;
                    else if (fontS.getSelectedItemPosition() == 6)
                        DrawActivity.txts = 6;

                    // The size is taken from the label text, not from txts; position 3 gives "80",
                    // which is parsed to 80 and passed to the canvas.
                    DrawActivity.canvas.setFontSize(Integer.valueOf(fontS.getSelectedItem().toString()));
                    DrawActivity.canvas.setText(txt.getText().toString());
                    // Remembered so the next DrawText opens with this text already in the field.
                    DrawActivity.txt=txt.getText().toString();
                    // Text colour goes through the same setPaintStrokeColor call that DrawDialog
                    // uses for strokes, while DrawActivity keeps it in its own field, txtc.
                    DrawActivity.canvas.setPaintStrokeColor(sColor);
                    DrawActivity.txtc=sColor;
                    flag = true;
                    dismiss();
                }
            });
            // Tapping the colour preview opens a colour wheel that always starts from
            // DrawActivity.txtc, so an unconfirmed earlier pick is not its starting colour.
            cimg.setOnClickListener(new View.OnClickListener() {
                public void onClick(View p1) {
                    ColorPickerDialogBuilder.with(getActivity()) .setTitle("Choose color") .initialColor(DrawActivity.txtc) .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER) .density(12) .setOnColorSelectedListener(new OnColorSelectedListener(){
                        // Live changes on the wheel are ignored; only the picker's OK button
                        // records a colour.
                        @Override
                        public void onColorSelected(int selectedColor) {
                        }
                    }) .setPositiveButton("ok", new ColorPickerClickListener(){
                        // Only the preview tint and sColor change here; the canvas colour changes
                        // on this dialog's OK button.
                        @Override
                        public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                            cimg.setColorFilter(selectedColor);
                            sColor = selectedColor;
                        }
                    }) .setNegativeButton("cancel", new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                        }
                    }) .build().show();
                }
            });
            // Same picker and behaviour as the preview tap above, bound to the separate colour
            // button.
            color.setOnClickListener(new View.OnClickListener() {
                public void onClick(View p1) {
                    ColorPickerDialogBuilder.with(getActivity()) .setTitle("Choose color") .initialColor(DrawActivity.txtc) .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER) .density(12) .setOnColorSelectedListener(new OnColorSelectedListener(){
                        @Override
                        public void onColorSelected(int selectedColor) {
                        }
                    }) .setPositiveButton("ok", new ColorPickerClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                            cimg.setColorFilter(selectedColor);
                            sColor = selectedColor;
                        }
                    }) .setNegativeButton("cancel", new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                        }
                    }) .build().show();
                }
            });
            // The builder has no title or buttons of its own; every control comes from the
            // inflated dialog_text layout.
            return builder.create();
        }


    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Closing by back or a touch outside, while the screen is open, shows a new DrawText that
        // is filled again from DrawActivity. Edits that were not confirmed are not carried over.
        if(!flag && isResumed())
            new DrawText().show(getFragmentManager(),"missiles");
        super.onDismiss(dialog);
    }
}
