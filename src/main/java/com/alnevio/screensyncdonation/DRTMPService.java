package com.alnevio.screensyncdonation;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.alexjlockwood.floatingcamera.FloatingWindowService;
import com.facebook.login.LoginManager;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.youtube.YouTube;
import com.alnevio.screensyncdonation.util.YouTubeApi;
import com.pedro.encoder.input.gl.render.ManagerRender;
import com.pedro.rtplibrary.network.AdapterBitrateParser;
import com.pedro.rtplibrary.network.ConnectionClassManager;
import com.pedro.rtplibrary.network.UploadBandwidthSampler;
import com.pedro.rtplibrary.rtmp.RtmpDisplay;

import java.io.IOException;

import jp.wasabeef.takt.Seat;
import jp.wasabeef.takt.Takt;

import net.ossrs.rtmp.ConnectCheckerRtmp;

//Our RTMP service for encoding and sending to server the encoded frames
public class DRTMPService extends Service implements ConnectCheckerRtmp{
    //Creating some objects needed later
    static RtmpDisplay rtmpDisplay;
    static Context streamContext;
    static ConnectionClassManager connectionClassManager;
    static UploadBandwidthSampler uploadBandwidthSampler;
    static RemoteViews remoteViews;
    static boolean blackImage;
    static Application videoStreamApplication;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //Create the notification
        startForeground(100,createNotification());
        DisplayRtmpActivity.res = false;
        streamContext = this;
        videoStreamApplication=getApplication();
        //Cancel all notifications
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification of this app, then the foreground one is set again by
        // startForeground above.
        notificationManager.cancelAll();
        //Create the adapters for encoding
        ManagerRender.numFilters = 4;
        rtmpDisplay= new RtmpDisplay(this,true,this);
        //Parameters of the bitrate adapter
        AdapterBitrateParser.DELAY = 1000;
        AdapterBitrateParser.DIFFERENCE = 500;

