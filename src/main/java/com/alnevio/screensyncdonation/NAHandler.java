/*
 * Toggles the floating ChatHeadService on or off, posts an ongoing notification that matches the
 * new state, and then closes itself. On Android M and later, onCreate runs a permission chain.
 * Storage permission comes first and is answered in onRequestPermissionsResult. The draw-over-apps
 * setting comes next and is answered in onActivityResult. Each branch ends in the same toggle, and
 * below M the toggle runs at once. Every toggle path sets the remoteViews field before calling
 * notification(), which reads it. notification() always ends with finish(), so one launch performs
 * one toggle.
 */
package com.alnevio.screensyncdonation;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.widget.RemoteViews;

public class NAHandler extends Activity {
    /**
     * Request code for the storage permission request; onRequestPermissionsResult acts only on
     * this value.
     */
    private static final int WRITES = 3;
    public final static String MyPREFERENCES = "MyPrefs" ;
    /**
     * Request code for the overlay settings screen; onActivityResult acts only on results that
     * carry it.
     */
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;
    /**
     * Notification layout chosen by whichever path runs the toggle; it must be assigned before
     * notification(), which builds the notification and binds its buttons on this object.
     */
    RemoteViews remoteViews;
    SharedPreferences prefs;
    /**
     * The result code from the settings screen is ignored and Settings.canDrawOverlays is checked
     * directly instead. If the user leaves without granting, the activity finishes with no toggle
     * and no notification.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(this)) {
                        finish();
                    } else {
                        // A service that is not running is started and paired with the pause
                        // layout; a running one is stopped and paired with the plain layout.
                        if (!isMyServiceRunning(ChatHeadService.class)) {
                            startService(new Intent(NAHandler.this, ChatHeadService.class));

                            remoteViews = new RemoteViews(getPackageName(),R.layout.notification_widget_pause);
                            notification();

                        } else if (isMyServiceRunning(ChatHeadService.class)) {
                            stopService(new Intent(NAHandler.this, ChatHeadService.class));


                            remoteViews = new RemoteViews(getPackageName(),R.layout.notification_widget);
                            notification();

                        }
                    }

                }
        }

    }
    /**
     * Android delivers an empty grantResults array when the request is interrupted, so an empty
     * array counts as a denial and finishes the activity. On a grant the flow picks up at the
     * overlay check, just as onCreate would.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case WRITES: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.canDrawOverlays(NAHandler.this)) {
                            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + getPackageName())), ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
                        } else {
                            if (!isMyServiceRunning(ChatHeadService.class)) {
                                startService(new Intent(NAHandler.this, ChatHeadService.class));
                                remoteViews = new RemoteViews(getPackageName(),R.layout.notification_widget_pause);
                                notification();

                            } else if (isMyServiceRunning(ChatHeadService.class)) {
                                stopService(new Intent(NAHandler.this, ChatHeadService.class));
                                remoteViews = new RemoteViews(getPackageName(),R.layout.notification_widget);
                                notification();


                            }


                        }

                    }

                } else {
                    finish();
                }
                return;
            }

        }
    }


    /**
     * The storage permission is requested only when missing. Once it is held, the overlay
     * permission is checked, and only when both are present does the toggle run here rather than
     * in a result callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs=this.getApplicationContext().getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED)


                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},WRITES);
            else {
                if (!Settings.canDrawOverlays(NAHandler.this)) {
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName())), ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
                } else {
                    if (!isMyServiceRunning(ChatHeadService.class)) {
                        startService(new Intent(NAHandler.this, ChatHeadService.class));

                        remoteViews = new RemoteViews(getPackageName(),R.layout.notification_widget_pause);
                        notification();

                    } else if (isMyServiceRunning(ChatHeadService.class)) {
                        stopService(new Intent(NAHandler.this, ChatHeadService.class));


                        remoteViews = new RemoteViews(getPackageName(),R.layout.notification_widget);
                        notification();

                    }
                }
            }


        } else {
            // Below M, permissions are granted at install time, so the toggle runs directly.
            if (!isMyServiceRunning(ChatHeadService.class)) {
                startService(new Intent(NAHandler.this, ChatHeadService.class));
                remoteViews = new RemoteViews(getPackageName(),R.layout.notification_widget_pause);
                notification();
            } else if (isMyServiceRunning(ChatHeadService.class)) {
                stopService(new Intent(NAHandler.this, ChatHeadService.class));
                remoteViews = new RemoteViews(getPackageName(),R.layout.notification_widget);
                notification();

            }
        }
    }
    /**
     * Walks every running service that ActivityManager reports, with Integer.MAX_VALUE lifting the
     * count limit, and matches on the fully qualified class name. From Android O on,
     * getRunningServices reports only the caller's own services, which is enough for a service of
     * this app.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * On Android O and later this first registers channel "my_channel_01" at low importance with
     * sound and vibration off. The builder also names that channel and clears the sound. Ongoing
     * plus no auto-cancel keeps the notification in the shade until it is replaced.
     */
    public void notification(){

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The id of the channel.
        String id = "my_channel_01";
        // The user-visible name of the channel.
        CharSequence name = "Channel human readable title";
        int importance = NotificationManager.IMPORTANCE_LOW;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.setSound(null, null);
            mChannel.enableVibration(false);
            // Configure the notification channel.
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mNotificationManager.createNotificationChannel(mChannel);


        }



        NotificationCompat.Builder builder;
        builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.logo)
                .setAutoCancel(false)
                .setOngoing(true)
                .setCustomContentView(remoteViews)
                .setChannelId(id).setSound(null);
        // Tap targets are this activity, Gallery, DismissNotif and VideoGallery; reopening this
        // activity repeats the toggle.
        Intent intent = new Intent(getApplicationContext(), NAHandler.class);
        Intent intent2 = new Intent(getApplicationContext(), Gallery.class);
        Intent dismissIntent = new Intent(getApplicationContext(), DismissNotif.class);
        Intent intent3 = new Intent(getApplicationContext(), VideoGallery.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());

// Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(NAHandler.class);

// Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(intent);

        // All four PendingIntents share request code 0 and no flags. They stay separate because
        // their intents name different classes, and reposting returns the existing PendingIntent
        // for each class.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        getApplicationContext(),
                        0,
                        intent,
                        0
                );
        PendingIntent resultPendingIntent2 =
                PendingIntent.getActivity(
                        getApplicationContext(),
                        0,
                        intent2,
                        0
                );
        PendingIntent dismiss =
                PendingIntent.getActivity(
                        getApplicationContext(),
                        0,
                        dismissIntent,
                        0
                );
        PendingIntent resultPendingIntent3 =
                PendingIntent.getActivity(
                        getApplicationContext(),
                        0,
                        intent3,
                        0
                );

        // The clicks are bound on the same object handed to setCustomContentView, and they still
        // take effect because the notification is only built in the notify call below.
        remoteViews.setOnClickPendingIntent(R.id.button8,resultPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.stop,resultPendingIntent2);
        remoteViews.setOnClickPendingIntent(R.id.button10,dismiss);
        remoteViews.setOnClickPendingIntent(R.id.button15,resultPendingIntent3);
        // NewPauseVideo also posts id 100, so either class's notification replaces the other's.
        mNotificationManager.notify(100, builder.build());

        // The activity never sets a layout, so it closes as soon as the notification is posted.
        finish();

    }
}
