// Stand-in: the empty filter that clears a slot.
package com.pedro.encoder.input.gl.render.filters;

public class NoFilterRender extends BaseFilterRender {
}
