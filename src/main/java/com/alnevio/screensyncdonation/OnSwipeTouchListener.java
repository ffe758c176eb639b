package com.alnevio.screensyncdonation;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns flings on a view into swipes; a subclass overrides the directions it uses and returns
 * true when it handled the swipe.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    /**
     * Raw pixels and pixels per second: a fling must exceed 100 of both, in distance and in speed
     * along its main axis.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // onDown must return true, or the detector ignores the rest of the gesture and onFling
            // never comes.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            // The larger axis decides: a fling 150 right and 40 down is a right swipe; a tie
            // counts as vertical.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    return diffX > 0 ? onSwipeRight() : onSwipeLeft();
                }
            } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                return diffY > 0 ? onSwipeBottom() : onSwipeTop();
            }
            return false;
        }
    });

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The view still gets the touch (zoom and pan) after the swipe check.
        gestureDetector.onTouchEvent(event);
        // The view's own result is returned, so a handled swipe does not consume the event.
        return v.onTouchEvent(event);
    }

    public boolean onSwipeRight() {
        return false;
    }

    public boolean onSwipeLeft() {
        return false;
    }

    public boolean onSwipeTop() {
        return false;
    }

    public boolean onSwipeBottom() {
        return false;
    }
}
