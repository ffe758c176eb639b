package com.alnevio.screensyncdonation;

/**
 * The magic button's menu while streaming: stop, screenshot, settings and close.
 */
public class MagicButtonPressedStreaming extends MagicButtonPressed {

    @Override
    Class<?> target(int button) {
        // Pause is hidden while streaming; the other buttons open their streaming counterparts.
        if (button == R.id.mbPause) {
            return null;
        } else if (button == R.id.mbStop) {
            return StopStream.class;
        } else if (button == R.id.mbSettings) {
            return WhileStreamingSettingsHelper.class;
        }
        return ScreenshotWhileRecording.class;
    }
}
