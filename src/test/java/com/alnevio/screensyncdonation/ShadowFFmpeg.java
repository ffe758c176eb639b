package com.alnevio.screensyncdonation;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpegLoadBinaryResponseHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * FFmpegAndroid ships ffmpeg only as Android binaries: here the command it is handed is kept and
 * reported as done.
 */
@Implements(FFmpeg.class)
public class ShadowFFmpeg {
    static String[] lastCommand;

    @Implementation
    protected void loadBinary(FFmpegLoadBinaryResponseHandler handler) {
        handler.onSuccess();
    }

    @Implementation
    protected void execute(String[] command, FFmpegExecuteResponseHandler handler) {
        lastCommand = command;
        handler.onStart();
        handler.onSuccess("");
        handler.onFinish();
    }
}
