/*
 * Shows a draggable image overlay above other apps, with its image, size and transparency taken
 * from saved preferences. Each start reads one of two preference sets, chosen by the static
 * recorder flag. It loads a GIF directly or any other image through Picasso, then adds the view as
 * a floating window at the bottom-right of the display. Touch moves the window, and onDestroy
 * removes it. The flag is reset to 0 after every start, so a caller wanting the streaming set must
 * set it to 1 before each start.
 */
package com.alnevio.screensyncdonation;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public class StreamWaterMarkService extends Service {

    public WindowManager mWindowManager;
    public ImageView image;

    /**
     * 0 selects the recorder preference keys and 1 the streaming keys; any other value loads no
     * image.
     */
    static int recorder;


    int widthOver = 0;
    int heightOver = 0;
    /**
     * Read as a whole number from preferences, then rescaled in place to the 0 to 255 image alpha
     * range.
     */
    double alpha = 0;

    GifDrawable gifDrawable;
    SharedPreferences prefs;

    /**
     * Name of the SharedPreferences file that holds the overlay paths, sizes and alphas.
     */
    public static final String MyPREFERENCES = "MyPrefs";

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        prefs = getApplicationContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        //deal with saved settings


        if(!new File(prefs.getString("imgoverlayrecorderpath","")).exists() && !prefs.getString("imgoverlayrecorderpath","").equals("screensync")){
            // The value screensync selects the built-in watermark instead of a file, so only other
            // paths that no longer exist reach this. stopSelf only requests the stop, so the rest
            // of this call still runs.
            Toast.makeText(this, getResources().getString(R.string.overlayDeleted), Toast.LENGTH_SHORT).show();

            stopSelf();
        }

        if(recorder == 0){

            alpha = prefs.getInt("imgoverlayrecorderalpha", 0);
            widthOver = prefs.getInt("imgoverlayrecorderwidth", 0);
            heightOver = prefs.getInt("imgoverlayrecorderheight", 0);

        }else{
            alpha = prefs.getInt("imgoverlaystreamingalpha", 0);
            widthOver = prefs.getInt("imgoverlaystreamingwidth", 0);
            heightOver = prefs.getInt("imgoverlaystreamingheight", 0);
        }


        // A second start replaces the overlay that the first one showed.
        if (image != null) mWindowManager.removeView(image);
        // A fresh view is made on each start, after the earlier one has been removed using the
        // window manager kept from that start.
        image = new ImageView(getApplicationContext());

        if(recorder == 0){

            //recorder
            if(prefs.getString("imgoverlayrecorderpath","").endsWith("gif")){
                try{

                    // Paths ending in gif go to GifDrawable so they animate; if reading fails, the
                    // view is left with no image.
                    gifDrawable = new GifDrawable(prefs.getString("imgoverlayrecorderpath",""));
                    image.setImageDrawable(gifDrawable);

                }catch(IOException ex) {
                }

            }else{

                if(prefs.getString("imgoverlayrecorderpath","").equals("screensync")){
                    // Picasso scales the image to the saved width and height and shows the logo
                    // while loading and when loading fails.
                    Picasso.get().load(R.drawable.newvideowatermark).placeholder(R.drawable.logo).error(R.drawable.logo).resize(widthOver, heightOver).noFade().into(image);
                }else{
                    Picasso.get().load(new File(prefs.getString("imgoverlayrecorderpath",""))).placeholder(R.drawable.logo).error(R.drawable.logo).resize(widthOver, heightOver).noFade().into(image);
                }
            }

        }else if(recorder == 1){

            //streamer

            if(prefs.getString("imgoverlaystreamingpath","").endsWith("gif")){

                try{
                    gifDrawable = new GifDrawable(prefs.getString("imgoverlaystreamingpath",""));
                    image.setImageDrawable(gifDrawable);

                }catch(IOException ex) {
                }


            }else{

                if(prefs.getString("imgoverlaystreamingpath","").equals("screensync")){
                    Picasso.get().load(R.drawable.newvideowatermark).placeholder(R.drawable.logo).error(R.drawable.logo).resize(widthOver, heightOver).noFade().into(image);
                }else{
                    Picasso.get().load(new File(prefs.getString("imgoverlaystreamingpath",""))).placeholder(R.drawable.logo).error(R.drawable.logo).resize(widthOver, heightOver).noFade().into(image);
                }
            }
        }

        // Reset so the next start uses the recorder keys unless a caller sets the flag again.
        recorder = 0;



        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        int display_height = metrics.heightPixels;
        int display_width = metrics.widthPixels;

        final WindowManager.LayoutParams params;


        // Apps cannot use TYPE_SYSTEM_ALERT from Android O on, so newer releases get
        // TYPE_APPLICATION_OVERLAY. FLAG_NOT_FOCUSABLE lets key input pass to the apps underneath,
        // and TRANSLUCENT lets the alpha show.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(widthOver, heightOver,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        }else {
            params = new WindowManager.LayoutParams(widthOver, heightOver,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        }
        // The window starts in the screen's bottom-right corner, so drags move it from there.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // With top-left gravity these are offsets from the top-left corner: on a 1080 by 1920
        // display with a 200 by 100 overlay, x is 880 and y is 1820.
        params.x = display_width - widthOver;
        params.y = display_height - heightOver;

        // Treats the saved value as a percentage of 255; 50 becomes 127.5 and the cast below makes
        // it 127. Because alpha is a double, dividing by 100 does not truncate.
        alpha = (alpha / 100) * 255;

        image.setImageAlpha((int)alpha);

        mWindowManager.addView(image, params);

        try {
            image.setOnTouchListener(new View.OnTouchListener() {
                private int initialX;
                private int initialY;
                private float initialTouchX;
                private float initialTouchY;
                WindowManager.LayoutParams paramsT = params;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Records where the window and the finger were when the touch began,
                            // since each move is measured from these.
                            initialX = params.x;
                            initialY = params.y;
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            break;
                        case MotionEvent.ACTION_UP:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Shifts the window by how far the finger has moved since the press: a
                            // window at x 880 touched at 900 and dragged to 850 goes to 830.
                            params.x = initialX + (int) (event.getRawX() - initialTouchX);
                            params.y = initialY + (int) (event.getRawY() - initialTouchY);
                            mWindowManager.updateViewLayout(v, params);
                            break;
                    }

                    return false;
                }
            });

        } catch (Exception e) {

            e.printStackTrace();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is only removed if a start has shown one.
        if (image != null) mWindowManager.removeView(image);
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service runs only through start calls.
        return null;
    }
}
