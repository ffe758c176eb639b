package com.alnevio.screensyncdonation;

/**
 * Explains the video presets.
 */
public class PresetHelpDialog extends HelpDialog {

    /**
     * The text HelpDialog shows for this dialog: the help on video presets.
     */
    @Override
    int message() {
        return R.string.presethelp;
    }
}
