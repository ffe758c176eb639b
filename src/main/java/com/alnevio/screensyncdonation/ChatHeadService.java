/*
 * Shows a draggable floating head over other apps as a foreground service and takes turns with the
 * FloatingTB service. Starting this service stops FloatingTB, and tapping the head saves where it
 * sits, stops this service and starts FloatingTB. onStartCommand reads the last saved head
 * position from the default shared preferences. onTouchFinished writes each new drop position back
 * there and into the static x and y that the tap handler classifies. A "widgetNot" value in the
 * MyPrefs file is set to 0 on start and 1 on destroy, each time followed by an update broadcast to
 * every WidgetS widget, and on destroy a lasting notification is posted unless fullClose was set.
 */
package com.alnevio.screensyncdonation;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RemoteViews;

import jp.co.recruit_lifestyle.android.floatingview.FloatingViewListener;
import jp.co.recruit_lifestyle.android.floatingview.FloatingViewManager;

public class ChatHeadService extends Service  implements FloatingViewListener{

    private FloatingViewManager mFloatingViewManager;
    private static final String PREF_KEY_LAST_POSITION_X = "last_position_x";
    private static final String PREF_KEY_LAST_POSITION_Y = "last_position_y";
    /**
     * Read by onDestroy to skip the lasting notification once, then reset to false there; it is
     * static and package-visible, so it can be set before the service is stopped.
     */
    static Boolean fullClose=false;
    Context c;
    public static final String MyPREFERENCES = "MyPrefs" ;
    ImageView iconView;
    static WindowManager windowManager;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * Handle to the MyPrefs file, assigned in onStartCommand and used again in onDestroy; head
     * positions go to the default shared preferences instead.
     */
    SharedPreferences prefs;
    static int helper;
    /**
     * Last known head position, shared by the tap handler, onStartCommand and onTouchFinished; the
     * pair 0,0 gets its own bt_pos of 0 in the tap handler.
     */
    static int x,y;
    static int newScreenHeight;
    /**
     * Scans the running services with no limit on the count and matches by fully qualified class
     * name.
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
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        x=0;
        y=0;
             c = this;
             // The two floating services take turns, so a running FloatingTB is stopped before
             // this head appears.
             if (isMyServiceRunning(FloatingTB.class)) {
                 stopService(new Intent(getApplicationContext(), FloatingTB.class));
             }
        prefs = getApplicationContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        DisplayMetrics metrics = new DisplayMetrics();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Inflated with no parent; the FloatingViewManager adds it to the window further down.
        iconView = (ImageView) LayoutInflater.from(this).inflate(R.layout.chathead, null, false);

        int newScreenWidth = metrics.widthPixels;
        newScreenHeight = metrics.heightPixels;
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so a second tap cannot save the values and start FloatingTB
                // again while this service stops.
                iconView.setEnabled(false);
                int ball_position;
                // Picks a side from x, e.g. with width 1080, x 200 gives (880+300)/2 = 590, so 200
                // <= 590 and the result is 0; x 500 gives 440, fails, then 500 > 580/2 = 290 gives
                // 1.
                if (x <=(((newScreenWidth-x)+300)/2)) {
                    ball_position= 0;
                } else if (x > ((newScreenWidth-x)/2)) {
                    ball_position= 1;
                } else {
                    ball_position = 0;
                }
                int bt_pos;
                // Sorts y into bands, e.g. with height 1920, y 200 gives 1, y 1500 is past
                // 1920-550 = 1370 and gives 2, and y 800 gives 3.
                if (x == 0 && y == 0) {
                    bt_pos=0;
                } else if (y < 350) {
                    //top position
                    bt_pos= 1;
                } else if (y > (newScreenHeight -550)) {
                    bt_pos= 2;
                } else {
                    bt_pos= 3;
                }
                // Both values go to the default shared preferences, not to MyPrefs, before the
                // service stops.
                final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ChatHeadService.this).edit();
                editor.putInt("bt_pos", bt_pos);
                editor.putInt("ball_position",ball_position);
                editor.apply();
                // Stopping here leads to onDestroy, which posts the lasting notification unless
                // fullClose is set.
                stopSelf();
                Intent intent= new Intent(getApplicationContext(),FloatingTB.class);
                    // From Android O a service started while the app may be in the background has
                    // to be started as a foreground service.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        startForegroundService(intent);
                    } else {
                        startService(intent);
                    }


            }
        });
        // A second start replaces the head that the first one showed.
        if (mFloatingViewManager != null) {
            mFloatingViewManager.removeAllViewToWindow();
        }
        // A fresh manager is made on each start, with this service as the listener for its finish
        // and touch callbacks.
        mFloatingViewManager = new FloatingViewManager(this, this);
        mFloatingViewManager.setFixedTrashIconImage(R.drawable.remove);
        mFloatingViewManager.setActionTrashIconImage(R.drawable.remove);

        final FloatingViewManager.Options options = new FloatingViewManager.Options();
            final SharedPreferences lastPositionPerf =
                    PreferenceManager.getDefaultSharedPreferences(this);
            // The Options' own defaults are the fallback when no position has been saved yet.
            final int defaultX = options.floatingViewX;
            final int defaultY = options.floatingViewY;
            x = lastPositionPerf.getInt(PREF_KEY_LAST_POSITION_X, defaultX);
            y= lastPositionPerf.getInt(PREF_KEY_LAST_POSITION_Y, defaultY);
            // The static copies are reset to 0,0 only when both saved coordinates are negative;
            // the options below still get the unclamped values.
            if (x<0 && y<0){
                x=0;
                y=0;
            }
            options.floatingViewX = lastPositionPerf.getInt(PREF_KEY_LAST_POSITION_X, defaultX);
            options.floatingViewY = lastPositionPerf.getInt(PREF_KEY_LAST_POSITION_Y, defaultY);

        // Converts a margin of 16 density-independent pixels to pixels, e.g. 32 at a density of 2.
        options.overMargin = (int) (16 * metrics.density);
        // With animations turned off in the system settings, the head is placed without an initial
        // move animation, automatic move or physics.
        if (!areSystemAnimationsEnabled()) {
            options.animateInitialMove = false;
            options.moveDirection = FloatingViewManager.MOVE_DIRECTION_NONE;
            options.usePhysics = false;
        }
        mFloatingViewManager.addViewToWindow(iconView, options);
         helper=iconView.getHeight();
        mFloatingViewManager.setDisplayMode(FloatingViewManager.DISPLAY_MODE_SHOW_ALWAYS);
        // Id 100 is also the id onDestroy uses for the lasting notification.
        startForeground(100,createNotification());
        final SharedPreferences.Editor editor = prefs.edit();
        // The value is 0 while this service is started; onDestroy writes 1.
        editor.putInt("widgetNot", 0);
        editor.apply();
        // Collects every placed WidgetS instance so the update broadcast reaches all of them.
        int ids[] = AppWidgetManager.getInstance(getApplicationContext()).getAppWidgetIds(new ComponentName(this, WidgetS.class));
        Intent intent2 = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, getApplicationContext(), WidgetS.class);
        intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);


        sendBroadcast(intent2);
        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again, then with a null intent.
        return START_STICKY;
    }
    /**
     * Returns false if either the animator duration scale or the transition animation scale is 0,
     * and an unset value counts as 1; Global settings are read on API 17 and later, System ones
     * before that.
     */
    private boolean areSystemAnimationsEnabled() {
        float duration;
        float transitionAnimationScale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            duration = Settings.Global.getFloat(getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1);
            transitionAnimationScale = Settings.Global.getFloat(getContentResolver(), Settings.Global.TRANSITION_ANIMATION_SCALE, 1);
        } else {
            duration = Settings.System.getFloat(getContentResolver(), Settings.System.ANIMATOR_DURATION_SCALE, 1);
            transitionAnimationScale = Settings.System.getFloat(getContentResolver(), Settings.System.TRANSITION_ANIMATION_SCALE, 1);
        }
        return duration != 0 && transitionAnimationScale != 0;
    }
    /**
     * Builds the ongoing foreground notification on the pause layout, first creating the
     * low-importance channel without sound or vibration on Android O and later.
     */
    private Notification createNotification() {
        RemoteViews remoteViews = new RemoteViews(getPackageName(),
                R.layout.notification_widget_pause);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String CHANNEL_ID="my_channel_01";
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = "Channel human readable title";
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
            mChannel.setSound( null, null);
            mChannel.enableVibration(false);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            nm.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.logo)
                        .setAutoCancel(false)
                        .setOngoing(true)
                        .setCustomContentView(remoteViews)
                        .setChannelId(CHANNEL_ID);
        Intent resultIntent = new Intent(getApplicationContext(), NAHandler.class);
        Intent gall = new Intent(getApplicationContext(), Gallery.class);
        Intent dismiss = new Intent(getApplicationContext(), DismissNotif.class);
        Intent vgall = new Intent(getApplicationContext(), VideoGallery.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addParentStack(NAHandler.class);
        stackBuilder.addNextIntent(resultIntent);
        // The four PendingIntents share request code 0 and flags 0 but each names a different
        // activity, so they stay distinct.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, 0);
        PendingIntent resultPendingIntent2 = PendingIntent.getActivity(getApplicationContext(), 0, gall, 0);
        PendingIntent dismissPI = PendingIntent.getActivity(getApplicationContext(), 0, dismiss, 0);
        PendingIntent vgallPI = PendingIntent.getActivity(getApplicationContext(), 0, vgall, 0);

        // button8 opens NAHandler, stop opens Gallery, button10 opens DismissNotif and button15
        // opens VideoGallery.
        remoteViews.setOnClickPendingIntent(R.id.button8, resultPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.stop, resultPendingIntent2);
        remoteViews.setOnClickPendingIntent(R.id.button10, dismissPI);
        remoteViews.setOnClickPendingIntent(R.id.button15, vgallPI);
        return mBuilder.build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Writes 1 and broadcasts an update to every WidgetS instance, mirroring the start; prefs
        // must already have been assigned by onStartCommand.
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("widgetNot", 1);
        editor.apply();
        int ids[] = AppWidgetManager.getInstance(getApplicationContext()).getAppWidgetIds(new ComponentName(this, WidgetS.class));
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, getApplicationContext(), WidgetS.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

        sendBroadcast(intent);
        // The head leaves the screen before any notification is posted.
        removeFloatingView();
        // When fullClose is false, the service leaves behind a notification using the
        // notification_widget layout, so the user can start again from it. When fullClose is true,
        // nothing is left behind this once.
        if (!fullClose) {
            RemoteViews remoteViews2 = new RemoteViews(getPackageName(),
                    R.layout.notification_widget);
            // Same channel id as in createNotification.
            String CHANNEL_ID = "my_channel_01";
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                CharSequence name = "Channel human readable title";

                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);

                nm.createNotificationChannel(mChannel);
            }

            NotificationCompat.Builder mBuilder2 =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.logo)
                            .setAutoCancel(false)
                            .setOngoing(true)
                            .setCustomContentView(remoteViews2)
                            .setChannelId(CHANNEL_ID);
            // Same four targets and button ids as the foreground notification, but on the
            // notification_widget layout.
            Intent resultIntent2 = new Intent(getApplicationContext(), NAHandler.class);
            Intent gall2 = new Intent(getApplicationContext(), Gallery.class);
            Intent dismiss2 = new Intent(getApplicationContext(), DismissNotif.class);
            Intent vgall2 = new Intent(getApplicationContext(), VideoGallery.class);

            // Create the TaskStackBuilder and add the intent
            TaskStackBuilder stackBuilder2 = TaskStackBuilder.create(getApplicationContext());
            stackBuilder2.addParentStack(NAHandler.class);
            stackBuilder2.addNextIntent(resultIntent2);
            PendingIntent resultPendingIntent2 = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent2, 0);
            PendingIntent resultPendingIntentst2 = PendingIntent.getActivity(getApplicationContext(), 0, gall2, 0);
            PendingIntent resultPendingIntenttrh2 = PendingIntent.getActivity(getApplicationContext(), 0, dismiss2, 0);
            PendingIntent vgallPI2 = PendingIntent.getActivity(getApplicationContext(), 0, vgall2, 0);
            remoteViews2.setOnClickPendingIntent(R.id.button8, resultPendingIntent2);
            remoteViews2.setOnClickPendingIntent(R.id.stop, resultPendingIntentst2);
            remoteViews2.setOnClickPendingIntent(R.id.button10, resultPendingIntenttrh2);
            remoteViews2.setOnClickPendingIntent(R.id.button15, vgallPI2);
            // Reuses id 100, the id of the foreground notification.
            nm.notify(100, mBuilder2.build());
        }
        // The full close is done; a later stop leaves the notification again.
        fullClose = false;

    }
    @Override
    public void onFinishFloatingView() {
        // Called back by the FloatingViewManager when the head is finished; stopping the service
        // then runs onDestroy.
        stopSelf();
    }

    @Override
    public void onTouchFinished(boolean isFinishing, int x, int y) {
        // A finishing touch saves nothing; otherwise the drop position updates the static copies
        // and the default shared preferences, so the next start and the next tap use it.
        if (isFinishing) {
        } else {
            ChatHeadService.x = x;
            ChatHeadService.y = y;
            final SharedPreferences lastPositionPerf = PreferenceManager.getDefaultSharedPreferences(this);
            final SharedPreferences.Editor editor = lastPositionPerf.edit();
            editor.putInt(PREF_KEY_LAST_POSITION_X, ChatHeadService.x);
            editor.putInt(PREF_KEY_LAST_POSITION_Y, ChatHeadService.y);
            editor.apply();
        }
    }

    /**
     * Clears the field after removal, so a second call does nothing.
     */
    private void removeFloatingView() {
        if (mFloatingViewManager != null) {
            mFloatingViewManager.removeAllViewToWindow();
            mFloatingViewManager = null;
        }
    }

}
