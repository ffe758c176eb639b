/*
 * Runs as a service that shows a full-screen translucent countdown overlay and then starts the
 * screen recorder. onStartCommand reads four 0/1 settings from the MyPrefs preferences and adds
 * the overlay. If videofirst is already 1, the countdown starts at once; otherwise the overlay
 * shows an intro text and a button, and setTch starts the same countdown when the button is
 * tapped. When the countdown ends, the service stops itself, posts the recording notification,
 * optionally starts MagicButton and calls start on the recorder static for the API level.
 * onDestroy removes the overlay, stores widgetNot = 2 and asks WidgetS to refresh.
 */
package com.alnevio.screensyncdonation;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.alexjlockwood.floatingcamera.FloatingWindowService;

import jp.wasabeef.takt.Seat;
import jp.wasabeef.takt.Takt;

public class VideoHelper extends Service
{
    WindowManager windowManager;
    TextView text;
    Button img;
    ImageView image;
    /**
     * Copies of the MyPrefs settings, where 1 means on. They are read again on each
     * onStartCommand, so a change takes effect at the next start.
     */
    int flag=0,recamera=0,fps=0,magicbutton=0;
    /**
     * The overlay root. onStartCommand adds it to the window manager and onDestroy removes it.
     */
    View mCustomView;
    SharedPreferences prefs;
    /**
     * Name of the preferences file that holds the settings above and the widgetNot value.
     */
    public static final String MyPREFERENCES = "MyPrefs" ;

