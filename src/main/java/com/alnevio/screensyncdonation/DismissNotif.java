package com.alnevio.screensyncdonation;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 *  Called when we want to close a service that doesn't have UI (e.g. Screen Floater)
 *  from a notification and not from ui action (e.g. floating button).
 *  It closes the services and then dismiss immediately.
 */

public class DismissNotif extends Activity {

    /**
     * This activity has no UI of its own: it stops the services, clears the notification and
     * finishes within onCreate.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If Floating Tools are running, close them
        if (isMyServiceRunning(FloatingTB.class)) {
            Intent toolbar = new Intent(this, FloatingTB.class);
            stopService(toolbar);
        }
        // If ChatHeadService is running, close it
        if (isMyServiceRunning(ChatHeadService.class)) {
            // The flag is set before stopService so the service can tell a full close apart from
            // other stops.
            ChatHeadService.fullClose = true;
            Intent toolbar = new Intent(this, ChatHeadService.class);
            stopService(toolbar);
        }
        clearNotification();
        finish();
    }
    // Clear notification(notify id 100 )
    public void clearNotification() {
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // Only id 100 is cancelled, so the services must post their notification with that id.
        notificationManager.cancel(100);
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // Services are matched by full class name across every running service the system reports.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
