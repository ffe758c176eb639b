package com.alnevio.screensyncdonation;

/**
 * Explains the recording bitrate.
 */
public class Dialog_BitrateHelper extends HelpDialog {

    @Override
    int message() {
        // Only the message differs; HelpDialog supplies the dialog and OK button.
        return R.string.bitratehelp;
    }
}
