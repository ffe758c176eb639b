// Stand-in for the FPS-meter library (not served): an overlay TextView over other apps that counts
// Choreographer frames and shows the frames per second every interval.
package jp.wasabeef.takt;

import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

public class Takt {
    private static Program program;

    public static Program stock(Application application) {
        program = new Program(application);
        return program;
    }

    /** Removes the meter; throws when none is shown, as callers expect. */
    public static void finish() {
        if (program == null) {
            throw new IllegalStateException("Takt is not playing");
        }
        program.stop();
        program = null;
    }

    public static class Program implements Choreographer.FrameCallback {
        private final WindowManager windowManager;
        private final TextView meter;
        private final WindowManager.LayoutParams params;
        private long interval = 500;
        private long startNanos;
        private int frames;

        Program(Application application) {
            windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
            meter = new TextView(application);
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
        }

        public Program seat(Seat seat) {
            int vertical = seat.name().startsWith("TOP") ? Gravity.TOP
                    : seat.name().startsWith("BOTTOM") ? Gravity.BOTTOM : Gravity.CENTER_VERTICAL;
            int horizontal = seat.name().endsWith("LEFT") || seat == Seat.LEFT_CENTER ? Gravity.START
                    : seat.name().endsWith("RIGHT") || seat == Seat.RIGHT_CENTER ? Gravity.END : Gravity.CENTER_HORIZONTAL;
            params.gravity = vertical | horizontal;
            return this;
        }

        public Program interval(int milliseconds) {
            interval = milliseconds;
            return this;
        }

        public Program color(int color) {
            meter.setTextColor(color);
            return this;
        }

        public Program size(float size) {
            meter.setTextSize(size);
            return this;
        }

        public Program alpha(float alpha) {
            meter.setAlpha(alpha);
            return this;
        }

        public void play() {
            windowManager.addView(meter, params);
            Choreographer.getInstance().postFrameCallback(this);
        }

        @Override
        public void doFrame(long frameTimeNanos) {
            if (startNanos == 0) {
                startNanos = frameTimeNanos;
            }
            frames++;
            long elapsed = frameTimeNanos - startNanos;
            if (elapsed >= interval * 1_000_000L) {
                meter.setText(String.format(java.util.Locale.US, "%.1f fps", frames * 1e9 / elapsed));
                frames = 0;
                startNanos = frameTimeNanos;
            }
            Choreographer.getInstance().postFrameCallback(this);
        }

        void stop() {
            Choreographer.getInstance().removeFrameCallback(this);
            if (meter.getParent() != null) {
                windowManager.removeViewImmediate(meter);
            }
        }
    }
}
