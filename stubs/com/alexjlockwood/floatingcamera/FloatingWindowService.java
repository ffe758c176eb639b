// Stand-in for the floating camera (facecam) service: the camera is a device, so this plain
// stand-in shows the facecam window over other apps (a dark square saying "Camera") and removes
// it when stopped.
package com.alexjlockwood.floatingcamera;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

public class FloatingWindowService extends Service {
    private TextView window;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (window == null) {
            int size = (int) (120 * getResources().getDisplayMetrics().density);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.END;
            window = new TextView(this);
            window.setBackgroundColor(Color.DKGRAY);
            window.setTextColor(Color.WHITE);
            window.setGravity(Gravity.CENTER);
            window.setText("Camera");
            ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(window, params);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (window != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeViewImmediate(window);
            window = null;
        }
        super.onDestroy();
    }
}
