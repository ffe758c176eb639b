// Stand-in for the encoder library's filters (the library is not served): a filter keeps what it
// is given; no frames are drawn, as there is no GL device here.
package com.pedro.encoder.input.gl.render.filters;

public abstract class BaseFilterRender {
}
