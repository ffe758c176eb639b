/*
 * A foreground Service that shows an expanded floating menu in a system overlay window and
 * animates its buttons out from the saved ball position. onStartCommand reads the ball's side,
 * variant and coordinates from the default preferences, inflates one of six layouts and adds it to
 * the WindowManager. On the first measured pre-draw it re-adds the view at an adjusted height and
 * attaches click handlers through setTch. Each button either opens an activity and stops the
 * service, or calls hideMenu, which animates the items onto the close button, stops the service
 * and starts ChatHeadService. onDestroy removes the overlay and clears the static button
 * references.
 */
package com.alnevio.screensyncdonation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RemoteViews;

import com.ogaclejapan.arclayout.ArcLayout;

import java.util.ArrayList;
import java.util.List;

public class FloatingTB extends Service{


    /**
     * Its children are the menu items that showMenu and hideMenu animate.
     */
    ArcLayout arcLayout;
    WindowManager windowManager;

    View mCustomView;
    View menuLayout;
    FrameLayout frameLayout;

    /**
     * 0 selects the left-side layouts. Any other value selects the right-side layouts, reverses
     * the arc and changes the show offsets.
     */
    int position=0;
    /**
     * Picks the layout variant and the vertical offset: 0 top, 1 bottom, 2 the top layout shifted
     * up, and anything else the plain layout. Only values 0 to 3 set an offset in onPreDraw.
     */
    int bt=0;
    String pathToWatch = Environment.getExternalStorageDirectory().getAbsolutePath() +"/DCIM/Screenshots/";
    /**
     * The last saved ball position. Because the window's gravity is BOTTOM|START, x is measured
     * from the left edge and y from the bottom.
     */
    int x=0;
    int y=0;
    FileObserver observer;

    static boolean combo=false;
    static boolean onMotion=false;
    SharedPreferences prefs;
    public static final String MyPREFERENCES = "MyPrefs";
    static String screenshot;
    /**
     * When true, a screenshot tap sets ImagePreview.chatHS and clears this flag, so the flag is
     * used once.
     */
    static boolean chran=false;
    /**
     * These references are reassigned on each build. setTch compares against them to decide what a
     * click does.
     */
    static ImageButton screenshotButton;
    static ImageButton settingsButton;
    static ImageButton closeButton;
    static ImageButton recordButton;
    static ImageButton tipButton;
    static ImageButton liveButton;



    private static final String PREF_KEY_LAST_POSITION_X = "last_position_x";
    private static final String PREF_KEY_LAST_POSITION_Y = "last_position_y";

