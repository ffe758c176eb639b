package com.alnevio.screensyncdonation;

/**
 * Explains how to turn on the system's show-touches option.
 */
public class ShowTouchesExplain extends HelpDialog {

    /**
     * The text HelpDialog shows for this dialog: how to turn on show touches.
     */
    @Override
    int message() {
        return R.string.showtouches;
    }
}
