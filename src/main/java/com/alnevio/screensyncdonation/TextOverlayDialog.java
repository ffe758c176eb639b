/*
 * Edits one text overlay and stores it in the SharedPreferences the opener owns. The static
 * recorder value, set before the dialog is shown, picks both the preferences object and the
 * "recorder" or "streaming" part of each key. OK checks the fields, writes all six keys and, while
 * recording or streaming, pushes the text to the running session; Remove disables the overlay and
 * unticks the opener's checkbox. Both buttons reset recorder to 0, so each showing needs it set
 * again.
 */
package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.appyvet.materialrangebar.RangeBar;

/**
 * The text twin of ImageOverlayDialog: the text, its size, colour, alpha and position, stored as
 * "txtoverlay{recorder|streaming}{path, pathenabled, width, height, alpha, pos}". recorder is 0
 * from Tools, 1 from the live screen, 2 while recording and 3 while streaming; with 2 and 3 the
 * text goes on the running recorder or stream at once.
 */
public class TextOverlayDialog extends DialogFragment {
    /**
     * Shared across showings. It is read both when the dialog is built and again inside the button
     * handlers, and each handler puts it back to 0.
     */
    static int recorder;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_textoverlay, null);
        builder.setView(v);
        // The dialog can't be cancelled, and OK and Remove are buttons in the layout rather than
        // AlertDialog buttons, so an empty-field warning leaves the dialog open.
        setCancelable(false);

        final EditText text = v.findViewById(R.id.overlayText);
        final EditText size = v.findViewById(R.id.overlaySize);
        final Spinner color = v.findViewById(R.id.overlayColor);
        final RangeBar alpha = v.findViewById(R.id.rangebar);
        final Spinner verticalPos = v.findViewById(R.id.spinner10);
        final Spinner horizontalPos = v.findViewById(R.id.spinner12);
        final TextView warning = v.findViewById(R.id.warning);
        Button remove = v.findViewById(R.id.button45);
        Button ok = v.findViewById(R.id.button44);

        // Recorder values 0 and 2 use the "recorder" keys, and 1 and 3 use the "streaming" keys.
        final String kind = recorder == 0 || recorder == 2 ? "recorder" : "streaming";
        final SharedPreferences prefs = recorder == 0 ? Tools.prefs
                : recorder == 1 ? DisplayRtmpActivity.prefs
                : recorder == 2 ? OnRecordingSettingsDialog.prefs : OnStreamingSettingsDialog.prefs;

        TypedArray colorArray = getResources().obtainTypedArray(R.array.brush_colors);
        // Colours are read into a plain array so the spinner position chosen on OK maps back to a
        // colour int; a missing entry reads as white.
        final int[] colors = new int[colorArray.length()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = colorArray.getColor(i, Color.WHITE);
        }
        colorArray.recycle();
        color.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.listrow, getResources().getStringArray(R.array.brush_color_names)));
        // Position order matters because OK stores spinner positions: vertical 0 bottom, 1 center,
        // 2 top; horizontal 0 right, 1 center, 2 left.
        verticalPos.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.listrow,
                new String[]{getString(R.string.bottom), getString(R.string.center), getString(R.string.top)}));
        horizontalPos.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.listrow,
                new String[]{getString(R.string.right), getString(R.string.center), getString(R.string.left)}));

        text.setText(prefs.getString("txtoverlay" + kind + "path", ""));
        // The "width" key holds the text size; a stored 0 or a missing key shows 20.
        int savedSize = prefs.getInt("txtoverlay" + kind + "width", 0);
        size.setText(String.valueOf(savedSize == 0 ? 20 : savedSize));
        // The "height" key holds the colour. When several entries match, the last one is selected;
        // when none matches, the spinner keeps its first entry.
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == prefs.getInt("txtoverlay" + kind + "height", Color.WHITE)) {
                color.setSelection(i);
            }
        }

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the text and the size must be filled in before anything is written.
                if (text.getText().toString().equals("") || size.getText().toString().equals("")) {
                    warning.setText(getString(R.string.fieldsempty));
                    return;
                }
                // pos joins the two spinner positions into a string, so top-left is "22" and
                // bottom-right is "00". alpha stores the range bar's right pin index. commit
                // writes synchronously, so the values are stored before setTextToStream is called.
                prefs.edit()
                        .putString("txtoverlay" + kind + "path", text.getText().toString())
                        .putInt("txtoverlay" + kind + "pathenabled", 1)
                        .putInt("txtoverlay" + kind + "width", Integer.parseInt(size.getText().toString()))
                        .putInt("txtoverlay" + kind + "height", colors[color.getSelectedItemPosition()])
                        .putInt("txtoverlay" + kind + "alpha", alpha.getRightIndex())
                        .putString("txtoverlay" + kind + "pos", "" + verticalPos.getSelectedItemPosition()
                                + horizontalPos.getSelectedItemPosition())
                        .commit();
                // Only a running recorder (2) or stream (3) is updated now; 0 and 1 only store the
                // settings.
                if (recorder == 2) {
                    ((NewScreenVideoCapture) NewScreenVideoCapture.videoRecord).setTextToStream();
                } else if (recorder == 3) {
                    ((DisplayRtmpActivity) DisplayRtmpActivity.rtmpActivity).setTextToStream();
                }
                recorder = 0;
                dismiss();
            }
        });

        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the enabled flag is cleared, so the stored text, size, colour, alpha and
                // position show up again the next time the dialog opens.
                prefs.edit().putInt("txtoverlay" + kind + "pathenabled", 0).apply();
                // The checkbox is picked by the same recorder value that picked the preferences
                // above.
                CheckBox txtChk = recorder == 0 ? Tools.txtChk
                        : recorder == 1 ? DisplayRtmpActivity.txtChk
                        : recorder == 2 ? OnRecordingSettingsDialog.txtChk : OnStreamingSettingsDialog.txtChk;
                txtChk.setChecked(false);
                recorder = 0;
                dismiss();
            }
        });
        return builder.create();
    }
}
