/*
 * Plays a video and edits the part between the range bar's two pins with FFmpeg. onCreate works
 * out the video's path and length, sizes the bar in whole seconds, loads the FFmpeg binary and
 * resets the mode to trim. command builds the argument list for the current mode, and run executes
 * it. When that finishes, a trimmed or cut clip goes to TrimSaveDialog and other results are
 * announced in a toast. The mode, bar and chunk size are static fields that other classes can
 * change between runs.
 */
package com.alnevio.screensyncdonation;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.appyvet.materialrangebar.RangeBar;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;

/**
 * Edits one video with FFmpeg. The range bar's two pins (in seconds) pick a part; the mode that
 * EditModesDialog sets decides what the action button does with it: 0 trim (keep the part), 1 cut
 * (remove it), 2 split into videoChunkSize-second parts, 3 a GIF of the part, 4 a picture of the
 * frame at the left pin. A trimmed or cut clip goes to scrntest.mp4 and TrimSaveDialog.
 */
public class VideoEditor extends AppCompatActivity {
    static RangeBar rangeBar;
    static Button trim;
    /**
     * Mode 0 is the default; onCreate resets it so each opened video starts in trim mode.
     */
    static int mode;
    /** The video's length in milliseconds. */
    static int time;
    static String path;
    /**
     * Used only in split mode, as the segment length in seconds.
     */
    static int videoChunkSize;

    static final String VIDEOS = Environment.getExternalStorageDirectory() + "/ScreenSync/Videos/";
    /**
     * Fixed temporary output for trim and cut; with -y each run overwrites the last one.
     */
    static final String OUTPUT = VIDEOS + "scrntest.mp4";

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_editor);
        // from == 1 takes the path and the length in seconds from VideoGallery; any other value
        // reads the length in milliseconds from the file. A missing duration gives 0.
        if (getIntent().getIntExtra("from", 0) == 1) {
            path = VideoGallery.sharePath;
            time = VideoGallery.shareDuration * 1000;
        } else {
            path = getIntent().getStringExtra("videostring");
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            time = duration == null ? 0 : Integer.parseInt(duration);
        }

        VideoView videoView = findViewById(R.id.videoView);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoPath(path);

        rangeBar = findViewById(R.id.rangebar);
        // One tick per whole second, at least 1: 65400 ms gives 65, and a clip under a second
        // still gets a range of 0 to 1.
        rangeBar.setTickEnd(Math.max(1, time / 1000));
        rangeBar.setConnectingLineColor(Color.BLUE);
        mode = 0;
        trim = findViewById(R.id.trim);
        trim.setText(R.string.trim);
        trim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                run();
            }
        });
        findViewById(R.id.modes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment dialog = new EditModesDialog();
                dialog.setCancelable(false);
                dialog.show(getFragmentManager(), "missiles");
            }
        });
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        try {
            // The binary has to be loaded before execute. On an unsupported device only a toast is
            // shown.
            FFmpeg.getInstance(this).loadBinary(new LoadBinaryResponseHandler());
        } catch (FFmpegNotSupportedException e) {
            Toast.makeText(this, R.string.ffmpegunsupported, Toast.LENGTH_LONG).show();
        }
    }

    /** The FFmpeg command of the current mode over the pins' range. */
    String[] command() {
        String start = String.valueOf(rangeBar.getLeftIndex());
        String end = String.valueOf(rangeBar.getRightIndex());
        // Pins 10 and 25 give start "10", end "25" and length "15".
        String length = String.valueOf(rangeBar.getRightIndex() - rangeBar.getLeftIndex());
        // Seconds timestamp shared by the split, GIF and picture file names, so outputs of the
        // same run match.
        long now = System.currentTimeMillis() / 1000;
        switch (mode) {
            case 1:
                // Cut keeps every frame outside start to end. setpts and asetpts renumber the kept
                // frames so no time gap is left where the part was removed.
                String removed = "not(between(t," + start + "," + end + "))";
                return new String[]{"-y", "-i", path,
                        "-vf", "select='" + removed + "',setpts=N/FRAME_RATE/TB",
                        "-af", "aselect='" + removed + "',asetpts=N/SR/TB", OUTPUT};
            case 2:
                // Split copies all streams without re-encoding and starts a new file every
                // videoChunkSize seconds: now_part000.mp4, now_part001.mp4 and so on.
                // reset_timestamps makes each part start at 0.
                return new String[]{"-y", "-i", path, "-c", "copy", "-map", "0", "-f", "segment",
                        "-segment_time", String.valueOf(videoChunkSize), "-reset_timestamps", "1",
                        VIDEOS + now + "_part%03d.mp4"};
            case 3:
                // GIF uses 10 frames per second and a width of 480 pixels; -1 keeps the aspect
                // ratio.
                return new String[]{"-y", "-ss", start, "-t", length, "-i", path,
                        "-vf", "fps=10,scale=480:-1", VIDEOS + now + ".gif"};
            case 4:
                // A single frame at the left pin is saved as a JPEG in the screenshot folder.
                return new String[]{"-y", "-ss", start, "-i", path, "-frames:v", "1",
                        Gallery.folder(this, "spath", "Screenshots") + now + ".jpg"};
            default:
                // Trim seeks before the input and copies the streams without re-encoding.
                return new String[]{"-y", "-ss", start, "-i", path, "-t", length, "-c", "copy", OUTPUT};
        }
    }

    /** Runs the current mode; a new clip then goes to TrimSaveDialog, other results are saved. */
    void run() {
        final String[] command = command();
        // Every mode puts its output path last, so this picks the trim or cut file, the split
        // pattern, the GIF or the picture.
        final String output = command[command.length - 1];
        // Creates the output's parent folder before FFmpeg runs.
        new File(output).getParentFile().mkdirs();
        try {
            FFmpeg.getInstance(this).execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                    progressDialog.setMessage(getString(R.string.processing));
                    progressDialog.show();
                }

                @Override
                public void onSuccess(String message) {
                    // Only trim and cut write the temporary OUTPUT, so only they go on to
                    // TrimSaveDialog; the other modes already wrote their final files.
                    if (mode == 0 || mode == 1) {
                        DialogFragment dialog = new TrimSaveDialog();
                        dialog.setCancelable(false);
                        dialog.show(getFragmentManager(), "missiles");
                    } else {
                        Toast.makeText(VideoEditor.this, getString(R.string.savedto) + " " + output, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(String message) {
                    Toast.makeText(VideoEditor.this, R.string.editfailed, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFinish() {
                    // onFinish dismisses the progress dialog after onSuccess or onFailure.
                    progressDialog.dismiss();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Only one FFmpeg command runs at a time; a second press while one runs just shows
            // this toast.
            Toast.makeText(this, R.string.editrunning, Toast.LENGTH_SHORT).show();
        }
    }
}
