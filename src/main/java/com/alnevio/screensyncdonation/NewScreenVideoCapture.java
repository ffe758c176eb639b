/*
 * Records the device screen to an MP4 file through a shared RtmpDisplay, run as a foreground
 * service that shows a full-screen overlay before capture begins. onStartCommand reads the
 * settings from the MyPrefs preferences, creates the tmp, video and screenshot folders, and adds
 * the overlay; when videofirst is already 1 it starts at once, otherwise a click on the overlay
 * button, wired in setTch, runs the same steps and stores videofirst = 1 so later starts skip the
 * button. Each start path may run a short countdown, removes the overlay, calls startRecord (after
 * the black fill when it is enabled), then adds image or GIF and text filters in separate GL slots
 * and swaps the notification to the control layout. A timed recording opens NewStopVideo after the
 * chosen seconds through stopTimer, and onDestroy cancels that timer, stops any running recording
 * and clears the static references.
 */
package com.alnevio.screensyncdonation;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.alexjlockwood.floatingcamera.FloatingWindowService;
import com.pedro.encoder.input.gl.render.filters.ColorFilterRender;
import com.pedro.encoder.input.gl.render.filters.object.GifObjectFilterRender;
import com.pedro.encoder.input.gl.render.filters.object.ImageObjectFilterRender;
import com.pedro.encoder.input.gl.render.filters.object.TextObjectFilterRender;
import com.pedro.encoder.utils.gl.TranslateTo;
import com.pedro.rtplibrary.rtmp.RtmpDisplay;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.wasabeef.takt.Seat;
import jp.wasabeef.takt.Takt;

/**
 * A started service only, since onBind returns null. The static fields videoRecord, rtmpDisplay
 * and receiver are cleared in onDestroy; the other statics keep their values across starts.
 */
public class NewScreenVideoCapture extends Service{

    /**
     * Name of the preferences file that every setting here is read from and that the videofirst
     * flag is written to.
     */
    public static final String MyPREFERENCES = "MyPrefs" ;
    SharedPreferences prefs;
    /**
     * spath is the folder the video goes into and teliko the full path of the current file. Both
     * are static, and an empty spath is replaced with the default Videos folder the first time a
     * recording starts, then kept for later starts.
     */
    static String spath,teliko = "";
    ImageView image;
    static Application videoRecordApplication;
    static Context videoRecord;
    View mCustomView;
    WindowManager windowManager;
    Button img;

    TextView text;
    /**
     * Settings copied from preferences in onStartCommand. Each switch counts as on only when it
     * equals 1, and a missing key reads as 0, so off. duration is in seconds and is used only when
     * the duration setting is 1.
     */
    int flag=0,recamera=0,fps=0,magicbutton=0,countdowntimer=0,duration=1,fpsForce=0,recordFps = 30;
    /**
     * Set to true by setBlackImage when the black fill filter is applied.
     */
    static boolean blackImage;
    static int numOfVideos;
    /**
     * Taken from VideoRecordHelper at each start. This service calls startRecord and the filter
     * setters on it but does no setup of its own, and both references are nulled in onDestroy.
     */
    static RtmpDisplay rtmpDisplay;
    /** Holds the timed recording's stop, so that a recording stopped earlier cancels it. */
    private final Handler stopTimer = new Handler();

    /**
     * Overlay filters, null until setImageToStream, setGifToStream or setTextToStream run; each of
     * those makes a new filter on every call.
     */
    ImageObjectFilterRender imageObjectFilterRender = null;
    GifObjectFilterRender gifObjectFilterRender = null;
    TextObjectFilterRender textObjectFilterRender = null;

    /**
     * Screenshot folder, taken from the spath setting or the ScreenSync/Screenshots default, and
     * created in onStartCommand.
     */
    String STORE_DIRECTORY;

    /**
     * Static receiver that onDestroy unregisters; the field is set to null there whether
     * unregistering succeeds or throws.
     */
    static OnRecordingHeadsetPlugUn receiver;

