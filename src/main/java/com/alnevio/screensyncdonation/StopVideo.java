/*
 * Ends a screen recording and finishes the output file before showing VideoCompDialog. onCreate
 * stops the recorder by clicking its toggle button, shows a progress dialog that cannot be
 * cancelled, starts ChatHeadService, posts a notification and loads the FFmpeg binary. On API 24
 * and up the recorded file is used as it is, and a one-second timer animates the dialog text
 * before showing VideoCompDialog. Below API 24 FFmpeg joins the recorded segments into
 * scrntest.mp4, and the command's onFinish renames it to path, deletes the segment folder and
 * finishes the recorder activity. The static path holds the final file location for each step.
 */
package com.alnevio.screensyncdonation;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.RemoteViews;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.util.Arrays;

public class StopVideo extends AppCompatActivity
{
    /**
     * Dismissed by the timer on API 24 and up, or by the FFmpeg callbacks below it.
     */
    ProgressDialog progressDialog;
    FFmpeg ffmpeg;
    /**
     * Set to the current instance in onCreate; being static, it can be reached without a reference
     * to the activity.
     */
    static Activity stop;
    /**
     * Current dialog text. The timer compares against it to choose the next step, so it must only
     * hold the four strings used there.
     */
    String pr="Processing";
    RemoteViews remoteViews;
    String TAG="ffmpeglib";
    /**
     * Destination of the finished video. It is reset to "" in onCreate and then set for the
     * running API level; loadFfmpegBinary's failure handler and onFinish in execFFmpegBinary read
     * or overwrite it.
     */
    static String path;
    /**
     * When true, onCreate does not click the recorder's toggle button.
     */
    static boolean flag=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stop=this;

