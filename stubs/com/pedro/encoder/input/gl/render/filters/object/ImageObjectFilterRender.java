// Stand-in: a picture overlay.
package com.pedro.encoder.input.gl.render.filters.object;

import android.graphics.Bitmap;

public class ImageObjectFilterRender extends BaseObjectFilterRender {
    private Bitmap image;

    /**
     * Only kept here; nothing is drawn.
     */
    public void setImage(Bitmap image) {
        this.image = image;
    }
}
