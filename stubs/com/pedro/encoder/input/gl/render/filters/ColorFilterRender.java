// Stand-in: a filter that tints the picture with one colour.
package com.pedro.encoder.input.gl.render.filters;

import android.graphics.Color;

public class ColorFilterRender extends BaseFilterRender {
    private int color = Color.WHITE;

    public void setRGBColor(int red, int green, int blue) {
        color = Color.rgb(red, green, blue);
    }
}
