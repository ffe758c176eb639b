/*
 * Service that shows a floating, half-transparent icon over other apps through FloatingViewManager
 * and uses it to open capture controls. Each start stops FloatingTB if it is running, restores the
 * icon's last position from default preferences, shows the icon and asks WidgetS to refresh.
 * Dragging stores the new position. Tapping stores which side and vertical band the icon sits in,
 * stops this service and starts MagicButtonPressedStreaming or MagicButtonPressed, depending on
 * NewScreenVideoCapture's state. Removing the icon stops the service, and onDestroy takes the view
 * off the window. Positions go to default preferences and the widget flag goes to "MyPrefs".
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

public class MagicButton extends Service implements FloatingViewListener {
    private FloatingViewManager mFloatingViewManager;
    public static final String MyPREFERENCES = "MyPrefs" ;
    SharedPreferences prefs ;
    Context c;
    /**
     * Window manager from the latest start; within this class it is used only to read the display
     * size.
     */
    static WindowManager windowManager;
    ImageView iconView;
    /**
     * Last known icon position in pixels, held statically. For the tap handler, 0,0 means no saved
     * position.
     */
    static int x = 0;
    static int y = 0;
    /**
     * Display height in pixels from the latest start, used to find the bottom band on tap.
     */
    static int newScreenHeight;
    static Boolean fullClose = false;
    static int helper;
    private static final String PREF_KEY_LAST_POSITION_X = "last_position_x";
    private static final String PREF_KEY_LAST_POSITION_Y = "last_position_y";
    /**
     * The service is only started, never bound, so no binder is returned.
     */
    @Override
    public IBinder onBind(Intent intent){
        return null;
    }
    /**
     * Matches by class name against the services that ActivityManager reports as running.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) { ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cleared before the stored position is read below, so a start with no saved values leaves
        // 0,0.
        x = 0;
        y = 0;

        c = this;
        // A running FloatingTB is stopped first, so this icon replaces it rather than joining it.
        if (isMyServiceRunning(FloatingTB.class))
        {
            Intent closeIntent = new Intent(getApplicationContext(),
                    FloatingTB.class);
            stopService(closeIntent);
        }
        prefs = getApplicationContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        LayoutInflater inflater = LayoutInflater.from(this);
        iconView = (ImageView) inflater.inflate(
                R.layout.chathead, null, false);
        int newScreenWidth = displayMetrics.widthPixels;
        newScreenHeight = displayMetrics.heightPixels;
        iconView.setAlpha(0.5f);
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so further taps do nothing while this service stops.
                iconView.setEnabled(false);
                // 0 = left side of the screen, 1 = right side
                int ballPos;
                // x here is the static field, because the locals named x declared below are out of
                // scope in this listener. With width 1080, x 400 gives 400 <= 490, so left; x 500
                // gives 500 > 440 and 500 > 290, so right.
                if (x <= (newScreenWidth - x + 300) / 2){
                    ballPos = 0;
                } else if (x <= (newScreenWidth - x) / 2){
                    ballPos = 0;
                }
                else{
                    ballPos = 1;
                }
                // 0 = no saved position, 1 = near top, 2 = near bottom, 3 = in between
                int btPos;
                // With height 1920, y 200 is near the top (1), y 1500 exceeds 1370 so it is near
                // the bottom (2), and y 800 is in between (3).
                if (x == 0 && y == 0){
                    btPos = 0;
                }else if (y < 350){
                    btPos = 1;
                }
                else if (y > newScreenHeight - 550){
                    btPos = 2;
                }else{
                    btPos = 3;
                }
                // Both values are stored with apply, which writes in the background, before
                // stopSelf ends this service.
                SharedPreferences sharedPref
                        = PreferenceManager.getDefaultSharedPreferences(MagicButton.this);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("bt_pos", btPos);
                editor.putInt("ball_position", ballPos);
                editor.apply();
                stopSelf();

                // If either the recorder or the display object is null, the streaming variant
                // starts; MagicButtonPressed runs only when both are set.
                if (NewScreenVideoCapture.videoRecord == null || NewScreenVideoCapture.rtmpDisplay == null) {
                    Intent intent = new Intent(getApplicationContext(),
                            MagicButtonPressedStreaming.class);
                    startService(intent);
                } else {
                    Intent intent = new Intent(getApplicationContext(),
                            MagicButtonPressed.class);
                    startService(intent);
                }

            }
        });

        // A second start replaces the head that the first one showed.
        if (mFloatingViewManager != null) {
            mFloatingViewManager.removeAllViewToWindow();
        }
        // This service is passed as the listener, so drag ends and icon removal come back to
        // onTouchFinished and onFinishFloatingView.
        mFloatingViewManager = new FloatingViewManager(this, this);
        mFloatingViewManager.setFixedTrashIconImage(R.drawable.remove);
        mFloatingViewManager.setActionTrashIconImage(R.drawable.remove);
        final FloatingViewManager.Options options = new FloatingViewManager.Options();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The library's default coordinates serve as fallbacks when no position has been stored
        // yet.
        int x = options.floatingViewX;
        int y = options.floatingViewY;
        MagicButton.x = preferences.getInt(PREF_KEY_LAST_POSITION_X, x);
        MagicButton.y = preferences.getInt(PREF_KEY_LAST_POSITION_Y, y);
        // Negative values on both axes reset only the static copy used by the tap handler; options
        // below still receive the stored values.
        if (MagicButton.x < 0 && MagicButton.y < 0){
            MagicButton.x = 0;
            MagicButton.y = 0;
        }
        options.floatingViewX = preferences.getInt(PREF_KEY_LAST_POSITION_X, x);
        options.floatingViewY = preferences.getInt(PREF_KEY_LAST_POSITION_Y,  y);
        // 26 dp converted to pixels, e.g. 52 px at density 2.0.
        options.overMargin = (int) (26 * displayMetrics.density);

        mFloatingViewManager.addViewToWindow(iconView, options);
        helper = iconView.getHeight();

        mFloatingViewManager.setDisplayMode(FloatingViewManager.DISPLAY_MODE_SHOW_ALWAYS);
        SharedPreferences.Editor editorw = prefs.edit();
        // The widget flag is cleared in "MyPrefs", and an update broadcast carrying every WidgetS
        // id lets each placed widget redraw.
        editorw.putInt("widgetNot", 0);
        editorw.apply();
        int[] widgetIds = AppWidgetManager.getInstance(getApplicationContext())
                .getAppWidgetIds(new ComponentName(this, WidgetS.class));
        Intent updateIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null,
                getApplicationContext(), WidgetS.class);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        sendBroadcast(updateIntent);
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again with a null intent.
        return Service.START_STICKY;
    }

    private Notification createNotification() {
        RemoteViews remoteViews = new RemoteViews(this.getPackageName(),
                R.layout.notification_widget_pause);

        // Get instance of Notification Manager.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel mChannel;
        String CHANNEL_ID = "my_channel_01";// The id of the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Channel human readable title";// The user-visible name of the channel.

            int importance = NotificationManager.IMPORTANCE_LOW;
            mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setSound(null, null);
            mChannel.enableVibration(false);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);

            notificationManager.createNotificationChannel(mChannel);
        }

        // Create Notification.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                this).setSmallIcon(R.drawable.logo).setAutoCancel(false)
                .setOngoing(true).setCustomContentView(remoteViews).setChannelId(CHANNEL_ID);

        Intent intent1 = new Intent(getApplicationContext(), NAHandler.class);
        Intent intent2 = new Intent(getApplicationContext(), Gallery.class);
        Intent intent3 = new Intent(getApplicationContext(), DismissNotif.class);
        Intent intent4 = new Intent(getApplicationContext(), VideoGallery.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        // Adds the back stack for the Intent (but not the Intent itself).
        stackBuilder.addParentStack(NAHandler.class);
        // Adds the Intent to the top of the stack.
        stackBuilder.addNextIntent(intent1);

        PendingIntent pIntent1 = PendingIntent.getActivity(getApplicationContext(),
                0, intent1, 0);
        PendingIntent pIntent2 = PendingIntent.getActivity(getApplicationContext(), 0,
                intent2, 0);
        PendingIntent pIntent3 = PendingIntent.getActivity(getApplicationContext(), 0,
                intent3, 0);
        PendingIntent pIntent4 = PendingIntent.getActivity(getApplicationContext(), 0,
                intent4, 0);
        remoteViews.setOnClickPendingIntent(R.id.button8, pIntent1);
        remoteViews.setOnClickPendingIntent(R.id.stop, pIntent2);
        remoteViews.setOnClickPendingIntent(R.id.button10, pIntent3);
        remoteViews.setOnClickPendingIntent(R.id.button15, pIntent4);

        return notificationBuilder.build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the view here covers both ways the service stops itself: the tap handler and
        // removal of the icon.
        removeFloatingView();
    }

    @Override
    public void onFinishFloatingView() {
        // Called when the icon is removed from the screen. Stopping the service leads to
        // onDestroy, which detaches the view.
        stopSelf();
    }

    @Override
    public void onTouchFinished(boolean isFinishing, int x, int y) {
        // A position is saved only when isFinishing is false, so the next start places the icon
        // where the user left it.
        if (!isFinishing) {
            MagicButton.x = x;
            MagicButton.y = y;
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(PREF_KEY_LAST_POSITION_X, MagicButton.x);
            editor.putInt(PREF_KEY_LAST_POSITION_Y, MagicButton.y);
            editor.apply();
        }
    }
    private void removeFloatingView() {
        // Nulling the manager makes any later call do nothing.
        if (mFloatingViewManager != null) {
            mFloatingViewManager.removeAllViewToWindow();
            mFloatingViewManager = null;
        }
    }
}
