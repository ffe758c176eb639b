// Stand-in for the photo-editor library (not served): brush, eraser, texts and emoji on a
// PhotoEditorView, with undo/redo over everything added, clear, and the edited picture as a bitmap.
package ja.burhanrashid52.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PhotoEditor implements BrushDrawingView.StrokeListener {

    public static class Builder {
        private final Context context;
        private final PhotoEditorView view;

        public Builder(Context context, PhotoEditorView view) {
            this.context = context;
            this.view = view;
        }

        /**
         * Ignored here; in the library it lets text be resized with a pinch.
         */
        public Builder setPinchTextScalable(boolean scalable) {
            return this;
        }

        public PhotoEditor build() {
            return new PhotoEditor(context, view);
        }
    }

    private final Context context;
    private final PhotoEditorView parent;
    private final BrushDrawingView brush;
    /** What was added, in order: strokes (BrushDrawingView.Stroke) and text or emoji views. */
    private final List<Object> added = new ArrayList<>();
    private final List<Object> redo = new ArrayList<>();
    private OnPhotoEditorListener listener;
    private int opacity = 100;

    private PhotoEditor(Context context, PhotoEditorView parent) {
        this.context = context;
        this.parent = parent;
        this.brush = parent.brush;
        brush.listener = this;
    }

    public void setOnPhotoEditorListener(OnPhotoEditorListener listener) {
        this.listener = listener;
    }

    public void setBrushDrawingMode(boolean brushDrawingMode) {
        brush.setBrushMode(brushDrawingMode, false);
    }

    public void brushEraser() {
        brush.setBrushMode(true, true);
    }

    public void setBrushColor(int color) {
        brush.getPaint().setColor(color);
        brush.getPaint().setAlpha(opacity * 255 / 100);
    }

    /** Opacity in percent, 0 to 100. */
    public void setOpacity(int opacity) {
        this.opacity = opacity;
        brush.getPaint().setAlpha(opacity * 255 / 100);
    }

    public void setBrushSize(float size) {
        brush.getPaint().setStrokeWidth(size);
    }

    @Override
    public void onStrokeFinished(BrushDrawingView.Stroke stroke) {
        added(stroke, ViewType.BRUSH_DRAWING);
    }

    public void addText(String text, int colorCode) {
        TextView view = addTextView(text, colorCode, 30, ViewType.TEXT);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    TextView textView = (TextView) v;
                    listener.onEditTextChangeListener(v, textView.getText().toString(), textView.getCurrentTextColor());
                }
            }
        });
    }

    public void editText(View view, String text, int colorCode) {
        TextView textView = (TextView) view;
        textView.setText(text);
        textView.setTextColor(colorCode);
    }

    public void addEmoji(String emojiName) {
        addTextView(emojiName, Color.BLACK, 56, ViewType.EMOJI);
    }

    private TextView addTextView(String text, int color, float size, ViewType type) {
        brush.setBrushMode(false, false);
        final TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(size);
        // Texts and emoji can only be dragged here; the library's views can also be pinch-scaled
        // and rotated.
        view.setOnTouchListener(new View.OnTouchListener() {
            float lastX, lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    v.setTranslationX(v.getTranslationX() + event.getRawX() - lastX);
                    v.setTranslationY(v.getTranslationY() + event.getRawY() - lastY);
                }
                lastX = event.getRawX();
                lastY = event.getRawY();
                return false;
            }
        });
        parent.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        added(view, type);
        return view;
    }

    private void added(Object item, ViewType type) {
        added.add(item);
        redo.clear();
        if (listener != null) {
            listener.onAddViewListener(type, added.size());
        }
    }

    private void show(Object item, boolean shown) {
        if (item instanceof View) {
            if (shown) {
                parent.addView((View) item);
            } else {
                parent.removeView((View) item);
            }
        } else if (shown) {
            brush.strokes.add((BrushDrawingView.Stroke) item);
        } else {
            brush.strokes.remove(item);
        }
        brush.invalidate();
    }

    public boolean undo() {
        if (added.isEmpty()) {
            return false;
        }
        Object item = added.remove(added.size() - 1);
        show(item, false);
        redo.add(item);
        if (listener != null) {
            listener.onRemoveViewListener(added.size());
        }
        return true;
    }

    /**
     * Unlike undo, redo reports nothing to the listener here.
     */
    public boolean redo() {
        if (redo.isEmpty()) {
            return false;
        }
        Object item = redo.remove(redo.size() - 1);
        show(item, true);
        added.add(item);
        return true;
    }

    public void clearAllViews() {
        for (Object item : added) {
            show(item, false);
        }
        added.clear();
        redo.clear();
    }

    /** The picture's own area as shown, with everything added on it. */
    public void saveAsBitmap(OnSaveBitmap onSaveBitmap) {
        if (parent.getWidth() == 0 || parent.getHeight() == 0) {
            onSaveBitmap.onFailure(new IllegalStateException("The editor view has no size yet"));
            return;
        }
        ImageView source = parent.getSource();
        RectF shown = new RectF(source.getDrawable().getBounds());
        source.getImageMatrix().mapRect(shown);
        shown.offset(source.getLeft() + source.getPaddingLeft(), source.getTop() + source.getPaddingTop());
        Rect area = new Rect();
        shown.round(area);
        Bitmap bitmap = Bitmap.createBitmap(area.width(), area.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-area.left, -area.top);
        parent.draw(canvas);
        onSaveBitmap.onBitmapReady(bitmap);
    }
}
