// Stand-in for the range-bar library (not served): a bar of ticks from tickStart to tickEnd with
// two pins; a touch moves the nearer pin, and the line between the pins is drawn in the connecting
// line colour. In XML: tickStart, tickEnd (defaults 0 and 100; both pins start at the ends).
package com.appyvet.materialrangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }

    private int tickStart, tickEnd;
    private int leftIndex, rightIndex;
    private int connectingLineColor = Color.BLUE;
    private OnRangeBarChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        tickStart = attrs == null ? 0 : attrs.getAttributeIntValue(null, "tickStart", 0);
        tickEnd = attrs == null ? 100 : attrs.getAttributeIntValue(null, "tickEnd", 100);
        rightIndex = tickEnd - tickStart;
        setMinimumHeight((int) (48 * context.getResources().getDisplayMetrics().density));
    }

    public void setTickEnd(int tickEnd) {
        this.tickEnd = tickEnd;
        leftIndex = 0;
        rightIndex = tickEnd - tickStart;
        invalidate();
    }

    public void setRangePinsByIndices(int leftPinIndex, int rightPinIndex) {
        if (leftPinIndex < 0 || rightPinIndex > tickEnd - tickStart || leftPinIndex > rightPinIndex) {
            throw new IllegalArgumentException("Pin index left " + leftPinIndex + ", or right "
                    + rightPinIndex + " is out of bounds.");
        }
        leftIndex = leftPinIndex;
        rightIndex = rightPinIndex;
        invalidate();
        if (listener != null) {
            listener.onRangeChangeListener(this, leftIndex, rightIndex,
                    String.valueOf(tickStart + leftIndex), String.valueOf(tickStart + rightIndex));
        }
    }

    public int getLeftIndex() {
        return leftIndex;
    }

    public int getRightIndex() {
        return rightIndex;
    }

    public void setConnectingLineColor(int color) {
        connectingLineColor = color;
        invalidate();
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    private float xOf(int index) {
        float pad = getHeight() / 2f;
        int ticks = Math.max(1, tickEnd - tickStart);
        return pad + (getWidth() - 2 * pad) * index / ticks;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(4);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(xOf(0), y, xOf(tickEnd - tickStart), y, paint);
        paint.setColor(connectingLineColor);
        canvas.drawLine(xOf(leftIndex), y, xOf(rightIndex), y, paint);
        canvas.drawCircle(xOf(leftIndex), y, y / 2, paint);
        canvas.drawCircle(xOf(rightIndex), y, y / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int ticks = tickEnd - tickStart;
        float pad = getHeight() / 2f;
        int index = Math.round((event.getX() - pad) / Math.max(1f, getWidth() - 2 * pad) * ticks);
        index = Math.max(0, Math.min(ticks, index));
        if (Math.abs(index - leftIndex) < Math.abs(index - rightIndex) || index < leftIndex) {
            setRangePinsByIndices(index, rightIndex);
        } else {
            setRangePinsByIndices(leftIndex, index);
        }
        return true;
    }
}
