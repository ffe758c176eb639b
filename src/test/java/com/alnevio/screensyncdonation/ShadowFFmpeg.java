package com.alnevio.screensyncdonation;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpegLoadBinaryResponseHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * FFmpegAndroid ships ffmpeg only as Android binaries: here the command it is handed is kept and
 * reported as done, or as failed when, as for ffmpeg, the output's folder does not exist.
 */
@Implements(FFmpeg.class)
public class ShadowFFmpeg {
    /**
     * Command of the latest execute call, kept for tests to read. It is static, so it stays set
     * across tests until the next execute replaces it.
     */
    static String[] lastCommand;

    @Implementation
    protected void loadBinary(FFmpegLoadBinaryResponseHandler handler) {
        handler.onSuccess();
    }

    @Implementation
    protected void execute(String[] command, FFmpegExecuteResponseHandler handler) {
        lastCommand = command;
        handler.onStart();
        // The output path is the last argument. A bare file name has no parent, and getParentFile
        // would then return null.
        if (new File(command[command.length - 1]).getParentFile().isDirectory()) {
            handler.onSuccess("");
        } else {
            handler.onFailure("No such file or directory");
        }
        handler.onFinish();
    }
}
