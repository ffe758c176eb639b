// Stand-in for the floating-view library (not served): adds a view over other apps through the
// WindowManager, lets it be dragged, and shows a trash area at the bottom of the screen while it
// is dragged; a drop on the trash removes the view.
package jp.co.recruit_lifestyle.android.floatingview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class FloatingViewManager {
    public static final int DISPLAY_MODE_SHOW_ALWAYS = 1;
    public static final int DISPLAY_MODE_HIDE_ALWAYS = 2;
    public static final int MOVE_DIRECTION_DEFAULT = 0;
    public static final int MOVE_DIRECTION_NONE = 3;

    /**
     * Only floatingViewX and floatingViewY are read in this stub, as the starting position;
     * overMargin, animateInitialMove, moveDirection and usePhysics are ignored. The library uses
     * them to place the view and to move it after a drag, so here the view stays wherever it was
     * dropped.
     */
    public static class Options {
        public int floatingViewX = 0;
        public int floatingViewY = 0;
        public int overMargin = 0;
        public boolean animateInitialMove = true;
        public int moveDirection = MOVE_DIRECTION_DEFAULT;
        public boolean usePhysics = true;
    }

    private final Context context;
    private final FloatingViewListener listener;
    private final WindowManager windowManager;
    private final List<View> views = new ArrayList<>();
    private final ImageView trash;
    private int fixedTrashIcon, actionTrashIcon;

    public FloatingViewManager(Context context, FloatingViewListener listener) {
        this.context = context;
        this.listener = listener;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.trash = new ImageView(context);
    }

    public void setFixedTrashIconImage(int resId) {
        fixedTrashIcon = resId;
    }

    public void setActionTrashIconImage(int resId) {
        actionTrashIcon = resId;
    }

    public void setDisplayMode(int displayMode) {
        for (View view : views) {
            view.setVisibility(displayMode == DISPLAY_MODE_HIDE_ALWAYS ? View.GONE : View.VISIBLE);
        }
    }

    private static WindowManager.LayoutParams overlayParams(int x, int y, int gravity) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = gravity;
        params.x = x;
        params.y = y;
        return params;
    }

    public void addViewToWindow(final View view, Options options) {
        final WindowManager.LayoutParams params =
                overlayParams(options.floatingViewX, options.floatingViewY, Gravity.TOP | Gravity.START);
        final int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        view.setOnTouchListener(new View.OnTouchListener() {
            float downX, downY;
            int startX, startY;
            boolean dragging;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = params.x;
                        startY = params.y;
                        dragging = false;
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
                        if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                            dragging = true;
                            showTrash();
                        }
                        if (dragging) {
                            params.x = startX + (int) dx;
                            params.y = startY + (int) dy;
                            windowManager.updateViewLayout(view, params);
                            trash.setImageResource(overTrash(event) ? actionTrashIcon : fixedTrashIcon);
                        }
                        return dragging;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (!dragging) {
                            return false;
                        }
                        boolean finishing = overTrash(event);
                        hideTrash();
                        listener.onTouchFinished(finishing, params.x, params.y);
                        if (finishing) {
                            removeAllViewToWindow();
                            listener.onFinishFloatingView();
                        }
                        return true;
                }
                return false;
            }
        });
        windowManager.addView(view, params);
        views.add(view);
    }

    /** The trash area is the bottom fifth of the screen, around its middle. */
    private boolean overTrash(MotionEvent event) {
        // The hit test here uses a fixed part of the screen, whatever the trash icon's size or
        // position; the library tests against the bounds of the trash icon it shows.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return event.getRawY() > metrics.heightPixels * 4 / 5
                && Math.abs(event.getRawX() - metrics.widthPixels / 2f) < metrics.widthPixels / 4f;
    }

    private void showTrash() {
        if (trash.getParent() == null) {
            trash.setImageResource(fixedTrashIcon);
            windowManager.addView(trash, overlayParams(0, 0, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
    }

    private void hideTrash() {
        if (trash.getParent() != null) {
            windowManager.removeViewImmediate(trash);
        }
    }

    public void removeAllViewToWindow() {
        hideTrash();
        for (View view : views) {
            if (view.getParent() != null) {
                windowManager.removeViewImmediate(view);
            }
        }
        views.clear();
    }
}
