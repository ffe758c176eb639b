/*
 * Help dialog showing the streaming bitrate explanation with an OK button.
 */
package com.alnevio.screensyncdonation;

/**
 * Explains the streaming bitrate.
 */
public class Dialog_BitrateStreamHelper extends HelpDialog {

    @Override
    int message() {
        return R.string.bitratestreamhelp;
    }
}
