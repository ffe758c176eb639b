// Stand-in: an overlay filter with alpha, scale (percent of the stream) and position.
package com.pedro.encoder.input.gl.render.filters.object;

import com.pedro.encoder.input.gl.render.filters.BaseFilterRender;
import com.pedro.encoder.utils.gl.TranslateTo;

public abstract class BaseObjectFilterRender extends BaseFilterRender {
    protected float alpha = 1f;
    protected float scaleX, scaleY;
    protected TranslateTo position = TranslateTo.CENTER;

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void setPosition(TranslateTo position) {
        // Position is only stored here; the library moves the overlay to that place on the stream.
        this.position = position;
    }
}
