// Stand-in for the image-cropper library (not served): shows the picture with a crop window of
// the chosen aspect ratio (the largest that fits, centred; a drag moves it), a rectangle or oval
// outline, rotation by 90° steps, and the cropped picture.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    public enum CropShape { RECTANGLE, OVAL }

    public enum ScaleType { FIT_CENTER, CENTER, CENTER_CROP, CENTER_INSIDE }

    private Bitmap bitmap;
    private CropShape cropShape = CropShape.RECTANGLE;
    private int aspectX = 1, aspectY = 1;
    private boolean fixedAspectRatio;
    /** The crop window in bitmap pixels. */
    private final Rect crop = new Rect();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
        invalidate();
    }

    public void setScaleType(ScaleType scaleType) {
        // The picture is always shown whole, centred (CENTER_INSIDE).
    }

    public void setAutoZoomEnabled(boolean autoZoomEnabled) {
        // No zoom in the stand-in: the picture is always shown whole.
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetCrop();
    }

    public void setAspectRatio(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        resetCrop();
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        resetCrop();
    }

    public void rotateImage(int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        resetCrop();
    }

    public Bitmap getCroppedImage() {
        return Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
    }

    private void resetCrop() {
        if (bitmap == null) {
            return;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (fixedAspectRatio) {
            if ((long) w * aspectY > (long) h * aspectX) {
                w = Math.max(1, h * aspectX / aspectY);
            } else {
                h = Math.max(1, w * aspectY / aspectX);
            }
        }
        int left = (bitmap.getWidth() - w) / 2, top = (bitmap.getHeight() - h) / 2;
        crop.set(left, top, left + w, top + h);
        invalidate();
    }

    private float scale() {
        return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        float s = scale();
        float dx = (getWidth() - bitmap.getWidth() * s) / 2, dy = (getHeight() - bitmap.getHeight() * s) / 2;
        canvas.save();
        canvas.translate(dx, dy);
        canvas.scale(s, s);
        canvas.drawBitmap(bitmap, 0, 0, null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 / s);
        paint.setColor(Color.WHITE);
        if (cropShape == CropShape.OVAL) {
            canvas.drawOval(new RectF(crop), paint);
        }
        canvas.drawRect(crop, paint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // Dragging only moves the window, clamped inside the picture; the library also resizes it
        // by its edges and corners.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float s = scale();
            int dx = (int) ((event.getX() - lastX) / s), dy = (int) ((event.getY() - lastY) / s);
            dx = Math.max(-crop.left, Math.min(bitmap.getWidth() - crop.right, dx));
            dy = Math.max(-crop.top, Math.min(bitmap.getHeight() - crop.bottom, dy));
            crop.offset(dx, dy);
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
