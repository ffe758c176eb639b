/*
 * Shows a dialog for choosing the canvas drawing tool, stroke width and stroke colour, working on
 * the static state kept in DrawActivity. Tool and width take effect on DrawActivity.canvas as soon
 * as a spinner entry is picked, and their list positions are written back to DrawActivity.fig and
 * DrawActivity.figs so the next dialog opens with the same entries selected. A colour picked in
 * the colour wheel is held in sColor and reaches the canvas and DrawActivity.figc only when OK is
 * pressed. OK and Cancel set flag before dismissing, and onDismiss reads it to decide whether to
 * show a replacement dialog.
 */
package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;

public class DrawDialog extends DialogFragment {
    /**
     * One field is shared by both spinners; each spinner keeps the adapter it was given, so
     * reassigning this for the size list leaves the tool list unchanged.
     */
    private ArrayAdapter < String > SpinnerAdapter;
    Button ok,cancel,color;
    Spinner figureSpinner,sizeSpinner;
    /**
     * Pending colour, read from DrawActivity.figc when the fragment instance is created; the
     * picker's OK overwrites it, and it is copied to the canvas only by this dialog's OK button.
     */
    int sColor=DrawActivity.figc;
    CanvasView.Drawer drawer;
    float strokeWidth;
    int drawerColor,figIndex,strokeIndex;
    ImageView ivColor;
    /**
     * Stays false until OK or Cancel is pressed; each of them sets it before calling dismiss, so
     * onDismiss can tell those closings from any other.
     */
    boolean flag=false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] List = {"8","16","32","48","64","72","80","88","96","104"};
        String[] FList = {"Pen","Line","Rectangle","Circle","Ellipse","Quadratic"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_draw, null);
        builder.setView(dialogView);
        ok = dialogView.findViewById(R.id.ok);
        cancel = dialogView.findViewById(R.id.cancel);
        color = dialogView.findViewById(R.id.button5);
        ivColor = dialogView.findViewById(R.id.imageView6);
        // Snapshot of the current canvas and DrawActivity settings taken each time the dialog is
        // built; figIndex and strokeIndex preselect the two spinners below.
        drawer= DrawActivity.canvas.getDrawer();
        strokeWidth=DrawActivity.canvas.getPaintStrokeWidth();
        drawerColor=DrawActivity.canvas.getPaintStrokeColor();
        figIndex=DrawActivity.fig;
        strokeIndex=DrawActivity.figs;
        // The preview is tinted with the committed colour, not sColor, so it matches what the
        // canvas currently uses.
        ivColor.setColorFilter(DrawActivity.figc);
        figureSpinner = (Spinner) dialogView.findViewById(R.id.spinner7);
        ArrayList < String > spinnerArray1 = new ArrayList <String> ();
        spinnerArray1.addAll(Arrays.asList(FList));
        SpinnerAdapter = new ArrayAdapter < String > (getActivity(), R.layout.listrow, spinnerArray1);
        figureSpinner.setAdapter(SpinnerAdapter);
        // The position stored by a previous pick, for example 3 after choosing Circle, reopens the
        // dialog on that entry.
        figureSpinner.setSelection(figIndex);
        figureSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView < ? > adapterView, View view, int i, long l) {
                // The six positions match the six FList entries in order, so every position has a
                // branch; position 5, Quadratic, sets QUADRATIC_BEZIER and stores 5. The change is
                // applied at once, not on OK.
                if (figureSpinner.getSelectedItemPosition() == 0) {
                    DrawActivity.canvas.setDrawer(CanvasView.Drawer.PEN);
                    DrawActivity.fig= 0;
                }
                else if(figureSpinner.getSelectedItemPosition() == 1){
                    DrawActivity.canvas.setDrawer(CanvasView.Drawer.LINE);
                    DrawActivity.fig= 1;
                }
                else if(figureSpinner.getSelectedItemPosition() == 2){
                    DrawActivity.canvas.setDrawer(CanvasView.Drawer.RECTANGLE);
                    DrawActivity.fig= 2;
                } else if (figureSpinner.getSelectedItemPosition() == 3) {
                    DrawActivity.canvas.setDrawer(CanvasView.Drawer.CIRCLE);
                    DrawActivity.fig= 3;
                } else if (figureSpinner.getSelectedItemPosition() == 4) {
                    DrawActivity.canvas.setDrawer(CanvasView.Drawer.ELLIPSE);
                    DrawActivity.fig= 4;
                } else if (figureSpinner.getSelectedItemPosition() == 5) {
                    DrawActivity.canvas.setDrawer(CanvasView.Drawer.QUADRATIC_BEZIER);
                    DrawActivity.fig= 5;
                }
            }

            @Override
            public void onNothingSelected(AdapterView < ? > adapterView) {}
        });
        sizeSpinner = (Spinner) dialogView.findViewById(R.id.spinner9);
        ArrayList < String > spinnerArray9 = new ArrayList <String> ();
        spinnerArray9.addAll(Arrays.asList(List));
        SpinnerAdapter = new ArrayAdapter < String > (getActivity(), R.layout.listrow, spinnerArray9);
        sizeSpinner.setAdapter(SpinnerAdapter);
        // Attached and preselected the same way as the tool spinner, with DrawActivity.figs as the
        // remembered position.
        sizeSpinner.setSelection(strokeIndex);
        sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView < ? > adapterView, View view, int i, long l) {
                // Positions 0 to 9 match the ten List entries, and each branch sets the width
                // shown by its label; for example position 3 sets 48F and stores figs = 3, which
                // reopens the spinner on "48" next time.
                if (sizeSpinner.getSelectedItemPosition() == 0) {
                    DrawActivity.canvas.setPaintStrokeWidth(8F);
                    DrawActivity.figs= 0;
                }
                else if(sizeSpinner.getSelectedItemPosition() == 1){
                    DrawActivity.canvas.setPaintStrokeWidth(16F);
                    DrawActivity.figs= 1;
                }
                else if(sizeSpinner.getSelectedItemPosition() == 2){
                    DrawActivity.canvas.setPaintStrokeWidth(32F);
                    DrawActivity.figs= 2;
                } else if (sizeSpinner.getSelectedItemPosition() == 3) {
                    DrawActivity.canvas.setPaintStrokeWidth(48F);
                    DrawActivity.figs= 3;
                } else if (sizeSpinner.getSelectedItemPosition() == 4) {
                    DrawActivity.canvas.setPaintStrokeWidth(64F);
                    DrawActivity.figs= 4;
                } else if (sizeSpinner.getSelectedItemPosition() == 5) {
                    DrawActivity.canvas.setPaintStrokeWidth(72F);
                    DrawActivity.figs= 5;
                }
                else if (sizeSpinner.getSelectedItemPosition() == 6) {
                    DrawActivity.canvas.setPaintStrokeWidth(80F);
                    DrawActivity.figs= 6;
                }
                else if (sizeSpinner.getSelectedItemPosition() == 7) {
                    DrawActivity.canvas.setPaintStrokeWidth(88F);
                    DrawActivity.figs= 7;
                }
                else if (sizeSpinner.getSelectedItemPosition() == 8) {
                    DrawActivity.canvas.setPaintStrokeWidth(96F);
                    DrawActivity.figs= 8;
                }
                else if (sizeSpinner.getSelectedItemPosition() == 9) {
                    DrawActivity.canvas.setPaintStrokeWidth(104F);
                    DrawActivity.figs= 9;
                }
            }

            @Override
            public void onNothingSelected(AdapterView < ? > adapterView) {}
        });
        // Only the colour is committed here, since tool and width were already applied when their
        // spinners changed; flag is set before dismiss so onDismiss does not show a new dialog.
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DrawActivity.figc=sColor;
                DrawActivity.canvas.setPaintStrokeColor(sColor);
                flag=true;
                getDialog().dismiss();
            }
        });
        // Cancel does not undo tool or width changes, which the spinners have already applied;
        // only a picked colour is dropped, because sColor is never copied out.
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View p1) {
                flag=true;
                getDialog().dismiss();
            }
        });
        // Tapping the preview opens the same colour wheel as the colour button. It always starts
        // from DrawActivity.figc, so a colour picked but not yet confirmed is not the starting
        // point of a second pick.
        ivColor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View p1) {
                ColorPickerDialogBuilder.with(getActivity()) .setTitle("Choose color") .initialColor(DrawActivity.figc) .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER) .density(12) .setOnColorSelectedListener(new OnColorSelectedListener(){
                    // Live changes on the wheel are ignored; only the picker's OK button records a
                    // colour.
                    @Override
                    public void onColorSelected(int selectedColor) {
                    }
                }) .setPositiveButton("ok", new ColorPickerClickListener(){
                    // Updates the preview tint and the pending sColor only; nothing reaches the
                    // canvas until this dialog's OK.
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        ivColor.setColorFilter(selectedColor);
                        sColor=selectedColor;
                    }
                }) .setNegativeButton("cancel", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                    }
                }) .build().show();
            }
        });
        // Same picker and behaviour as the preview tap above, bound to the separate colour button.
        color.setOnClickListener(new View.OnClickListener() {
            public void onClick(View p1) {
                ColorPickerDialogBuilder.with(getActivity()) .setTitle("Choose color") .initialColor(DrawActivity.figc) .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER) .density(12) .setOnColorSelectedListener(new OnColorSelectedListener(){
                    @Override
                    public void onColorSelected(int selectedColor) {
                    }
                }) .setPositiveButton("ok", new ColorPickerClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        ivColor.setColorFilter(selectedColor);
                        sColor=selectedColor;
                    }
                }) .setNegativeButton("cancel", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                    }
                }) .build().show();
            }
        });
        // The builder has no title or buttons of its own; every control comes from the inflated
        // dialog_draw layout.
        return builder.create();
    }
    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Any dismissal that is not through OK or Cancel, such as back or a touch outside while the
        // screen is open, shows a fresh DrawDialog. The new dialog rereads its state from
        // DrawActivity, so a colour that was picked but not confirmed is lost.
        if(!flag && isResumed())
            new DrawDialog().show(getFragmentManager(),"missiles");
        super.onDismiss(dialog);
    }
}
