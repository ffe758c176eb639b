/*
 * Edits a piece of text and its colour in a dialog. The static show methods put the starting text
 * and colour into the arguments Bundle, and onCreateView reads them back. Swatch taps recolour the
 * text and keep the pick in mColorCode. Done closes the dialog and passes the text and colour to
 * the TextEditor set through setOnTextEditorListener, but only when the text is not empty.
 */
package com.alnevio.screensyncdonation;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Types or edits a text for DrawActivity and picks its colour; Done hands both to the listener.
 */
public class TextEditorDialogFragment extends DialogFragment {
    private static final String EXTRA_INPUT_TEXT = "extra_input_text";
    private static final String EXTRA_COLOR_CODE = "extra_color_code";

    public interface TextEditor {
        void onDone(String inputText, int colorCode);
    }

    private TextEditor mTextEditor;
    /**
     * The colour Done reports: it starts from the arguments and changes with each swatch tap.
     */
    private int mColorCode;

    public static TextEditorDialogFragment show(AppCompatActivity appCompatActivity) {
        // A new text starts empty and white.
        return show(appCompatActivity, "", Color.WHITE);
    }

    public static TextEditorDialogFragment show(AppCompatActivity appCompatActivity, String inputText, int colorCode) {
        // Text and colour travel in the arguments Bundle rather than fields, so onCreateView can
        // read them back from getArguments.
        Bundle args = new Bundle();
        args.putString(EXTRA_INPUT_TEXT, inputText);
        args.putInt(EXTRA_COLOR_CODE, colorCode);
        TextEditorDialogFragment fragment = new TextEditorDialogFragment();
        fragment.setArguments(args);
        // The listener cannot be passed here; callers set it on the returned fragment, and it must
        // be in place before Done is pressed.
        fragment.show(appCompatActivity.getSupportFragmentManager(), "TextEditorDialogFragment");
        return fragment;
    }

    public void setOnTextEditorListener(TextEditor textEditor) {
        mTextEditor = textEditor;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_text_dialog, container, false);
        final EditText text = view.findViewById(R.id.add_text_edit_text);
        text.setText(getArguments().getString(EXTRA_INPUT_TEXT));
        mColorCode = getArguments().getInt(EXTRA_COLOR_CODE);
        text.setTextColor(mColorCode);

        LinearLayout colors = view.findViewById(R.id.add_text_colors);
        TypedArray colorArray = getResources().obtainTypedArray(R.array.brush_colors);
        // One equal-width swatch per brush_colors entry, the same set the brush sheet offers; a
        // missing colour reads as 0.
        for (int i = 0; i < colorArray.length(); i++) {
            final int color = colorArray.getColor(i, 0);
            View swatch = new View(getContext());
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a swatch only recolours the text and does not close the dialog.
                    mColorCode = color;
                    text.setTextColor(color);
                }
            });
            colors.addView(swatch, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        colorArray.recycle();

        view.findViewById(R.id.add_text_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes on Done even when the text is empty, and an empty text sends
                // nothing to the listener.
                dismiss();
                String inputText = text.getText().toString();
                if (!inputText.isEmpty() && mTextEditor != null) {
                    mTextEditor.onDone(inputText, mColorCode);
                }
            }
        });
        return view;
    }
}
