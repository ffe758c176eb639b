// Stand-in for the arc-layout library (not served): a ViewGroup that lays its children on a
// quarter arc around one of its corners (bottom-left, or bottom-right when the angle is
// reversed). In XML: arc_radius (dp, default 144).
package com.ogaclejapan.arclayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ArcLayout extends ViewGroup {
    private boolean reverseAngle;
    private final int radius;

    public ArcLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = (int) ((attrs == null ? 144 : attrs.getAttributeIntValue(null, "arc_radius", 144)) * density);
    }

    public boolean isReverseAngle() {
        return reverseAngle;
    }

    public void setReverseAngle(boolean reverseAngle) {
        this.reverseAngle = reverseAngle;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int largest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            largest = Math.max(largest, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
        }
        int size = radius + largest;
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int width = r - l, height = b - t;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            double angle = count == 1 ? Math.PI / 4 : Math.PI / 2 * i / (count - 1);
            int cx = (int) (radius * Math.cos(angle)), cy = (int) (radius * Math.sin(angle));
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            int left = reverseAngle ? width - cx - w : cx;
            int top = height - cy - h;
            child.layout(left, top, left + w, top + h);
        }
    }
}
