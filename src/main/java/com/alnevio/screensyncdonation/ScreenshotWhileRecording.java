package com.alnevio.screensyncdonation;

/**
 * Takes one screenshot while a recording or a stream runs, written as ScreenShot writes it, and
 * goes back without touching the recording or the stream.
 */
public class ScreenshotWhileRecording extends ScreenShot {

    /**
     * Writes the screenshot and plays the sound but opens no preview.
     */
    @Override
    void saved() {
        finish();
    }
}
