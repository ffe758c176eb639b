// Stand-in for the FPS-meter library (not served): where the meter sits on the screen.
package jp.wasabeef.takt;

public enum Seat {
    TOP_RIGHT, TOP_LEFT, TOP_CENTER, CENTER, RIGHT_CENTER, LEFT_CENTER, BOTTOM_RIGHT, BOTTOM_LEFT, BOTTOM_CENTER
}
