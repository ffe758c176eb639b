/*
 * Dialog that lets the user pick an mp4 and join it before (intro) or after (outro) the video
 * being edited, using ffmpeg's concat demuxer with stream copy. Picking a file records its
 * duration. Pressing OK writes a two-line list file, starts ffmpeg on that list, and feeds a
 * horizontal progress bar by parsing ffmpeg's "time=" output against the summed length. Success
 * opens TrimSaveDialog and cancel returns to EditModesDialog. The list file is emptied each time
 * the dialog is built, and the static mode is reset to 0 after OK or cancel.
 */
package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.obsez.android.lib.filechooser.ChooserDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IntroOutro extends DialogFragment {
    private static final String TAG = IntroOutro.class.getSimpleName();
    TextView pickedPath;
    /**
     * Chooses the direction: 0 puts the picked file in front and any other value puts it after. It
     * is read when the dialog is built and again when OK is pressed.
     */
    static int mode;
    private ProgressDialog progressDialog;
    FFmpeg ffmpeg;
    /**
     * Expected length of the joined output in milliseconds. It is set just before ffmpeg starts
     * and is the denominator of the percentage in getProgress.
     */
    long videoLengthInMillis;
    /**
     * Duration in milliseconds of the most recently picked file; it stays 0 until a pick succeeds.
     */
    int newFileDuration = 0;
    /**
     * One retriever is reused for every pick and released once in onDestroy.
     */
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    /**
     * Captures the timestamp after "time=" in ffmpeg's progress lines, e.g. "00:00:30.50" from
     * "time=00:00:30.50 bitrate=...".
     */
    Pattern pattern = Pattern.compile("time=([\\d\\w:]{8}[\\w.][\\d]+)");
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_introoutro, null);

        builder.setView(view);

        // The list is later written in append mode, so it is removed here to keep entries from an
        // earlier use out of the next join.
        File listFile = new File(Environment.getExternalStorageDirectory().toString() + "/ScreenSync/Videos/" + "tmpvideosIntroOutro.txt");
        if (listFile.exists()) {
            listFile.delete();
        }

        progressDialog = new ProgressDialog(getActivity(), R.style.HorizontalProgressBar);
        progressDialog.setTitle(null);
        final Button chooseBtn = (Button)view.findViewById(R.id.button54);
        final Button ok = (Button)view.findViewById(R.id.button52);
        Button cancel = (Button)view.findViewById(R.id.button53);
        pickedPath = (TextView)view.findViewById(R.id.textView109);
        TextView title = (TextView)view.findViewById(R.id.textView110);

        if (mode == 0){
            title.setText(getResources().getString(R.string.intro));
        }
        else{
            title.setText(getResources().getString(R.string.outro));
        }

        chooseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ChooserDialog dialog = new ChooserDialog().with(getActivity())
                        .withFilter(false, false, "mp4")
                        .withStartFile("/sdcard/")
                        .withResources(R.string.choose_file, R.string.title_choose, R.string.dialog_cancel)
                        .withChosenListener(new ChooserDialog.Result() {
                            @Override
                            public void onChoosePath(String path, File pathFile) {
                                pickedPath.setText(path);
                                ok.setEnabled(true);

                                Uri selectedVideoUri = Uri.fromFile(pathFile);
                                // The chosen file's metadata gives its duration as a string of
                                // milliseconds, parsed just below.
                                retriever.setDataSource(getActivity(), selectedVideoUri);

                                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                // A file with no duration metadata adds nothing to the length.
                                newFileDuration = duration == null ? 0 : Integer.valueOf(duration);
                            }
                        })
                        .build();
                dialog.show();

            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked file's duration is added to VideoEditor.time to give the expected
                // output length.
                if (mode == 0){
                    executeIntroCommand(VideoEditor.time, newFileDuration);
                }
                else{
                    executeOutroCommand(VideoEditor.time, newFileDuration);
                }
                // Reset so the next dialog opens in intro mode unless mode is set again before it
                // is shown.
                mode = 0;

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = 0;
                dismiss();
                // Cancelling returns the user to the edit-mode picker, shown non-cancelable like
                // the other dialogs in this flow.
                DialogFragment dialog = new EditModesDialog();
                dialog.setCancelable(false);
                dialog.show(getFragmentManager(), "missiles");

            }
        });

        return builder.create();
    }
    private void executeIntroCommand(int time, int newFileDuration) {
        // Concat joins entries in list order, so writing the picked file first makes it the intro.
        generateNoteOnSD("tmpvideosIntroOutro.txt", pickedPath.getText().toString());
        generateNoteOnSD("tmpvideosIntroOutro.txt", VideoEditor.path);

        // Example: time 60000 and a 15000 ms intro give 75000, which becomes the 100 % mark for
        // progress.
        long newLengthMillis = time +newFileDuration;
        try {
            videoLengthInMillis = newLengthMillis;
            // "-safe 0" lets the list hold absolute paths, "-c copy" joins the streams without
            // re-encoding, and "-y" overwrites an existing scrntest.mp4.
            String command[] = {"-y","-f","concat", "-safe", "0","-i", Environment.getExternalStorageDirectory().toString() + "/ScreenSync/Videos/" + "tmpvideosIntroOutro.txt","-preset","ultrafast","-c", "copy", "sdcard/ScreenSync/Videos/scrntest.mp4"};
            execFFmpegBinary(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void executeOutroCommand(int time, int newFileDuration) {
        // Same list as the intro command in reverse order, so the current video plays first and
        // the picked file last.
        generateNoteOnSD("tmpvideosIntroOutro.txt", VideoEditor.path);
        generateNoteOnSD("tmpvideosIntroOutro.txt", pickedPath.getText().toString());

        long newLengthMillis = time + newFileDuration;
        try {
            videoLengthInMillis = newLengthMillis;
            String command[] = {"-y","-f","concat", "-safe", "0","-i", Environment.getExternalStorageDirectory().toString() + "/ScreenSync/Videos/" + "tmpvideosIntroOutro.txt","-preset","ultrafast","-c", "copy", "sdcard/ScreenSync/Videos/scrntest.mp4"};
            execFFmpegBinary(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void execFFmpegBinary(final String[] command) {
        try {
            // execute runs ffmpeg asynchronously and reports through the handler's callbacks,
            // which drive the progress dialog and this fragment.
            ffmpeg = FFmpeg.getInstance(getActivity());
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Log.d(TAG, "FAILED with output : " + s);
                    Toast.makeText(getActivity(), R.string.editfailed, Toast.LENGTH_LONG).show();
                }
                @Override
                public void onSuccess(String s) {
                    Log.d(TAG, "SUCCESS with output : " + s);
                    // Only a joined file is offered for saving.
                    DialogFragment dialog = new TrimSaveDialog();
                    dialog.setCancelable(false);
                    dialog.show(getFragmentManager(), "missiles");
                }
                @Override
                public void onProgress(String s) {
                    Log.d(TAG, "progress : " + s);
                    // Lines without a parsable time yield 0 and are skipped, so those lines never
                    // reset the bar.
                    if (getProgress(s) != 0) {
                        progressDialog.setProgress((int) getProgress(s));
                    }
                }
                @Override
                public void onStart() {
                    Log.d(TAG, "Started command : ffmpeg " + command);
                    progressDialog.setMessage("Concatenating two files...");
                    progressDialog.setMax(100);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setProgress(0);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
                @Override
                public void onFinish() {
                    // Runs after both success and failure.
                    Log.d(TAG, "Finished command : ffmpeg " + command);
                    progressDialog.dismiss();
                    progressDialog.setProgress(0);
                    // Closes this fragment as well, so it is gone whether the join succeeded or
                    // failed.
                    dismiss();

                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // another command is still running; ignored
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            retriever.release();
        } catch (IOException e) {
        }
    }
    /**
     * Turns one ffmpeg output line into a 0 to 100 percentage. Only lines containing "speed" are
     * parsed; any other line, or one with no match, returns 0.
     */
    private long getProgress(String message) {
        if (message.contains("speed")) {
            Matcher m = pattern.matcher(message);
            if (!m.find()) {
                return 0;
            }
            String timeStamp = m.group(1);
            // The class splits on ':', '|' or '.', giving hours, minutes, seconds and the
            // fractional digits.
            String[] s = timeStamp.split("[:|.]");
            // Example: "00:00:30.50" gives 30000 + 50 = 30050, the fraction digits being added as
            // a plain count. With videoLengthInMillis 75000 that is 3005000 / 75000 = 40 after
            // integer division.
            long millisSeconds = (TimeUnit.HOURS.toMillis(Long.parseLong(s[0]))
                    + TimeUnit.MINUTES.toMillis(Long.parseLong(s[1]))
                    + TimeUnit.SECONDS.toMillis(Long.parseLong(s[2]))
                    + Long.parseLong(s[3]));
            return (millisSeconds*100) / videoLengthInMillis;
        }
        return 0;
    }
    /**
     * Appends one "file '<path>'" line in concat-list syntax; a single quote in the path is
     * written as '\'' so the entry stays whole.
     */
    public void generateNoteOnSD(String sFileName, String sBody) {
        try {
            File root = new File(Environment.getExternalStorageDirectory().toString() + "/ScreenSync/Videos/");
            if (!root.exists()) {
                // Creates the folder chain on first use so the FileWriter below can create the
                // list file.
                root.mkdirs();
            }
            File noteFile = new File(root, sFileName);
            FileWriter writer = new FileWriter(noteFile, true);
            // Example: the path /sdcard/a'b.mp4 is written as file '/sdcard/a'\''b.mp4'.
            writer.append("file '" + sBody.replace("'", "'\\''") + "'");
            writer.append("\n");
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
