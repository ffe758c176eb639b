package com.alnevio.screensyncdonation;

/**
 * Warns that the stored bitrate is too low for the chosen resolution.
 */
public class BitrateAlertDialog extends HelpDialog {

    @Override
    int message() {
        // Only the text differs; HelpDialog builds the dialog and its OK button.
        return R.string.bitratealert;
    }
}
