package com.alnevio.screensyncdonation;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

/**
 * The magic button's menu while recording, shown where the magic button was: pause or resume,
 * stop, screenshot, settings, and close back to the magic button. It stops itself after an action,
 * and every action but stop brings the magic button back.
 */
public class MagicButtonPressed extends Service {
    View menu;
    WindowManager windowManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** The activity each menu button opens; null hides the button. */
    Class<?> target(int button) {
        if (button == R.id.mbPause) {
            return NewPauseVideo.class;
        } else if (button == R.id.mbStop) {
            return NewStopVideo.class;
        } else if (button == R.id.mbSettings) {
            return WhileRecordingSettingsHelper.class;
        }
        // Any other id, which here means mbScreenshot, takes a screenshot.
        return ScreenshotWhileRecording.class;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start while the menu shows does nothing, so the overlay is never added twice.
        if (menu != null) {
            // Not sticky: if the system kills the service, the menu is not rebuilt.
            return START_NOT_STICKY;
        }
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        menu = LayoutInflater.from(this).inflate(R.layout.magicbutton_pressed, null);
        // Close is left out: it only restores the magic button.
        for (final int button : new int[]{R.id.mbPause, R.id.mbStop, R.id.mbScreenshot, R.id.mbSettings}) {
            final Class<?> target = target(button);
            menu.findViewById(button).setVisibility(target == null ? View.GONE : View.VISIBLE);
            menu.findViewById(button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A service has no task of its own, so NEW_TASK is needed to start an
                    // activity.
                    startActivity(new Intent(MagicButtonPressed.this, target).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    // Stop needs no magic button: NewStopVideo and DRTMPService stop it themselves.
                    if (button != R.id.mbStop) {
                        startService(new Intent(MagicButtonPressed.this, MagicButton.class));
                    }
                    // stopSelf leads to onDestroy, which removes the overlay.
                    stopSelf();
                }
            });
        }
        menu.findViewById(R.id.mbClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startService(new Intent(MagicButtonPressed.this, MagicButton.class));
                stopSelf();
            }
        });

        // The menu opens where the magic button was, at the position MagicButton saved.
        SharedPreferences position = PreferenceManager.getDefaultSharedPreferences(this);
        // Overlays need TYPE_APPLICATION_OVERLAY from Android 8.0 and TYPE_PHONE before; not
        // focusable, so key input still goes to the app beneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // ball_position 0 pins the menu to the start edge at the saved x; any other value pins it
        // to the end edge with x 0.
        params.gravity = Gravity.TOP | (position.getInt("ball_position", 0) == 0 ? Gravity.START : Gravity.END);
        // A negative saved x, such as -20, clamps to 0 so the menu stays on screen.
        params.x = position.getInt("ball_position", 0) == 0 ? Math.max(0, position.getInt("last_position_x", 0)) : 0;
        // A negative saved y clamps to 0, the top edge.
        params.y = Math.max(0, position.getInt("last_position_y", 0));
        windowManager.addView(menu, params);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // menu is null when no overlay was added; clearing it lets a later start build a fresh
        // one.
        if (menu != null) {
            windowManager.removeViewImmediate(menu);
            menu = null;
        }
    }
}
