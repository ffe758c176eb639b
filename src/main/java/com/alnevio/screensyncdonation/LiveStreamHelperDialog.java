package com.alnevio.screensyncdonation;

/**
 * Explains how to get an RTMP URL and a stream key.
 */
public class LiveStreamHelperDialog extends HelpDialog {

    @Override
    int message() {
        // Only the message differs; HelpDialog supplies the dialog and OK button.
        return R.string.livestreamhelp;
    }
}
