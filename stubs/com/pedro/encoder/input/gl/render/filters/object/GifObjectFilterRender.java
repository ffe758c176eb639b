// Stand-in: an animated GIF overlay; the GIF is read whole from the stream.
package com.pedro.encoder.input.gl.render.filters.object;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifObjectFilterRender extends BaseObjectFilterRender {
    private byte[] gif;

    public void setGif(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        gif = out.toByteArray();
    }
}
