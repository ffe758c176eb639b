/*
 * Stops the stream by clicking DisplayRtmpActivity's static button, then posts an ongoing custom
 * notification and closes itself. It shows no layout: onCreate does all the work and ends with
 * finish, so the activity lasts only for that call.
 */
package com.alnevio.screensyncdonation;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.widget.RemoteViews;

public class StopStream extends AppCompatActivity {

    RemoteViews remoteViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayRtmpActivity.button.performClick();

        // The RemoteViews must exist before notification() runs, because that method attaches the
        // click intents to it.
        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_widget);
        notification();
        finish();

    }



    public void notification() {

        NotificationCompat.Builder mBuilder;
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // From Android O on, a notification must name a channel, so the channel is created before
        // posting; creating it again with the same id on a later run is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("my_channel_01", "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            mNotifyMgr.createNotificationChannel(mChannel);
        }


        // The notification is ongoing and not auto-cancelled, so the user cannot swipe it away and
        // tapping it does not remove it.
        mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.logo)
                        .setAutoCancel(false)
                        .setOngoing(true)
                        .setCustomContentView(remoteViews)
                        .setChannelId("my_channel_01");

        Intent nahandlerIntent = new Intent(getApplicationContext(), NAHandler.class);
        Intent galleryIntent = new Intent(getApplicationContext(), Gallery.class);
        Intent dismissIntent = new Intent(getApplicationContext(), DismissNotif.class);
        Intent gallerytwoIntent = new Intent(getApplicationContext(), VideoGallery.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addParentStack(NAHandler.class);

        stackBuilder.addNextIntent(nahandlerIntent);

        // All four use request code 0 and no flags, yet they stay distinct because their intents
        // name different activities.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, nahandlerIntent, 0);
        PendingIntent resultPendingIntentB = PendingIntent.getActivity(getApplicationContext(), 0, galleryIntent, 0);
        PendingIntent resultPendingIntentC = PendingIntent.getActivity(getApplicationContext(), 0, dismissIntent, 0);
        PendingIntent resultPendingIntentD = PendingIntent.getActivity(getApplicationContext(), 0, gallerytwoIntent, 0);


        // Each button in the custom layout opens one of the four activities above.
        remoteViews.setOnClickPendingIntent(R.id.button8, resultPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.stop, resultPendingIntentB);
        remoteViews.setOnClickPendingIntent(R.id.button10, resultPendingIntentC);
        remoteViews.setOnClickPendingIntent(R.id.button15, resultPendingIntentD);


        // Id 100 replaces any notification already posted with that id instead of adding another.
        mNotifyMgr.notify(100, mBuilder.build());

    }


}
