/*
 * Opens with no screen of its own, runs one pause-or-resume step for the screen video capture, and
 * finishes at once. It clicks the static pause toggle of ScreenVideoCapture on Android N and
 * above, or of ScreenVideoCaptureUnderNougat below it, so that screen must already have set its
 * toggleButtonPause. It then flips the "widgetNot" preference, sends a widget update to every
 * WidgetS instance, and rebuilds the ongoing notification whose pause button starts this activity
 * again.
 */
package com.alnevio.screensyncdonation;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.RemoteViews;

public class PauseVideo extends AppCompatActivity {

    RemoteViews remoteViews;
    static Activity stop;
    SharedPreferences prefs;
    public static final String MyPREFERENCES = "MyPrefs";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getApplicationContext().getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        stop=this;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
            ScreenVideoCapture.toggleButtonPause.performClick();
        else
            ScreenVideoCaptureUnderNougat.toggleButtonPause.performClick();
        // Any stored value other than 2, including the default 0, becomes 2, and 2 becomes 3, so
        // calls that follow each other swap between 2 and 3. Both branches then send the same
        // update broadcast.
        if(prefs.getInt("widgetNot",0)==2){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("widgetNot",3);
            editor.apply();
            Context context = getApplicationContext();
            // getting the widgets id
            int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(this, WidgetS.class));
            // The intent is addressed to the WidgetS class and carries every WidgetS id, so all
            // placed instances of that widget get the update.
            Intent update =  new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, context, WidgetS.class);
            // sending the information to widgetS
            update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            sendBroadcast(update);
        }else{
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("widgetNot",2);
            editor.apply();
            Context context = getApplicationContext();
            // getting the widgets id
            int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(this, WidgetS.class));
            Intent update =  new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, context, WidgetS.class);
            // sending the information to widgetS
            update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            sendBroadcast(update);
        }
        // Runs after the toggle click above, so isChecked in notification() already shows the new
        // paused or running state.
        notification();
        finish();
    }

    public void notification(){
        // A checked toggle selects the paused layout and an unchecked one the running layout,
        // using the same version split as onCreate.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
            if (ScreenVideoCapture.toggleButtonPause.isChecked())
                remoteViews = new RemoteViews(getPackageName(), R.layout.notification_widget_video_paused);
            else
                remoteViews = new RemoteViews(getPackageName(), R.layout.notification_widget_video);
        }else{
            if (ScreenVideoCaptureUnderNougat.toggleButtonPause.isChecked())
                remoteViews = new RemoteViews(getPackageName(), R.layout.notification_widget_video_paused);
            else
                remoteViews = new RemoteViews(getPackageName(), R.layout.notification_widget_video);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; creating a channel whose id is already registered
        // does not add a second one.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel("my_channel_01",
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder newMessageNotification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.logo)
                .setAutoCancel(false)
                .setOngoing(true)
                .setCustomContentView(remoteViews)
                .setChannelId("my_channel_01");
        // The notification's pause button reopens this same activity, so each tap runs one more
        // toggle; stoo starts StopVideo instead.
        Intent myintent = new Intent(this, PauseVideo.class);
        Intent stoo = new Intent(this, StopVideo.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
// Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(NAHandler.class);

// Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(myintent);
        // Both PendingIntents use request code 0 but point to different activities, so the system
        // keeps them as two separate intents.
        PendingIntent pintent = PendingIntent.getActivity(this, 0, myintent, 0);
        PendingIntent stop = PendingIntent.getActivity(this, 0, stoo, 0);

        remoteViews.setOnClickPendingIntent(R.id.button8, pintent);
        remoteViews.setOnClickPendingIntent(R.id.stop, stop);

        // The fixed id 100 replaces the notification already shown instead of adding another one.
        notificationManager.notify(100, newMessageNotification.build());
    }
}
