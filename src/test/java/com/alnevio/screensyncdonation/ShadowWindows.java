/*
 * Reads the views added through the window manager from Robolectric's shadow of it, so tests can
 * list, count or take the newest overlay.
 */
package com.alnevio.screensyncdonation;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** The views that the app put over other apps through the WindowManager. */
final class ShadowWindows {

    static List<View> all(Context context) {
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) Shadows.shadowOf(
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews();
    }

    static View last(Context context) {
        List<View> views = all(context);
        // Takes the most recently added view; with no views this throws IndexOutOfBoundsException.
        return views.get(views.size() - 1);
    }

    static int count(Context context) {
        return all(context).size();
    }
}