        // Stops the recording by simulating a tap on the recorder screen's toggle button. Below
        // API 24, stopFlag is raised before the click and lowered again in execFFmpegBinary's
        // onFinish.
        if(!flag)
        {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
            {
                ScreenVideoCapture.mToggleButton.performClick();
            }
            else
            {
                ScreenVideoCaptureUnderNougat.stopFlag=true;
                ScreenVideoCaptureUnderNougat.mToggleButton.performClick();
            }
        }
        // Not cancellable, so the user cannot dismiss it while the file is being processed.
        progressDialog = new ProgressDialog(this,R.style.AppCompatAlertDialogStyle);
        progressDialog.setTitle(null);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Processing");
        progressDialog.show();
        progressDialog.setIndeterminate(true);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progressbar));
        startService(new Intent(this,ChatHeadService.class));
        // Must exist before notification() runs, because that method attaches the button intents
        // to it.
        remoteViews=new RemoteViews(getPackageName(), R.layout.notification_widget_pause);
        notification();
        // The binary is loaded before the concat command below is issued.
        loadFfmpegBinary();
        path="";
        // Trace of the timer: at 1 s the text becomes "Processing.", at 2 s "Processing..", at 3 s
        // "Processing..." and the dialog is swapped for VideoCompDialog.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
        {
            path=ScreenVideoCapture.teliko;
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Do something here on the main thread
                    if(pr.equals("Processing")) {
                        pr="Processing.";
                        progressDialog.setMessage("Processing.");
                    }
                    else if(pr.equals("Processing.")) {
                        pr="Processing..";
                        progressDialog.setMessage("Processing..");
                    }
                    else if(pr.equals("Processing..")) {
                        pr="Processing...";
                        progressDialog.setMessage("Processing...");
                        progressDialog.dismiss();
                        VideoCompDialog sampleDialog = new VideoCompDialog();
                        sampleDialog.show(getFragmentManager(), "missiles");
                        // The dialog is up, so the runnable stops here.
                        return;
                    }
                    // Re-posting itself keeps the one-second cycle going until the third step
                    // returns.
                    handler.postDelayed(this, 1000);
                }
            }, 1000);
        }
        else
        {
            // The joined file goes to telikospath plus telikoName. FFmpeg's concat demuxer reads
            // the segment list in .tmpvideos.txt, "-safe 0" lets that list use absolute paths, "-c
            // copy" joins the streams without re-encoding and "-y" overwrites an earlier
            // scrntest.mp4.
            path=ScreenVideoCaptureUnderNougat.telikospath+ScreenVideoCaptureUnderNougat.telikoName;
            execFFmpegBinary(new String[]{"-y","-f","concat","-safe","0","-i",ScreenVideoCaptureUnderNougat.spath+"/tmp/.tmpvideos.txt","-preset","ultrafast","-c", "copy", ScreenVideoCaptureUnderNougat.spath+"/scrntest.mp4"});
        }

    }



    /**
     * Uses a local FFmpeg instance, which hides the field. Only a load failure has an effect: path
     * is set and VideoCompDialog is shown. A device FFmpeg does not support is caught and ignored.
     */
    public void loadFfmpegBinary() {
        FFmpeg ffmpeg = FFmpeg.getInstance(this);

        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onFailure() {
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
                    {
                        path=ScreenVideoCapture.teliko;
                    }
                    else
                    {
                        path=ScreenVideoCaptureUnderNougat.spath+ScreenVideoCaptureUnderNougat.telikoName;
                    }
                    VideoCompDialog sampleDialog = new VideoCompDialog();
                    sampleDialog.show(getFragmentManager(), "missiles");
                }

                @Override
                public void onSuccess() {
                }

                @Override
                public void onStart() {}

                @Override
                public void onFinish() {}
            });
        }
        catch (FFmpegNotSupportedException e) {
            // FFmpeg is not supported by this device; nothing is done
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Stores the FFmpeg singleton in the field and runs the command. The callbacks log the output
     * and drive the dialog, the rename and the cleanup.
     */
    private void execFFmpegBinary(final String[] command) {
        ffmpeg= FFmpeg.getInstance(this);
        try {
            // to execute "ffmpeg -version" command you just need to pass "-version"
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                // Belongs to this handler instance. Only onFailure sets it, and onFinish reads it
                // to decide whether the segments are deleted.
                boolean failed = false;

                @Override
                public void onFailure(String s) {
                    failed = true;
                    Log.d(TAG, "FAILED with output : "+s);
                    VideoCompDialog sampleDialog = new VideoCompDialog();
                    sampleDialog.show(getFragmentManager(), "missiles");

                }

                @Override
                public void onSuccess(String s) {
                    Log.d(TAG, "SUCCESS with output : "+s);
                }

                @Override
                public void onProgress(String s) {
                    Log.d(TAG, "Started command : ffmpeg "+Arrays.toString(command));
                    Log.d(TAG, "progress : "+s);
                }
                @Override
                public void onStart() {
                    Log.d(TAG, "Started command : ffmpeg "+Arrays.toString(command));
                }

                @Override
                public void onFinish() {
                    Log.d(TAG, "Finished command : ffmpeg "+Arrays.toString(command));
                    // Dismisses the dialog and then picks the source file. On API 24 and up it is
                    // teliko; below that it is the joined scrntest.mp4, which is moved to path,
                    // for example spath/scrntest.mp4 to telikospath+telikoName.
                    progressDialog.dismiss();
                    File fil;
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
                    {
                        fil=new File(ScreenVideoCapture.teliko);
                    }
                    else
                    {
                        fil=new File(ScreenVideoCaptureUnderNougat.spath+"/scrntest.mp4");
                    }
                    // VideoCompDialog is shown here only when the rename succeeds.
                    if (fil.renameTo(new File(path)))
                    {
                        VideoCompDialog sampleDialog = new VideoCompDialog();
                        sampleDialog.show(getFragmentManager(), "missiles");
                    }
                    // Removes the segment folder, including .tmpvideos.txt, so the next recording
                    // starts with no leftover segments. A failed join keeps them.
                    if (!failed) {
                        File fol=new File(ScreenVideoCaptureUnderNougat.spath+"/tmp/");
                        deleteRecursive(fol);
                    }
                    // Closes the recorder activity mA. Below API 24, stopFlag is lowered first, so
                    // the next toggle click is not treated as a stop.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
                    {
                        ScreenVideoCapture.mA.finish();
                    }
                    else {
                        ScreenVideoCaptureUnderNougat.stopFlag=false;
                        ScreenVideoCaptureUnderNougat.mA.finish();
                    }

                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Another FFmpeg command is running, so this join never starts. The dialog is replaced
            // by VideoCompDialog and the segments stay on disk.
            progressDialog.dismiss();
            VideoCompDialog sampleDialog = new VideoCompDialog();
            sampleDialog.show(getFragmentManager(), "missiles");
        }
    }
    /**
     * Depth first: children are deleted before their directory, because File.delete does not
     * remove a directory that still has entries.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }
    /**
     * Posts an ongoing notification with id 100, the same id VideoHelper.createNotification uses,
     * so it replaces the recording notification. Its four buttons open NAHandler, Gallery,
     * DismissNotif and VideoGallery. The channel is created only on API 26 and up, where channels
     * exist.
     */
    public void notification()
    {
        String CHANNEL_ID = "my_channel_01";
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
        {
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            mNotifyMgr.createNotificationChannel(mChannel);
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.logo).setAutoCancel(false).setOngoing(true).setCustomContentView(remoteViews).setChannelId(CHANNEL_ID);
        Intent i = new Intent(getApplicationContext(), NAHandler.class);
        Intent j = new Intent(getApplicationContext(), Gallery.class);
        Intent k = new Intent(getApplicationContext(), DismissNotif.class);
        Intent l = new Intent(getApplicationContext(), VideoGallery.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addParentStack(NAHandler.class);
        stackBuilder.addNextIntent(i);
        // All four PendingIntents use request code 0, but their intents name different components,
        // so the system keeps them apart.
        PendingIntent pnt=PendingIntent.getActivity(getApplicationContext(), 0, i, 0);;
        PendingIntent pni=PendingIntent.getActivity(getApplicationContext(), 0, j, 0);;
        PendingIntent pnj=PendingIntent.getActivity(getApplicationContext(), 0, k, 0);;
        PendingIntent pnk=PendingIntent.getActivity(getApplicationContext(), 0, l, 0);
        remoteViews.setOnClickPendingIntent(R.id.button8, pnt);
        remoteViews.setOnClickPendingIntent(R.id.stop, pni);
        remoteViews.setOnClickPendingIntent(R.id.button10, pnj);
        remoteViews.setOnClickPendingIntent(R.id.button15, pnk);
        mNotifyMgr.notify(100, mBuilder.build());
    }
}
