// Stand-in for the library's off-screen GL thread (the library is not served): it holds the
// filter of each slot; ManagerRender.numFilters sets how many slots there are.
package com.pedro.rtplibrary.view;

import com.pedro.encoder.input.gl.render.ManagerRender;
import com.pedro.encoder.input.gl.render.filters.BaseFilterRender;
import com.pedro.encoder.input.gl.render.filters.NoFilterRender;

public class GlInterface {
    private final BaseFilterRender[] filters = new BaseFilterRender[ManagerRender.numFilters];

    public GlInterface() {
        for (int i = 0; i < filters.length; i++) {
            filters[i] = new NoFilterRender();
        }
    }

    public void setFilter(int position, BaseFilterRender filter) {
        filters[position] = filter;
    }
}
