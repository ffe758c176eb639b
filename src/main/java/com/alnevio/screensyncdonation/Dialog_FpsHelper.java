package com.alnevio.screensyncdonation;

/**
 * Explains what the frames per second setting does.
 */
public class Dialog_FpsHelper extends HelpDialog {

    @Override
    int message() {
        // Only the message differs; HelpDialog supplies the dialog and OK button.
        return R.string.fpshelp;
    }
}
