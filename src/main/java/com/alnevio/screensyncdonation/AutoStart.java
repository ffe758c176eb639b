/*
 * Receives broadcasts and, on boot completion, posts a custom notification if the int "autos" in
 * the "MyPrefs" preferences is 1. notif creates a low-importance channel on Android 8 and later
 * and builds the notification from a RemoteViews layout. It wires four views of that layout to
 * open different activities through pending intents. The notification always uses id 100, so
 * posting it again replaces the earlier one.
 */
package com.alnevio.screensyncdonation;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.RemoteViews;

public class AutoStart extends BroadcastReceiver {

    /**
     * Name of the preferences file read in onReceive, opened in private mode.
     */
    public static final String MyPREFERENCES = "MyPrefs";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {

            SharedPreferences sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // Defaults to 0 when the key was never written, so no notification appears until
            // "autos" has been stored as 1.
            int val = sharedPreferences.getInt("autos", 0);
            if (val == 1) {
                notif(context);
            }
        }
    }


    public void notif(Context context){

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_widget);

        NotificationManager mgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The same id goes to the channel and to setChannelId; on Android 8 and later a
        // notification is shown only if its channel id names a created channel.
        String id = "my_channel_01";

        // NotificationChannel exists only from API 26; on older versions the compat builder
        // ignores the channel id.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(id,
                    "Channel human readable title",   NotificationManager.IMPORTANCE_LOW);
            // Sound and vibration are turned off on the channel, and on Android 8 and later the
            // channel's settings take precedence over the builder's DEFAULT_SOUND.
            notificationChannel.setSound(null,null);
            notificationChannel.enableVibration(false);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);

            mgr.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setSmallIcon(R.drawable.logo).setAutoCancel(true)
                .setCustomContentView(contentView)
                .setChannelId(id);

        Intent notificationIntent = new Intent(context, NAHandler.class);
        Intent gallery = new Intent(context, Gallery.class);
        Intent hide = new Intent(context, DismissNotif.class);
        Intent video = new Intent(context, VideoGallery.class);

        // Pending intents for the buttons of the custom notification view
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(NAHandler.class);
        stackBuilder.addNextIntent(notificationIntent);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, 0);

        // All four pending intents use request code 0 and flags 0, but they target different
        // activity classes, so Android treats them as distinct and each keeps its own target.
        PendingIntent btn1 = PendingIntent.getActivity(context, 0,
                gallery, 0);

        PendingIntent btn2 = PendingIntent.getActivity(context, 0,
                hide, 0);

        PendingIntent btn3 = PendingIntent.getActivity(context, 0,
                video, 0);

        contentView.setOnClickPendingIntent(R.id.button8, contentIntent);
        contentView.setOnClickPendingIntent(R.id.stop, btn1);
        contentView.setOnClickPendingIntent(R.id.button10, btn2);
        contentView.setOnClickPendingIntent(R.id.button15, btn3);

        mgr.notify(100,builder.build());

    }
}
