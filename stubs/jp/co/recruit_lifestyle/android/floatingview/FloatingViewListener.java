// Stand-in for the floating-view library (not served): the callbacks of FloatingViewManager.
package jp.co.recruit_lifestyle.android.floatingview;

public interface FloatingViewListener {
    /** The view was dropped on the trash and removed. */
    void onFinishFloatingView();

    /** A drag ended at x, y (window coordinates); isFinishing when it ended on the trash. */
    void onTouchFinished(boolean isFinishing, int x, int y);
}