        //In case the user did not selected bitrate manually, manually select 4000kb then
        //We are taking kilobits here so do not forget that
        if (DisplayRtmpActivity.prefs.getInt("streambitvalue", 0) == 0) {
            AdapterBitrateParser.maxVideoBitrate = 4000;
        }
        else {
            // The stored value is divided by 1024 to get kilobits. Example: 4096000 gives 4000. A
            // stored 0 means "not set", so 4000 is used instead.
            AdapterBitrateParser.maxVideoBitrate = DisplayRtmpActivity.prefs.getInt("streambitvalue", 0) / 1024;
        }
        //This is our quality adapter
        connectionClassManager = ConnectionClassManager.getInstance();
        uploadBandwidthSampler = UploadBandwidthSampler.getInstance();
        // We are listening constantly the bandwidth
        connectionClassManager.register(new ConnectionClassManager.ConnectionClassStateChangeListener() {
            @Override
            // We are going now get the bandwidth and then adapt it automatically by the RTMP adapter
            public void onBandwidthStateChange(double bandwidth) {
                AdapterBitrateParser.parseBitrate(rtmpDisplay.getBitrate(), (int) bandwidth, new AdapterBitrateParser.Callback() {
                    @Override
                    //This callback will return the bitrate after adapting it
                    public void onNewBitrate(int bitrate) {
                        //Debug log
                        String k=String.valueOf(rtmpDisplay.getBitrate()/1024);
                        Log.d("realfpsbitratevirtuala", k);
                        //Apply the new bitrate
                        rtmpDisplay.setAdaptive(bitrate);
                    }
                });
            }

        });
        //Start sampling
        uploadBandwidthSampler.startSampling();
        //Automatically press the button connect
        DisplayRtmpActivity.button.performClick();
        // The stream needs the live screen and its capture consent, so the system does not
        // restart the service after killing it.
        return START_NOT_STICKY;
    }
    //This is the notification that appears
    public Notification createNotification(){
        //Notification manager
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        //Custom remote views of the notification
        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_widget_stream);
        //Android 8 and later need a notification channel
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            //Creating the channel
            NotificationChannel notificationChannel=new NotificationChannel("my_channel_01","Channel human readable title", NotificationManager.IMPORTANCE_LOW);
            //No sound
            notificationChannel.setSound(null,null);
            //No vibration
            notificationChannel.enableVibration(false);
            //Enable the light
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            //Save the channel
            notificationManager.createNotificationChannel(notificationChannel);
        }
        //Here we create how the notification will look like
        NotificationCompat.Builder notification=new NotificationCompat.Builder(this)
                .setTicker("Stream started")
                .setSmallIcon(R.drawable.displaystream_helper)
                .setAutoCancel(false)
                .setOngoing(true)
                .setCustomContentView(remoteViews)
                .setChannelId("my_channel_01");
        //Create intents in case clicked
        Intent resultIntent=new Intent(this,StopStream.class);
        Intent resultIntent2=new Intent(this,ScreenshotWhileRecording.class);
        Intent resultIntent3=new Intent(this,WhileStreamingSettingsHelper.class);
        TaskStackBuilder stackBuilder=TaskStackBuilder.create(this);
        stackBuilder.addParentStack(StopStream.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 and flags 0 are shared by all three intents. They stay separate
        // PendingIntents only because each targets a different activity.
        PendingIntent result=PendingIntent.getActivity(this,0,resultIntent,0);
        PendingIntent result2=PendingIntent.getActivity(this,0,resultIntent2,0);
        PendingIntent result3=PendingIntent.getActivity(this,0,resultIntent3,0);
        //Set the action we will make when the user clicks on them
        remoteViews.setOnClickPendingIntent(R.id.button8,result);
        remoteViews.setOnClickPendingIntent(R.id.button56,result2);
        remoteViews.setOnClickPendingIntent(R.id.button57,result3);
        //Return the notification
        return notification.build();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the bandwidth listener and clears the static handles, so no later callback uses an
        // encoder from a finished service.
        if (uploadBandwidthSampler != null) {
            uploadBandwidthSampler.stopSampling();
            connectionClassManager.remove();
        }
        uploadBandwidthSampler = null;
        connectionClassManager = null;
        rtmpDisplay = null;
    }

    /**
     * RTMP callbacks are posted to the main looper because the toast, widget broadcast and view
     * changes below must run on the UI thread.
     */
    @Override
    public void onConnectionSuccessRtmp() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                //Show a toast that connection success
                Toast.makeText(DRTMPService.this, "Connection success", Toast.LENGTH_SHORT).show();
                //Create the button of the widget
                SharedPreferences.Editor editor = DisplayRtmpActivity.prefs.edit();
                // "widgetNot" 4 marks the stream as live for WidgetS. The broadcast below makes
                // every placed widget redraw from it.
                editor.putInt("widgetNot",4);
                editor.apply();
                //Update the widget
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(DRTMPService.this.getApplicationContext());
                ComponentName thisWidget=new ComponentName(DRTMPService.this.getApplication(),WidgetS.class);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

                Intent intent=new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE,null, DRTMPService.this.getApplicationContext(),WidgetS.class);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                DRTMPService.this.sendBroadcast(intent);
                //Starting the recamera in case that is selected
                if(DisplayRtmpActivity.prefs.getInt("streamrecamera",0)==1){
                    Intent intent1=new Intent(DRTMPService.this, FloatingWindowService.class);
                    startService(intent1);
                }
                //Starting the FPS meter
                if(DisplayRtmpActivity.prefs.getInt("fpsoverlaystream",0) == 1) {
                    //Start the fps library
                    Takt.stock(getApplication())
                            .seat(Seat.BOTTOM_LEFT)
                            .interval(500)
                            .color(Color.rgb(213, 0, 80))
                            .size(14)
                            .alpha(0.5f)
                            .play();
                    DisplayRtmpActivity.taktRan = true;
                }
                //Magic button starts
                if(DisplayRtmpActivity.prefs.getInt("magicbuttonstream",0)==1){
                    Intent magicButton=new Intent(DRTMPService.this,MagicButton.class);
                    startService(magicButton);
                }
                //Disabling the settings while streaming
                DisplayRtmpActivity.loginButton.setEnabled(false);
                DisplayRtmpActivity.btn.setEnabled(false);
                DisplayRtmpActivity.vr.setEnabled(false);
                DisplayRtmpActivity.fps.setEnabled(false);
                DisplayRtmpActivity.br.setEnabled(false);
                DisplayRtmpActivity.recchangeb.setEnabled(false);
                DisplayRtmpActivity.abit.setEnabled(false);
                DisplayRtmpActivity.sr.setEnabled(false);
                DisplayRtmpActivity.recamerachk.setEnabled(false);
                DisplayRtmpActivity.micchk.setEnabled(false);
            }
        });
    }

    @Override
    public void onAuthErrorRtmp() {
    }

    @Override
    public void onAuthSuccessRtmp() {
    }

    @Override
    public void onConnectionFailedRtmp(final String reason) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                //Show bottom toast that connection failed
                Toast.makeText(DRTMPService.this, "Connection failed", Toast.LENGTH_SHORT).show();
                //Stop the bandwidth listener
                uploadBandwidthSampler.stopSampling();
                connectionClassManager.remove();
                //Stop the first RTMP part
                rtmpDisplay.stopStream();
                //Stop the recamera, the magic button and the FPS if running
                DRTMPService.this.stopService(new Intent(DRTMPService.this.getApplicationContext(), FloatingWindowService.class));
                stopService(new Intent(getApplication(), MagicButton.class));
                try{
                    Takt.finish();
                }catch(Exception e){}
                //Set them as null
                rtmpDisplay = null;
                //Enable the edittext
                DisplayRtmpActivity.etUrl.setEnabled(true);
                //If facebook logout, if youtube end the broadcast
                if(DisplayRtmpActivity.conn==1){
                    LoginManager.getInstance().logOut();
                }else if(DisplayRtmpActivity.conn==2){
                    new EndEventTask().execute(DisplayRtmpActivity.broadcastId);
                }
                //Say that we can rerun the app again; for YouTube once the end-event task returns
                if(DisplayRtmpActivity.conn!=2) {
                    DisplayRtmpActivity.res=true;
                }
                //Everything is disconnected
                DisplayRtmpActivity.button.setText(getResources().getString(R.string.start_button));
                //Return to the app
                Intent intent=new Intent(DRTMPService.this,DisplayRtmpActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Uses the stored activity instance to bring the existing activity back to the
                // front.
                DisplayRtmpActivity.rtmpActivity.startActivity(intent);
                //Finish this one
                DRTMPService.this.stopSelf();

            }
        });

    }

    @Override
    public void onDisconnectRtmp() {
        //Almost the same as earlier but now it has been disconnected and not failed
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                //Stop the recamera
                stopService(new Intent(getApplication(), FloatingWindowService.class));
                //Stop the magic button
                stopService(new Intent(getApplication(), MagicButton.class));
                //Stop the FPS if running
                try{
                    Takt.finish();
                }catch(Exception e){}
                //Done
                Toast.makeText(DRTMPService.this, "Disconnected", Toast.LENGTH_SHORT).show();
                //Widget update
                SharedPreferences.Editor editor=DisplayRtmpActivity.prefs.edit();
                // "widgetNot" 0 puts the widget back into its idle state.
                editor.putInt("widgetNot",0);
                editor.apply();
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(DRTMPService.this.getApplicationContext());
                ComponentName thisWidget=new ComponentName(DRTMPService.this.getApplication(),WidgetS.class);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

                Intent intent=new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE,null, DRTMPService.this.getApplicationContext(),WidgetS.class);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                DRTMPService.this.sendBroadcast(intent);
                //Allow restart at the intent again
                DisplayRtmpActivity.res=true;
                //Stop this service
                DRTMPService.this.stopSelf();
            }
        });
    }
    //This is for youtube
    private class EndEventTask extends AsyncTask<String, Void, Void> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(DisplayRtmpActivity.rtmp, null, "end event", true);
        }

        @Override
        protected Void doInBackground(String... strings) {
            YouTube youtube = new YouTube.Builder(DisplayRtmpActivity.transport, DisplayRtmpActivity.jsonFactory, DisplayRtmpActivity.credential)
                    .setApplicationName(DisplayRtmpActivity.APP_NAME)
                    .build();

            try {
                // Nothing is sent when no broadcast id is passed.
                if (strings.length >= 1) {
                    YouTubeApi.endEvent(youtube, strings[0]);
                }
            } catch (UserRecoverableAuthIOException e) {
                DisplayRtmpActivity.rtmpActivity.startActivity(e.getIntent());
            } catch (IOException e) {
                Log.e(DisplayRtmpActivity.APP_NAME, "", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.dismiss();
            // The app may only be restarted once the end-event call has returned, whether it
            // succeeded or failed.
            DisplayRtmpActivity.res=true;
        }
    }
}
