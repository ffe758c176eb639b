/*
 * Flips screen recording between paused and running each time this activity opens, reposts the
 * recording notification to match, and closes. It works on NewScreenVideoCapture.rtmpDisplay, so
 * that recorder must already exist. The notification's button8 reopens this same activity, so each
 * tap on it performs another flip.
 */
package com.alnevio.screensyncdonation;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.RemoteViews;

public class NewPauseVideo extends AppCompatActivity {
    RemoteViews remoteViews;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isRecording reports false, recording resumes and the running layout is chosen;
        // otherwise recording pauses and the paused layout is chosen. createNotification must come
        // after this choice because it reads remoteViews.
        if(!NewScreenVideoCapture.rtmpDisplay.isRecording()){
            remoteViews = new RemoteViews(getPackageName(),R.layout.notification_widget_video);
            NewScreenVideoCapture.rtmpDisplay.resumeRecord();

        } else{
            remoteViews = new RemoteViews(getPackageName(),R.layout.notification_widget_video_paused);
            NewScreenVideoCapture.rtmpDisplay.pauseRecord();
        }
        createNotification();
        finish();
    }
    /**
     * Reposts notification id 100, replacing any notification NAHandler posted, with the recording
     * icon and the chosen layout. On O and later the shared channel id is created at default
     * importance before the builder names it.
     */
    public void createNotification() {


        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id of the channel.
            String id = "my_channel_01";
            // The user-visible name of the channel.
            CharSequence name = "Channel human readable title";

            NotificationChannel mChannel = new NotificationChannel(id, name, importance);


            mNotifyMgr.createNotificationChannel(mChannel);

        }
        NotificationCompat.Builder builder;



        builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.recordlogo)
                .setAutoCancel(false)
                .setOngoing(true)
                .setCustomContentView(remoteViews)
                .setChannelId("my_channel_01");


        // Buttons target this activity (the flip), NewStopVideo, ScreenshotWhileRecording and
        // WhileRecordingSettingsHelper. Request code 0 is shared, and the target class keeps each
        // PendingIntent separate.
        Intent intent = new Intent(this, NewPauseVideo.class);
        Intent intent2 = new Intent(this, NewStopVideo.class);
        Intent intent3 = new Intent(this, ScreenshotWhileRecording.class);
        Intent intent4 = new Intent(this, WhileRecordingSettingsHelper.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

// Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(NewPauseVideo.class);

// Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(intent);

        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        this,
                        0,
                        intent,
                        0
                );

        PendingIntent resultPendingIntent2 =
                PendingIntent.getActivity(
                        this,
                        0,
                        intent2,
                        0
                );
        PendingIntent resultPendingIntent3 =
                PendingIntent.getActivity(
                        this,
                        0,
                        intent3,
                        0
                );
        PendingIntent resultPendingIntent4 =
                PendingIntent.getActivity(
                        this,
                        0,
                        intent4,
                        0
                );
        remoteViews.setOnClickPendingIntent(R.id.button8,resultPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.stop,resultPendingIntent2);
        remoteViews.setOnClickPendingIntent(R.id.button56,resultPendingIntent3);
        remoteViews.setOnClickPendingIntent(R.id.button57,resultPendingIntent4);
        mNotifyMgr.notify(100, builder.build());
    }
}