    public VideoHelper() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        prefs = getApplicationContext().getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        flag=prefs.getInt("videofirst",0);
        recamera=prefs.getInt("recamera",0);
        fps=prefs.getInt("fpsoverlay",0);
        magicbutton=prefs.getInt("magicbutton",0);
        // Inflated with no parent because it is attached to the window manager, not to a view
        // hierarchy.
        mCustomView = LayoutInflater.from(getApplication()).inflate(R.layout.videohelper, null);
        text=(TextView) mCustomView.findViewById(R.id.textView54);
        img=(Button) mCustomView.findViewById(R.id.got);
        image=(ImageView) mCustomView.findViewById(R.id.imageView14);
        image.setImageResource(R.drawable.three);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        final WindowManager.LayoutParams params;
        // Below API 26 the overlay uses TYPE_SYSTEM_ALERT; from API 26 apps must use
        // TYPE_APPLICATION_OVERLAY. FLAG_NOT_TOUCH_MODAL with FLAG_NOT_FOCUSABLE lets touches
        // outside the overlay's views reach the apps below and keeps key focus away from it.
        // TRANSLUCENT allows a see-through background.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        } else {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }
        windowManager.addView(mCustomView, params);
        // Only wires the click handler. The countdown on this path waits for the tap.
        setTch(img,params);
        // 1 means the intro was already accepted, so the intro text and button are hidden and the
        // countdown begins right away.
        if(flag==1)
        {
            if(recamera==1)
            {
                // Starts the floating camera window when the recamera setting is on.
                startService(new Intent(this,FloatingWindowService.class));
            }
            if(fps==1)
            {
                // Shows Takt's frame-rate counter when the fpsoverlay setting is on.
                Takt.stock(getApplication())
                        .seat(Seat.BOTTOM_LEFT) // Frame rate counter position
                        .interval(500)          // Frame rate refresh interval (Millisecond)
                        .color(Color.rgb(213,0,80))         // Text color setting (TextColor)
                        .size(14.0f)            // Text size setting (DP)
                        .alpha(0.5f)
                        .play();
            }
            // Starts the watermark service when the image overlay setting is on.
            if(prefs.getInt("imgoverlayrecorderpathenabled",0)==1)
            {
                startService(new Intent(this,StreamWaterMarkService.class));
            }
            text.setVisibility(View.INVISIBLE);
            img.setVisibility(View.INVISIBLE);
            image.setVisibility(View.VISIBLE);
            // Timeline from here: "three" at 0 s, "two" at 1 s, "one" at 2 s, hidden at 3 s, and
            // at 3.5 s the recorder starts. Each step posts the next from inside its own runnable,
            // so the delays add up.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    image.setImageResource(R.drawable.two);
                    final Handler handler2 = new Handler();
                    handler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            image.setImageResource(R.drawable.one);
                            final Handler handler3 = new Handler();
                            handler3.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    image.setVisibility(View.INVISIBLE);
                                    final Handler handler4 = new Handler();
                                    handler4.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Stopping itself leads to onDestroy, which removes
                                            // the overlay and updates the widgets. The
                                            // notification and recorder calls after it still run
                                            // in this runnable.
                                            stopService(new Intent(VideoHelper.this,VideoHelper.class));
                                            // Posts the notification with pause and stop buttons
                                            // once recording begins.
                                            createNotification();
                                            if(magicbutton==1)
                                            {
                                                startService(new Intent(getApplicationContext(),MagicButton.class));
                                            }
                                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
                                            {
                                                try
                                                {
                                                // On API 24 and up, any exception from start is
                                                // swallowed, so a failed start leaves no trace here.
                                                ScreenVideoCapture.mMediaRecorder.start();
                                                }
                                                catch(Exception e){}
                                            }
                                            else
                                            {
                                                // Below API 24 the recorder from
                                                // ScreenVideoCaptureUnderNougat is started with no
                                                // catch.
                                                ScreenVideoCaptureUnderNougat.mMediaRecorder.start();
                                            }
                                        }
                                    }, 500);
                                }
                            }, 1000);
                        }
                    }, 1000);
                }
            }, 1000);
        }
        // The countdown belongs to a recorder that a killed process no longer has, so the system
        // does not restart the service.
        return START_NOT_STICKY;
    }


    /**
     * Handles the intro button. The click acts only when the button is img, which is the only one
     * onStartCommand passes. It stores videofirst = 1, so later starts skip the intro, and then
     * runs the same optional services and 3.5 s countdown as onStartCommand. The params argument
     * is not read.
     */
    public void setTch(final Button btn, WindowManager.LayoutParams params)
    {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(btn.equals(img))
                {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("videofirst",1);
                    // apply writes the preference in the background. The countdown does not wait
                    // for the write to finish.
                    editor.apply();
                    img.setVisibility(View.INVISIBLE);
                    text.setVisibility(View.INVISIBLE);
                    image.setVisibility(View.VISIBLE);
                    if(recamera==1)
                    {
                        startService(new Intent(VideoHelper.this,FloatingWindowService.class));
                    }
                    if(fps==1)
                    {
                        Takt.stock(getApplication())
                                .seat(Seat.BOTTOM_LEFT) // Frame rate counter position
                                .interval(500)          // Frame rate refresh interval (Millisecond)
                                .color(Color.rgb(213,0,80))         // Text color setting (TextColor)
                                .size(14.0f)            // Text size setting (DP)
                                .alpha(0.5f)
                                .play();
                    }
                    if(prefs.getInt("imgoverlayrecorderpathenabled",0)==1)
                    {
                        startService(new Intent(VideoHelper.this,StreamWaterMarkService.class));
                    }
                    // Same timeline as in onStartCommand: "two" at 1 s, "one" at 2 s, hidden at 3
                    // s, recorder started at 3.5 s.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            image.setImageResource(R.drawable.two);
                            final Handler handler2 = new Handler();
                            handler2.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    image.setImageResource(R.drawable.one);
                                    final Handler handler3 = new Handler();
                                    handler3.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // As in onStartCommand, the "1" image is hidden before
                                            // the final 500 ms delay.
                                            image.setVisibility(View.INVISIBLE);
                                            final Handler handler4 = new Handler();
                                            handler4.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    stopService(new Intent(VideoHelper.this,VideoHelper.class));
                                                    createNotification();
                                                    if(magicbutton==1)
                                                    {
                                                        startService(new Intent(getApplicationContext(),MagicButton.class));
                                                    }
                                                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
                                                    {
                                                        // Unlike onStartCommand, this start on API 24 and up
                                                        // is not wrapped in a catch.
                                                        ScreenVideoCapture.mMediaRecorder.start();
                                                    }
                                                    else
                                                    {
                                                        ScreenVideoCaptureUnderNougat.mMediaRecorder.start();
                                                    }
                                                }
                                            }, 500);
                                        }
                                    }, 1000);
                                }
                            }, 1000);
                        }
                    }, 1000);
                }
            }
        });
    }
    /**
     * Builds the recording notification with id 100, the same id StopVideo.notification uses, so
     * each replaces the other. button8 opens PauseVideo and stop opens StopVideo, which ends the
     * recording. The two branches build the same notification, and the channel is created only on
     * API 26 and up.
     */
    public void createNotification()
    {
        String CHANNEL_ID = "my_channel_01";
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        RemoteViews remoteViews;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
        {
            remoteViews=new RemoteViews(getPackageName(), R.layout.notification_widget_video);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
            {
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
                mNotifyMgr.createNotificationChannel(mChannel);
            }
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.logo).setAutoCancel(false).setOngoing(true).setCustomContentView(remoteViews).setChannelId(CHANNEL_ID);
            Intent i = new Intent(this, PauseVideo.class);
            Intent j = new Intent(this, StopVideo.class);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(PauseVideo.class);
            stackBuilder.addNextIntent(i);
            // Both PendingIntents use request code 0 but target different activities, so they stay
            // separate.
            PendingIntent pnt=PendingIntent.getActivity(this, 0, i, 0);;
            PendingIntent pni=PendingIntent.getActivity(this, 0, j, 0);;
            remoteViews.setOnClickPendingIntent(R.id.button8, pnt);
            remoteViews.setOnClickPendingIntent(R.id.stop, pni);
            mNotifyMgr.notify(100, mBuilder.build());
        }
        else
        {
            remoteViews=new RemoteViews(getPackageName(), R.layout.notification_widget_video);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
            {
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
                mNotifyMgr.createNotificationChannel(mChannel);
            }
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.logo).setAutoCancel(false).setOngoing(true).setCustomContentView(remoteViews).setChannelId(CHANNEL_ID);
            Intent i = new Intent(this, PauseVideo.class);
            Intent j = new Intent(this, StopVideo.class);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(PauseVideo.class);
            stackBuilder.addNextIntent(i);
            PendingIntent pnt=PendingIntent.getActivity(this, 0, i, 0);;
            PendingIntent pni=PendingIntent.getActivity(this, 0, j, 0);;
            remoteViews.setOnClickPendingIntent(R.id.button8, pnt);
            remoteViews.setOnClickPendingIntent(R.id.stop, pni);
            mNotifyMgr.notify(100, mBuilder.build());
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the view added in onStartCommand.
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        windowManager.removeView(mCustomView);
        SharedPreferences.Editor edit;
        edit=prefs.edit();
        // Stores widgetNot = 2 before the broadcast, so the value is already written when the
        // widgets refresh.
        edit.putInt("widgetNot",2);
        edit.apply();
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(getApplicationContext());
        ComponentName widgetComponent = new ComponentName(this, WidgetS.class);
        // Collects the ids of every placed WidgetS instance and sends them with
        // ACTION_APPWIDGET_UPDATE, so each instance gets an update.
        int[] widgetIds = widgetManager.getAppWidgetIds(widgetComponent);
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, getApplicationContext(), WidgetS.class);
        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        sendBroadcast(update);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered. The service works only through startService and stopService.
        return null;
    }
}
