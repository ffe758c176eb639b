// Stand-in for the encoder library's render manager (the library is not served): the number of
// filter slots that a new RtmpDisplay offers.
package com.pedro.encoder.input.gl.render;

public class ManagerRender {
    public static int numFilters = 1;
}