    /**
     * Builds one animator per item, from the last child to the first, and plays them all together
     * for 400 ms with an anticipate curve. The service is stopped only when the whole set ends,
     * which lets the animation finish on screen first.
     */
    private void hideMenu() {
        List<Animator> animList = new ArrayList<>();

        for (int i = arcLayout.getChildCount() - 1; i >= 0; i--) {
            animList.add(createHideItemAnimator(arcLayout.getChildAt(i)));
        }

        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(400);
        animSet.setInterpolator(new AnticipateInterpolator());
        animSet.playTogether(animList);
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                menuLayout.setVisibility(View.INVISIBLE);
                stopSelf();
                // Hands control back to the collapsed floating head. stopSelf leads to onDestroy,
                // which removes this overlay.
                startService(new Intent(getApplicationContext(), ChatHeadService.class));
            }
        });
        animSet.start();
    }

    /**
     * Moves each item onto closeButton while spinning it 720 degrees back to 0. The
     * translation is reset at the end so the item does not stay at the close button's spot when
     * shown again.
     */
    private Animator createHideItemAnimator(final View item) {
        float dx = closeButton.getX() - item.getX();
        float dy = closeButton.getY() - item.getY();

        Animator anim = ObjectAnimator.ofPropertyValuesHolder(
                item,
                AnimatorUtils.rotation(720f, 0f),
                AnimatorUtils.translationX(0f, dx),
                AnimatorUtils.translationY(0f, dy)
        );

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                item.setTranslationX(0f);
                item.setTranslationY(0f);
            }
        });

        return anim;
    }
    /**
     * The layout is made visible before the animators start so the items are seen as they fly out.
     * The overshoot curve briefly carries them past their final places.
     */
    private void showMenu() {
        menuLayout.setVisibility(View.VISIBLE);

        List<Animator> animList = new ArrayList<>();

        for (int i = 0, len = arcLayout.getChildCount(); i < len; i++) {
            animList.add(createShowItemAnimator(arcLayout.getChildAt(i)));
        }

        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(400);
        animSet.setInterpolator(new OvershootInterpolator());
        animSet.playTogether(animList);
        animSet.start();
    }

    /**
     * Each item starts at an offset and returns to its layout position while spinning 0 to 720
     * degrees. On the left side, x 100 and item x 300 give dx -200, so the item starts 200 px to
     * the left. On the right side dx is fixed at -42 and dy flips sign: item y 500 and y 200 give
     * dy 300.
     */
    private Animator createShowItemAnimator(View item) {
        float dx = x - item.getX();
        float dy = y - item.getY();

        if (position != 0){
             dx=-42;
             dy=item.getY()-y;
        }

        Log.d("animdx",String.valueOf(dx));
        Log.d("animdy",String.valueOf(dy));

       item.setRotation(0f);
       item.setTranslationX(dx);
       item.setTranslationY(dy);
       // The animation starts from the offset set just above.
       Animator anim = ObjectAnimator.ofPropertyValuesHolder(
                item,
                AnimatorUtils.rotation(0f,720f),
                AnimatorUtils.translationY(dy,0f),
                AnimatorUtils.translationX(dx, 0f)
        );

        return anim;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        x = settings.getInt(PREF_KEY_LAST_POSITION_X, 0);
        y = settings.getInt(PREF_KEY_LAST_POSITION_Y, 0);
        bt = settings.getInt("bt_pos",0);
        position = settings.getInt("ball_position",0);

        // A separate preferences file, MyPrefs, from the default one that holds the position keys.
        prefs = getApplicationContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        // The overlay is built only when fl is 0, which is also the value when the key is missing.
        // Otherwise only the foreground notification starts.
        int fl = prefs.getInt("fl",0);
        if (fl==0) {
            LayoutInflater inflater = LayoutInflater.from(this);
            // For example, position 1 with bt 1 inflates pressedchatheadrightbottom, and bt 2
            // reuses the top layout of its side.
            if (position == 0) {
                if (bt == 0) {
                    mCustomView = inflater.inflate(R.layout.pressedchatheadtop, null);
                } else if (bt == 1) {
                    mCustomView = inflater.inflate(R.layout.pressedchatheadbottom, null);
                } else if (bt == 2) {
                    mCustomView = inflater.inflate(R.layout.pressedchatheadtop, null);
                } else {
                    mCustomView = inflater.inflate(R.layout.pressedchathead, null);
                }

                screenshotButton = (ImageButton) mCustomView.findViewById(R.id.imageButton);
                settingsButton = (ImageButton) mCustomView.findViewById(R.id.imageButton3);
                closeButton = (ImageButton) mCustomView.findViewById(R.id.close);
                recordButton = (ImageButton) mCustomView.findViewById(R.id.imageButton4);
                tipButton = (ImageButton) mCustomView.findViewById(R.id.imageButton5);
                liveButton = (ImageButton) mCustomView.findViewById(R.id.liveb);

            } else {
                if (bt == 0) {
                    mCustomView = inflater.inflate(R.layout.pressedchatheadrighttop, null);
                } else if (bt == 1) {
                    mCustomView = inflater.inflate(R.layout.pressedchatheadrightbottom, null);
                } else if (bt == 2) {
                    mCustomView = inflater.inflate(R.layout.pressedchatheadrighttop, null);
                } else {
                    mCustomView = inflater.inflate(R.layout.pressedchatheadright, null);
                }

                screenshotButton = (ImageButton) mCustomView.findViewById(R.id.imageButton);
                settingsButton = (ImageButton) mCustomView.findViewById(R.id.imageButton3);
                closeButton = (ImageButton) mCustomView.findViewById(R.id.close);
                recordButton = (ImageButton) mCustomView.findViewById(R.id.imageButton4);
                tipButton = (ImageButton) mCustomView.findViewById(R.id.imageButton5);
                liveButton = (ImageButton) mCustomView.findViewById(R.id.liveb);
            }

            menuLayout = mCustomView.findViewById(R.id.menu_layout);
            arcLayout = (ArcLayout) mCustomView.findViewById(R.id.arc_layout);

            // Flipping the arc on the right side makes the items fan the other way.
            if (position != 0) {
                arcLayout.setReverseAngle(!arcLayout.isReverseAngle());
            }

            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

            final WindowManager.LayoutParams params;

            // Android O and later require TYPE_APPLICATION_OVERLAY for app overlay windows, so
            // older releases use TYPE_SYSTEM_ALERT. NOT_FOCUSABLE keeps key input with the app
            // behind. NOT_TOUCH_MODAL lets touches outside the window pass through.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
            } else {
                params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
            }

            params.gravity = Gravity.BOTTOM | Gravity.START;
            // Only x is set here. y stays at its default of 0 until the view has been measured.
            params.x = x;

            final WindowManager.LayoutParams myParams = params;

            // Once measured, re-add the view at its final vertical position and wire up the buttons
            mCustomView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The view's height is needed for the offsets, so this waits for a non-zero
                    // measurement. Returning false skips the current draw, and the listener is
                    // removed so the re-add below runs only once.
                    if (mCustomView.getMeasuredWidth() > 0 && mCustomView.getMeasuredHeight() > 0) {
                        mCustomView.getViewTreeObserver().removeOnPreDrawListener(this);
                        if (bt == 0 || bt == 1) {
                            myParams.y = y;
                        } else if (bt == 2) {
                            // For example, height 600 and y 900 give 900 - 300 - 122 = 478 for bt
                            // 2, and 900 - 300 + 72 = 672 for bt 3. Any other bt keeps y at 0.
                            myParams.y = y - mCustomView.getHeight() / 2 - 122;
                        } else if (bt == 3) {
                            myParams.y = y - mCustomView.getHeight() / 2 + 72;
                        }

                        WindowManager windowManager2 = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                        // Removing the view and adding it again applies the new y to the window.
                        windowManager2.removeView(mCustomView);
                        windowManager.addView(mCustomView, myParams);

                        // Handlers are attached only after the re-add, so taps before the first
                        // measured draw do nothing.
                        setTch(screenshotButton, myParams);
                        setTch(settingsButton, myParams);
                        setTch(closeButton, myParams);
                        setTch(recordButton, myParams);
                        setTch(tipButton, myParams);
                        setTch(liveButton, myParams);
                        return true;
                    }
                    return false;
                }
            });
            // The first add uses y 0 so the view gets laid out and measured. This triggers the
            // pre-draw listener above.
            windowManager.addView(mCustomView, params);

            // Runs right after the first add, before the pre-draw re-positioning.
            showMenu();
        }

        // Called on every start, including when fl is not 0, so the service always runs in the
        // foreground under id 100.
        startForeground(100, createNotification());
        return START_STICKY;
    }

    /**
     * Builds an ongoing notification with a custom view. On O and later it first registers a
     * low-importance channel with sound and vibration turned off. Registering the same channel id
     * again does not create a duplicate.
     */
    private Notification createNotification() {


            // init the layout for custom notification
            RemoteViews custom = new RemoteViews(getPackageName(), R.layout.notification_widget_pause);

             final String channelId = "my_channel_01";


        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Channel human readable title";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
            mChannel.setSound(null, null);

            mChannel.enableVibration(false);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);

            manager.createNotificationChannel(mChannel);
        }

            final NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.logo)
                    .setAutoCancel(false).setOngoing(true)
                    .setCustomContentView(custom).setChannelId(channelId);

        Intent handler = new Intent(getApplicationContext(), NAHandler.class);
        Intent gallery = new Intent(getApplicationContext(), Gallery.class);
        Intent dis = new Intent(getApplicationContext(), DismissNotif.class);
        Intent videoGallery = new Intent(getApplicationContext(), VideoGallery.class);


        TaskStackBuilder stackBuilderr = TaskStackBuilder.create(getApplicationContext());
        stackBuilderr.addParentStack(NAHandler.class);

        stackBuilderr.addNextIntent(handler);

        // All four PendingIntents use request code 0. They stay distinct because their intents
        // name different components.
        PendingIntent h= PendingIntent.getActivity(getApplicationContext(),0,handler,0);
            PendingIntent g= PendingIntent.getActivity(getApplicationContext(),0,gallery,0);
            PendingIntent d= PendingIntent.getActivity(getApplicationContext(),0,dis,0);
            PendingIntent vg= PendingIntent.getActivity(getApplicationContext(),0,videoGallery,0);

            // Each button of the custom view is wired to open NAHandler, Gallery, DismissNotif or
            // VideoGallery.
            custom.setOnClickPendingIntent(R.id.button8,h);
            custom.setOnClickPendingIntent(R.id.stop,g);
            custom.setOnClickPendingIntent(R.id.button10,d);
            custom.setOnClickPendingIntent(R.id.button15,vg);
        return builder.build();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Gives every menu button the same listener, which branches by comparing the clicked button
     * with the static fields. Screenshot, record, settings and live open their screen and stop the
     * service. Settings and live also set a static res flag on the opened screen. Close and tip
     * run hideMenu, and tip opens the tip activity first.
     */
    public void setTch(final ImageButton btn, final WindowManager.LayoutParams params){

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (btn.equals(screenshotButton)) {
                    stopSelf();
                    if(chran){
                        ImagePreview.chatHS=true;
                        chran=false;
                    }
                    Intent intent1 = new Intent(getApplicationContext(), ScreenShot.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent1);
                } else if (btn.equals(recordButton)) {
                    stopSelf();

                    Intent intent = new Intent(getApplicationContext(), VideoRecordHelper.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else if (btn.equals(settingsButton)) {

                    Intent intent = new Intent(FloatingTB.this, Tools.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    Tools.res = true;
                    stopSelf();
                } else if (btn.equals(closeButton)) {
                    // Disabling close stops a second tap from starting another hide animation
                    // while the first one runs.
                    closeButton.setEnabled(false);
                    hideMenu();
                } else if (btn.equals(liveButton)) {

                    Intent show = new Intent(getApplicationContext(), DisplayRtmpActivity.class);
                    show.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(show);

                    DisplayRtmpActivity.res = true;
                    stopSelf();
                } else if (btn.equals(tipButton)) {
                    Intent intent1 = new Intent(getApplicationContext(),DialogFloatingButtonsTipActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent1);
                    hideMenu();
                }
            }
        });
    }
    @Override
    public void onDestroy(){
        super.onDestroy();

        WindowManager windowManager2 = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // mCustomView is null when fl was not 0, since no overlay was added in that case.
        if (mCustomView != null) {
            windowManager2.removeView(mCustomView);
        }
        // The static buttons would keep the removed overlay and this service alive.
        screenshotButton = settingsButton = closeButton = recordButton = tipButton = liveButton = null;
    }
}
