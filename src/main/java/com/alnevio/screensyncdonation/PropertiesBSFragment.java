/*
 * Builds the brush settings sheet for a host that registers a Properties listener: two seek bars
 * for opacity and size plus one swatch per colour in the brush_colors array. Seek-bar moves and
 * swatch taps go straight to the listener, and a swatch tap also closes the sheet. Without a
 * listener the sheet still works but reports nothing.
 */
package com.alnevio.screensyncdonation;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Bottom sheet of the brush: its colour, opacity and size, reported to DrawActivity.
 */
public class PropertiesBSFragment extends BottomSheetDialogFragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * Callback the sheet reports to; each method gets the raw value picked (a colour int or a
     * seek-bar progress).
     */
    public interface Properties {
        void onColorChanged(int colorCode);

        void onOpacityChanged(int opacity);

        void onBrushSizeChanged(int brushSize);
    }

    /**
     * Set through setPropertiesChangeListener; may stay null, which every callback below checks.
     */
    private Properties mProperties;

    public void setPropertiesChangeListener(Properties properties) {
        mProperties = properties;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_properties_dialog, container, false);
        ((SeekBar) view.findViewById(R.id.sbOpacity)).setOnSeekBarChangeListener(this);
        ((SeekBar) view.findViewById(R.id.sbSize)).setOnSeekBarChangeListener(this);
        LinearLayout colors = view.findViewById(R.id.colors);
        // The TypedArray must be recycled once read, which happens after the loop.
        TypedArray colorArray = getResources().obtainTypedArray(R.array.brush_colors);
        for (int i = 0; i < colorArray.length(); i++) {
            final int color = colorArray.getColor(i, 0);
            View swatch = new View(getContext());
            swatch.setBackgroundColor(color);
            // Masking with 0xFFFFFF drops the alpha byte, so 0xFFFF0000 is described as "#FF0000".
            swatch.setContentDescription(String.format("#%06X", color & 0xFFFFFF));
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mProperties != null) {
                        mProperties.onColorChanged(color);
                    }
                    // Picking a colour closes the sheet; opacity and size changes leave it open.
                    dismiss();
                }
            });
            // Width 0 with weight 1 makes the swatches share the row equally, whatever the number
            // of colours.
            colors.addView(swatch, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        colorArray.recycle();
        return view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mProperties == null) {
            return;
        }
        if (seekBar.getId() == R.id.sbOpacity) {
            mProperties.onOpacityChanged(progress);
        } else if (seekBar.getId() == R.id.sbSize) {
            mProperties.onBrushSizeChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
