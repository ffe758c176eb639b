// Stand-in for the encoder library's overlay positions (the library is not served).
package com.pedro.encoder.utils.gl;

public enum TranslateTo {
    CENTER, LEFT, RIGHT, TOP, BOTTOM, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
}