    /**
     * Binding is not supported, so the service is driven only through start commands.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Goes foreground before anything else with id 100, the same id updateNotification later
        // posts under, so the control layout replaces this notification instead of adding a second
        // one.
        startForeground(100, createNotification());
        //Killing Mainactivity first
        if (MainActivity.mA != null ) {
            MainActivity.mA.finish();
        }

        // Static handles to this service and its Application; videoRecord is set back to null in
        // onDestroy.
        videoRecord = this;
        videoRecordApplication = this.getApplication();

        // Copies the display prepared in VideoRecordHelper. Writing it back leaves that field
        // unchanged, and both references are nulled together in onDestroy.
        rtmpDisplay = VideoRecordHelper.rtmpDisplay;
        VideoRecordHelper.rtmpDisplay = rtmpDisplay;

        // Every setting is read again on each start command, so a change in preferences takes
        // effect on the next start.
        prefs = getApplicationContext().getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        spath =  prefs.getString("vspath","");
        flag = prefs.getInt("videofirst",0);
        recamera = prefs.getInt("recamera",0);
        fps = prefs.getInt("fpsoverlay",0);
        magicbutton = prefs.getInt("magicbutton",0);
        countdowntimer = prefs.getInt("countdownrecord",0);
        fpsForce = prefs.getInt("fpsforce",0);
        recordFps = prefs.getInt("fpsvalue",0);

        // Timed recording: with instastory on, the length is fixed at 15 s, otherwise it is the
        // seconds setting. For example, seconds = 20 posts the stop after 20 * 1000 = 20000 ms.
        // With the duration setting off, no stop is posted and duration stays unused.
        if(prefs.getInt("duration",0) == 1){
            if(prefs.getInt("instastory",0)==1) {
                duration = 15;
            }else{
                duration = prefs.getInt("seconds",0);
            }
        }

        // Makes sure the ScreenSync/tmp folder exists; an existing one is passed to delete and
        // then to mkdirs again.
        File tmpDir = new File(Environment.getExternalStorageDirectory().toString()+"/ScreenSync/tmp/");
        if(!tmpDir.exists()){
            tmpDir.mkdirs();
        }else{
            tmpDir.delete();
            tmpDir.mkdirs();
        }

        // With no stored video folder, the default ScreenSync/Videos is created while spath stays
        // empty until a recording start fills it in; a stored folder is created exactly as given.
        if(spath.equals("") || spath == null){
            File VideosDirectory = new File(Environment.getExternalStorageDirectory().toString()+"/ScreenSync/Videos/");
            if (!VideosDirectory.exists()) {
                VideosDirectory.mkdirs();
            }
        }else{
            File VideosDirectory = new File(spath);
            if (!VideosDirectory.exists()) {
                VideosDirectory.mkdirs();
            }
        }

        // Screenshots use a different key, spath, than videos, which use vspath; an empty value
        // falls back to ScreenSync/Screenshots.
        if (prefs.getString("spath", "").equals("") | prefs.getString("spath", "") == null) {
            this.STORE_DIRECTORY = Environment.getExternalStorageDirectory().toString() + "/ScreenSync/Screenshots/";
        } else {
            this.STORE_DIRECTORY = prefs.getString("spath", "");
        }
        File ScrDirectory = new File(STORE_DIRECTORY);
        if (!ScrDirectory.exists()) {
            ScrDirectory.mkdirs();
        }


        // The overlay layout holds a hint text, the start button and an image that starts on the
        // three drawable, which the countdown then switches to two and one.
        mCustomView = LayoutInflater.from(getApplication()).inflate(R.layout.videohelper,null);
        text = (TextView) mCustomView.findViewById(R.id.textView54);
        img = (Button) mCustomView.findViewById(R.id.got);
        image = (ImageView) mCustomView.findViewById(R.id.imageView14);
        image.setImageResource(R.drawable.three);


        windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);

        WindowManager.LayoutParams params = null ;
        // Before Android O the overlay uses TYPE_SYSTEM_ALERT; from O on, apps must use
        // TYPE_APPLICATION_OVERLAY. Both windows fill the screen, take no key focus and let
        // touches outside the view reach the windows below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
        } else {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
        }
        // The overlay stays until a start path removes it just before startRecord, so it is
        // already off screen when capture begins.
        windowManager.addView(mCustomView, params);

        // Wires the start button. With videofirst 1 the button is hidden just below and recording
        // starts without waiting for it.
        setTch(img,params);
        //Video Service Starts Here
        if(flag == 1){


            // Starts FloatingWindowService when the recamera setting is 1.
            if(recamera == 1){
                Intent recameraIntent = new Intent(this, FloatingWindowService.class);
                startService(recameraIntent);
            }
            if(fps == 1){
                // Shows an FPS meter at the bottom left, refreshed every 500 ms at half opacity.
                Takt.stock(getApplication()).seat(Seat.BOTTOM_LEFT)
                        .interval(500)
                        .color(Color.rgb(213, 0, 80))
                        .size(14)
                        .alpha(0.5f)
                        .play();
            }

            // Hides the hint and the button so that only the countdown image shows while the start
            // is pending.
            text.setVisibility(View.INVISIBLE);
            img.setVisibility(View.INVISIBLE);
            image.setVisibility(View.VISIBLE);



            // With the countdown on, each step is posted from the one before it on the main
            // thread, so they run in order: three at 0 ms, two at 1000, one at 2000, hidden at
            // 3000, and the recording starts at 3500 ms.
            if(countdowntimer==1) {


            //Countdown
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    image.setImageResource(R.drawable.two);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            image.setImageResource(R.drawable.one);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Hidden at 3000 ms; the start steps follow 500 ms later.
                                    image.setVisibility(View.INVISIBLE);

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {


                                        // Removes the overlay window before the recording starts.
                                        WindowManager window = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
                                        window.removeView(mCustomView);

                                    // Starts MagicButton when the magicbutton setting is 1.
                                    if (magicbutton == 1) {
                                        Intent magic = new Intent(getApplicationContext(), MagicButton.class);
                                        startService(magic);
                                    }

                                        // Only the timestamp lines sit outside the inner catch;
                                        // anything that escapes it is dropped here, and
                                        // updateNotification still runs afterwards.
                                        try {
                                            // The file name is the current time in whole seconds,
                                            // so two starts within the same second get the same
                                            // name.
                                            Long tsLong = System.currentTimeMillis() / 1000;
                                            String ts = tsLong.toString();
                                     // Any exception from the filter or recording setup is printed;
                                     // one that leaves nothing recording is reported and ends the
                                     // service without the controls.
                                     try {//Catching any error
                                         // With videoEnabled 1, the black fill and the lower
                                         // bitrate are applied before startRecord is called.
                                         if(prefs.getInt("videoEnabled",0)==1){
                                                setBlackImage();
                                         }
                                            // An empty spath is set to the default folder, which
                                            // then stays in the static for later starts. A stored
                                            // folder is joined to the name with no separator
                                            // added, so it has to end with a slash for the file to
                                            // land inside it.
                                            if (spath.equals("")) {
                                                spath =  Environment.getExternalStorageDirectory().toString()+"/ScreenSync/Videos/";
                                                teliko =  Environment.getExternalStorageDirectory().toString() + "/ScreenSync/Videos/" + ts +".mp4";
                                            } else {

                                                teliko =  spath + ts + ".mp4";
                                            }

                                            // If this throws, the timer and the overlays are
                                            // skipped and control goes to the catch, where
                                            // nothingRecords decides whether the service ends.
                                            rtmpDisplay.startRecord(teliko);

                                            // When timed recording is on, opening NewStopVideo
                                            // after the delay is what ends the recording. A
                                            // recording stopped first cancels it in onDestroy.
                                            if (prefs.getInt("duration", 0) == 1) {


                                                stopTimer.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Intent notif = new Intent(getApplicationContext(), NewStopVideo.class);
                                                        // FLAG_ACTIVITY_NEW_TASK is needed to start an
                                                        // activity from a service context; CLEAR_TOP reuses
                                                        // an existing NewStopVideo in that task and drops
                                                        // the activities above it.
                                                        notif.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        startActivity(notif);
                                                    }
                                                },duration * 1000);

                                            }



                                            //Toggle overlays

                                                if(prefs.getInt("imgoverlayrecorderpathenabled",0) == 1){
                                                    // A path ending in .gif goes to the animated filter
                                                    // in slot 1; any other path, including the
                                                    // screensync value, goes to the still image filter
                                                    // in slot 0.
                                                    if(prefs.getString("imgoverlayrecorderpath","").endsWith(".gif")){
                                                        setGifToStream();
                                                    }else {
                                                        setImageToStream();
                                                    }
                                                }

                                                // The text overlay uses slot 2, so it stacks with
                                                // the image or GIF overlay instead of replacing it.
                                                if(prefs.getInt("txtoverlayrecorderpathenabled",0) == 1){
                                                    setTextToStream();
                                                }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // When the recording is running, execution falls
                                            // through to updateNotification even though a later
                                            // overlay step threw.
                                            if (nothingRecords()) {
                                                return;
                                            }
                                        }





                                        } catch (Exception ignored) {

                                        }
                                        // The notification is swapped to the control layout only
                                        // after the recording has started.
                                        updateNotification();


                                    }
                                    },500);


                                }
                            },1000);


                        }
                    },1000);


                }
            },1000);
            }else{


                // Without the countdown, the same start steps run at once inside onStartCommand.
                WindowManager window = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
                window.removeView(mCustomView);

                if (magicbutton == 1) {
                    Intent magic = new Intent(getApplicationContext(), MagicButton.class);
                    startService(magic);
                }

                try {
                    Long tsLong = System.currentTimeMillis() / 1000;
                    String ts = tsLong.toString();
                    try {//Catching any error
                        if(prefs.getInt("videoEnabled",0)==1){
                            setBlackImage();
                        }
                        if (spath.equals("")) {
                            spath =  Environment.getExternalStorageDirectory().toString()+"/ScreenSync/Videos/";
                            teliko =  Environment.getExternalStorageDirectory().toString() + "/ScreenSync/Videos/" + ts +".mp4";
                        } else {

                            teliko =  spath + ts + ".mp4";
                        }

                        rtmpDisplay.startRecord(teliko);

                        if (prefs.getInt("duration", 0) == 1) {


                            stopTimer.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent notif = new Intent(getApplicationContext(), NewStopVideo.class);
                                    notif.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(notif);
                                }
                            },duration * 1000);

                        }



                        //Toggle overlays

                        if(prefs.getInt("imgoverlayrecorderpathenabled",0) == 1){
                            if(prefs.getString("imgoverlayrecorderpath","").endsWith(".gif")){
                                setGifToStream();
                            }else {
                                setImageToStream();
                            }
                        }

                        if(prefs.getInt("txtoverlayrecorderpathenabled",0) == 1){
                            setTextToStream();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        if (nothingRecords()) {
                            // Here the return leaves onStartCommand with START_NOT_STICKY, so the
                            // system does not recreate the service after a failed start.
                            return START_NOT_STICKY;
                        }
                    }
                } catch (Exception ignored) {
                }

                // Reached after a successful start, or after an overlay failure while the
                // recording is running.
                updateNotification();

            }


        }

        // START_STICKY asks the system to recreate the service if its process is killed. With
        // videofirst 0 the method returns here while the overlay still waits for the button.
        return START_STICKY;
    }


    /**
     * A click runs the same steps as the videofirst branch of onStartCommand, timed from the
     * click, and also saves videofirst = 1 so later starts begin without the button.
     */
    public void setTch(final Button btn,WindowManager.LayoutParams wml){
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the button stored in img starts a recording, and setTch is called with that
                // button.
                if (btn.equals(img)) {

                    // apply writes to disk in the background; the value is read back at the next
                    // onStartCommand.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("videofirst",1);
                    editor.apply();//Save

                    // Same visibility swap as the videofirst path: only the countdown image stays
                    // on screen.
                    img.setVisibility(View.INVISIBLE);
                    text.setVisibility(View.INVISIBLE);
                    image.setVisibility(View.VISIBLE);



                    if(recamera == 1){
                        Intent recameraIntent = new Intent(NewScreenVideoCapture.this, FloatingWindowService.class);
                        startService(recameraIntent);
                    }
                    if(fps == 1){
                        Takt.stock(getApplication()).seat(Seat.BOTTOM_LEFT)
                                .interval(500)
                                .color(Color.rgb(213, 0, 80))
                                .size(14)
                                .alpha(0.5f)
                                .play();
                    }







                    // Same 1000 ms steps and final 500 ms delay as in onStartCommand, counted from
                    // the click.
                    if(countdowntimer==1) {


                        //Countdown
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                image.setImageResource(R.drawable.two);

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        image.setImageResource(R.drawable.one);

                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                image.setVisibility(View.INVISIBLE);

                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        //Removing button
                                                        WindowManager window = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
                                                        window.removeView(mCustomView);

                                                        if (magicbutton == 1) {
                                                            Intent magic = new Intent(getApplicationContext(), MagicButton.class);
                                                            startService(magic);
                                                        }

                                                        try {
                                                            Long tsLong = System.currentTimeMillis() / 1000;
                                                            String ts = tsLong.toString();
                                                            try {//Catching any error
                                                                if(prefs.getInt("videoEnabled",0)==1){
                                                                    setBlackImage();
                                                                }

                                                                if (spath.equals("")) {
                                                                    spath =  Environment.getExternalStorageDirectory().toString()+"/ScreenSync/Videos/";
                                                                    teliko =  Environment.getExternalStorageDirectory().toString() + "/ScreenSync/Videos/" + ts +".mp4";
                                                                } else {

                                                                    teliko =  spath + ts + ".mp4";
                                                                }


                                                                rtmpDisplay.startRecord(teliko);




                                                                if (prefs.getInt("duration", 0) == 1) {


                                                                    stopTimer.postDelayed(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            Intent notif = new Intent(getApplicationContext(), NewStopVideo.class);
                                                                            notif.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                            startActivity(notif);
                                                                        }
                                                                    },duration * 1000);

                                                                }


                                                                //Toggle overlays

                                                                if(prefs.getInt("imgoverlayrecorderpathenabled",0) == 1){
                                                                    if(prefs.getString("imgoverlayrecorderpath","").endsWith(".gif")){
                                                                        setGifToStream();
                                                                    }else {
                                                                        setImageToStream();
                                                                    }
                                                                }

                                                                if(prefs.getInt("txtoverlayrecorderpathenabled",0) == 1){
                                                                    setTextToStream();
                                                                }

                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                if (nothingRecords()) {
                                                                    // This return leaves the posted run(), skipping
                                                                    // updateNotification.
                                                                    return;
                                                                }
                                                            }
                                                        } catch (Exception ignored) {
                                                        }

                                                        updateNotification();

                                                    }
                                                },500);


                                            }
                                        },1000);


                                    }
                                },1000);


                            }
                        },1000);
                    }else{


                        //Removing button
                        WindowManager window = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
                        window.removeView(mCustomView);

                        if (magicbutton == 1) {
                            Intent magic = new Intent(getApplicationContext(), MagicButton.class);
                            startService(magic);
                        }

                        try {
                            Long tsLong = System.currentTimeMillis() / 1000;
                            String ts = tsLong.toString();
                            try {//Catching any error
                                if(prefs.getInt("videoEnabled",0)==1){
                                    setBlackImage();
                                }

                                if (spath.equals("")) {
                                    spath =  Environment.getExternalStorageDirectory().toString()+"/ScreenSync/Videos/";
                                    teliko =  Environment.getExternalStorageDirectory().toString() + "/ScreenSync/Videos/" + ts +".mp4";
                                } else {

                                    teliko =  spath + ts + ".mp4";
                                }


                                rtmpDisplay.startRecord(teliko);
                                if (prefs.getInt("duration", 0) == 1) {


                                    stopTimer.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent notif = new Intent(getApplicationContext(), NewStopVideo.class);
                                            notif.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(notif);
                                        }
                                    },duration * 1000);

                                }


                                //Toggle overlays

                                if(prefs.getInt("imgoverlayrecorderpathenabled",0) == 1){
                                    if(prefs.getString("imgoverlayrecorderpath","").endsWith(".gif")){
                                        setGifToStream();
                                    }else {
                                        setImageToStream();
                                    }
                                }

                                if(prefs.getInt("txtoverlayrecorderpathenabled",0) == 1){
                                    setTextToStream();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                if (nothingRecords()) {
                                    // This return leaves onClick, skipping updateNotification.
                                    return;
                                }
                            }
                        } catch (Exception ignored) {
                        }

                        updateNotification();

                    }


                }




            }
        });

    }


    /**
     * Static views of the first notification, replaced on every createNotification call;
     * updateNotification builds its own instead.
     */
    static RemoteViews remoteViews;
    /**
     * Builds the notification handed to startForeground. On O and later it first registers channel
     * my_channel_01 at low importance with no sound or vibration, and it uses the recordlogo icon
     * with the video widget layout.
     */
    public Notification createNotification(){
        NotificationCompat.Builder notificationCompat;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_widget_video);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "my_channel_01";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Channel human readable title", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setSound(null,null);
            notificationChannel.enableVibration(false);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationManager.createNotificationChannel(notificationChannel);

            notificationCompat = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.recordlogo)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setCustomContentView(remoteViews)
                    .setChannelId(NOTIFICATION_CHANNEL_ID);


        }else{
            // Below O channels do not exist, and NotificationCompat ignores the channel id there.
            notificationCompat = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.recordlogo)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setCustomContentView(remoteViews)
                    .setChannelId("my_channel_01");
        }

        Intent intent2click = new Intent(this, NewPauseVideo.class);
        Intent stopservice = new Intent(this, NewStopVideo.class);
        Intent screenshot = new Intent(this,ScreenshotWhileRecording.class);
        Intent settings = new Intent(this,WhileRecordingSettingsHelper.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(NewPauseVideo.class);
        stackBuilder.addNextIntent(intent2click);
        PendingIntent btnaction = PendingIntent.getActivity(this, 0, intent2click, 0);
        PendingIntent ssaction = PendingIntent.getActivity(this, 0, stopservice, 0);
        PendingIntent ssiaction = PendingIntent.getActivity(this, 0, screenshot, 0);
        PendingIntent setaction = PendingIntent.getActivity(this, 0, settings, 0);

        //START_OF_NOTIFICATION
        return notificationCompat.build();
    }
    /**
     * Posts the control notification under id 100, replacing the foreground one, with the
     * displaystream_helper icon and four click actions on the widget layout. Its remoteViews is a
     * local variable that hides the static field. The channel is registered again, this time at
     * default importance.
     */
    public void updateNotification() {

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_widget_video);
        NotificationCompat.Builder notificationCompat;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "my_channel_01";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setSound(null,null);
            notificationChannel.enableVibration(false);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationCompat = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.displaystream_helper)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setCustomContentView(remoteViews)
                    .setChannelId(NOTIFICATION_CHANNEL_ID);
        }else{
            notificationCompat = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.displaystream_helper)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setCustomContentView(remoteViews)
                    .setChannelId("my_channel_01");
        }


                Intent intent2click = new Intent(this, NewPauseVideo.class);
                Intent stopservice = new Intent(this, NewStopVideo.class);
                Intent screenshot = new Intent(this,ScreenshotWhileRecording.class);
                Intent settings = new Intent(this,WhileRecordingSettingsHelper.class);


                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                stackBuilder.addParentStack(NewPauseVideo.class);
                stackBuilder.addNextIntent(intent2click);
                // All four PendingIntents use request code 0, but their intents name different
                // activities, so the system keeps them separate instead of reusing one.
                PendingIntent btnaction = PendingIntent.getActivity(this, 0, intent2click, 0);
                PendingIntent ssaction = PendingIntent.getActivity(this, 0, stopservice, 0);
                PendingIntent ssiaction = PendingIntent.getActivity(this, 0, screenshot, 0);
                PendingIntent setaction = PendingIntent.getActivity(this, 0, settings, 0);


                remoteViews.setOnClickPendingIntent(R.id.button8, btnaction);//Pause
                remoteViews.setOnClickPendingIntent(R.id.stop,ssaction);//Stop
                remoteViews.setOnClickPendingIntent(R.id.button56,ssiaction);//Screenshot
                remoteViews.setOnClickPendingIntent(R.id.button57,setaction);//Settings

                //START_OF_NOTIFICATION
                notificationManager.notify(100, notificationCompat.build());

    }

    /**
     * Puts a still image in filter slot 0. It uses the bundled newvideowatermark drawable when the
     * path setting is the word screensync, and otherwise the file decoded from that path. Size,
     * alpha and position come from the same imgoverlayrecorder settings the GIF overlay uses.
     */
    private void setImageToStream(){
        WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = mWindowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int streamWidth = rtmpDisplay.getStreamWidth();
        int streamHeight = rtmpDisplay.getStreamHeight();


        imageObjectFilterRender = new ImageObjectFilterRender();
        rtmpDisplay.getGlInterface().setFilter(0, imageObjectFilterRender);
        if (prefs.getString("imgoverlayrecorderpath", "").equals("screensync")){
            imageObjectFilterRender.setImage(BitmapFactory.decodeResource(NewScreenVideoCapture.this.getResources(),
                    R.drawable.newvideowatermark));
        }else{
            imageObjectFilterRender.setImage(BitmapFactory.decodeFile(prefs.getString("imgoverlayrecorderpath", "")));
        }

        // Width and height become a share of the stream size times 100, worked out in integer
        // arithmetic, so fractions are dropped before the cast: 360 wide on a 1280 wide stream
        // gives 36000 / 1280 = 28, not 28.125.
        float imgw = (float)((prefs.getInt("imgoverlayrecorderwidth",0)*100)/streamWidth);

        float imgh = (float)((prefs.getInt("imgoverlayrecorderheight",0)*100)/streamHeight);
        // The alpha setting is divided by 100, so 75 gives 0.75; a missing setting gives 0.
        float alpha = prefs.getInt("imgoverlayrecorderalpha",0)/100.0f;

        imageObjectFilterRender.setAlpha(alpha);
        imageObjectFilterRender.setScale(imgw,imgh);


        // Position codes are two digits: first the row (0 bottom, 1 middle, 2 top), then the
        // column (0 right, 1 centre, 2 left), so 20 is TOP_RIGHT and 12 is LEFT. Any other value,
        // including the empty default, leaves setPosition uncalled.
        String pos = prefs.getString("imgoverlayrecorderpos","");

        if(pos.equals("00")){ imageObjectFilterRender.setPosition(TranslateTo.BOTTOM_RIGHT); } else
        if(pos.equals("01")){ imageObjectFilterRender.setPosition(TranslateTo.BOTTOM); } else
        if(pos.equals("02")){ imageObjectFilterRender.setPosition(TranslateTo.BOTTOM_LEFT); } else
        if(pos.equals("10")){ imageObjectFilterRender.setPosition(TranslateTo.RIGHT); } else
        if(pos.equals("11")){ imageObjectFilterRender.setPosition(TranslateTo.CENTER); } else
        if(pos.equals("12")){ imageObjectFilterRender.setPosition(TranslateTo.LEFT); } else
        if(pos.equals("20")){ imageObjectFilterRender.setPosition(TranslateTo.TOP_RIGHT); } else
        if(pos.equals("21")){ imageObjectFilterRender.setPosition(TranslateTo.TOP); } else
        if(pos.equals("22")){ imageObjectFilterRender.setPosition(TranslateTo.TOP_LEFT); }

    }
    /**
     * Same sizing and position rules as setImageToStream, but it reads the file as a stream into a
     * GIF filter in slot 1. Opening a missing file throws before the filter is created, so nothing
     * is installed, and that IOException is shown as a short toast instead of reaching the start
     * path.
     */
    private void setGifToStream(){
        WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = mWindowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int streamWidth = rtmpDisplay.getStreamWidth();
        int streamHeight = rtmpDisplay.getStreamHeight();

        try {

            File file = new File(prefs.getString("imgoverlayrecorderpath",""));
            InputStream inputStream = new FileInputStream(file);

            gifObjectFilterRender = new GifObjectFilterRender();
            // The filter goes into slot 1 before the GIF data is set on it.
            rtmpDisplay.getGlInterface().setFilter(1, gifObjectFilterRender);
            gifObjectFilterRender.setGif(inputStream);

            float imgw = (float)((prefs.getInt("imgoverlayrecorderwidth",0)*100)/streamWidth);
            float imgh = (float)((prefs.getInt("imgoverlayrecorderheight",0)*100)/streamHeight);
            float alpha = prefs.getInt("imgoverlayrecorderalpha",0)/100.0f;

            gifObjectFilterRender.setAlpha(alpha);
            gifObjectFilterRender.setScale(imgw,imgh);

            String pos = prefs.getString("imgoverlayrecorderpos","");

            if(pos.equals("00")){ gifObjectFilterRender.setPosition(TranslateTo.BOTTOM_RIGHT); } else
            if(pos.equals("01")){ gifObjectFilterRender.setPosition(TranslateTo.BOTTOM); } else
            if(pos.equals("02")){ gifObjectFilterRender.setPosition(TranslateTo.BOTTOM_LEFT); } else
            if(pos.equals("10")){ gifObjectFilterRender.setPosition(TranslateTo.RIGHT); } else
            if(pos.equals("11")){ gifObjectFilterRender.setPosition(TranslateTo.CENTER); } else
            if(pos.equals("12")){ gifObjectFilterRender.setPosition(TranslateTo.LEFT); } else
            if(pos.equals("20")){ gifObjectFilterRender.setPosition(TranslateTo.TOP_RIGHT); } else
            if(pos.equals("21")){ gifObjectFilterRender.setPosition(TranslateTo.TOP); } else
            if(pos.equals("22")){ gifObjectFilterRender.setPosition(TranslateTo.TOP_LEFT); }

        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Draws the txtoverlayrecorderpath setting as text in filter slot 2. The width and height
     * settings are passed to setText, and the same width setting, multiplied by the text length
     * and a density factor, sets the horizontal scale.
     */
    void setTextToStream(){
        WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = mWindowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Density picks the multiplier: 2 at xxhigh, 3 at xxxhigh, and 1 for every other density.
        int density = getResources().getDisplayMetrics().densityDpi;
        int textsize = 1;
        switch (density) {
            case DisplayMetrics.DENSITY_XXHIGH:
                textsize = 2;
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                textsize = 3;
                break;

        }

        int streamWidth = rtmpDisplay.getStreamWidth();
        int streamHeight = rtmpDisplay.getStreamHeight();


        textObjectFilterRender = new TextObjectFilterRender();
        rtmpDisplay.getGlInterface().setFilter(2, textObjectFilterRender);
        textObjectFilterRender.setText(prefs.getString("txtoverlayrecorderpath", ""),prefs.getInt("txtoverlayrecorderwidth",0) ,prefs.getInt("txtoverlayrecorderheight",0) );


        // The horizontal scale grows with text length: width 20, multiplier 2 and the five-letter
        // text Hello on a 720 wide stream give 20*2*5*100 = 20000, and 20000 / 720 = 27 after
        // integer division.
        float imgw = (float)((prefs.getInt("txtoverlayrecorderwidth",0)*textsize*prefs.getString("txtoverlayrecorderpath","").length()*100)/streamWidth);

        // The height share does not depend on the settings: on a 1280 high stream, 7500 / 1280 = 5
        // in integer division.
        float imgh = (float)((7500)/streamHeight);
        float alpha = prefs.getInt("txtoverlayrecorderalpha",0)/100.0f;

        textObjectFilterRender.setAlpha(alpha);
        textObjectFilterRender.setScale(imgw,imgh);

        String pos = prefs.getString("txtoverlayrecorderpos","");

        if(pos.equals("00")){ textObjectFilterRender.setPosition(TranslateTo.BOTTOM_RIGHT); } else
        if(pos.equals("01")){ textObjectFilterRender.setPosition(TranslateTo.BOTTOM); } else
        if(pos.equals("02")){ textObjectFilterRender.setPosition(TranslateTo.BOTTOM_LEFT); } else
        if(pos.equals("10")){ textObjectFilterRender.setPosition(TranslateTo.RIGHT); } else
        if(pos.equals("11")){ textObjectFilterRender.setPosition(TranslateTo.CENTER); } else
        if(pos.equals("12")){ textObjectFilterRender.setPosition(TranslateTo.LEFT); } else
        if(pos.equals("20")){ textObjectFilterRender.setPosition(TranslateTo.TOP_RIGHT); } else
        if(pos.equals("21")){ textObjectFilterRender.setPosition(TranslateTo.TOP); } else
        if(pos.equals("22")){ textObjectFilterRender.setPosition(TranslateTo.TOP_LEFT); }

    }

    /**
     * Sets blackImage, covers the frame with a black color filter in slot 3, then changes the
     * bitrate on the fly to 1024*1000 = 1,024,000. Every start path calls it before startRecord
     * when videoEnabled is 1.
     */
    public void setBlackImage(){
        blackImage = true;

        ColorFilterRender colorFilterRender3 = new ColorFilterRender();
        colorFilterRender3.setRGBColor(0,0,0);
        rtmpDisplay.getGlInterface().setFilter(3, colorFilterRender3);
        rtmpDisplay.setVideoBitrateOnFly(1024*1000);
    }


    /**
     * After a start that threw: when nothing records, says so and ends the service, so the
     * controls are not shown. A failed overlay leaves the recording running.
     */
    private boolean nothingRecords() {
        // A recording that started before an overlay threw counts as success, so the caller goes
        // on to show the controls.
        if (rtmpDisplay != null && rtmpDisplay.isRecording()) {
            return false;
        }
        Toast.makeText(getApplicationContext(), R.string.preparefailed, Toast.LENGTH_LONG).show();
        // stopSelf leads to onDestroy, which cancels any timed stop and clears the static
        // references.
        stopSelf();
        return true;
    }

    /**
     * Tears down in a fixed order: the timed stop is removed first so it cannot open NewStopVideo
     * afterwards, then a running recording is stopped, then the display references are dropped and
     * the receiver is unregistered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        videoRecord = null;
        stopTimer.removeCallbacksAndMessages(null);
        // Any recording still running when the service ends is stopped here, after the toast.
        if(rtmpDisplay != null && rtmpDisplay.isRecording()){
            Toast.makeText(getApplicationContext(),"Your phone stopped the recording due to low memory. Next update will have this fixed :)",Toast.LENGTH_LONG).show();
            rtmpDisplay.stopRecord();
        }
        // Both static references are nulled together, so neither keeps the ended display.
        rtmpDisplay = null;
        VideoRecordHelper.rtmpDisplay = null;

        try{
            // unregisterReceiver throws if the receiver was never registered; the catch clears the
            // field in that case too.
            unregisterReceiver(receiver);
            receiver = null;
        }catch(Exception e){
            receiver = null;
        }
    }
}
