/*
 * Captures a single screen frame. onCreate asks for screen-capture consent, and onActivityResult
 * mirrors the screen into an ImageReader through a virtual display. The first frame that arrives
 * is copied into a bitmap, the capture is torn down, and write stores the frame as a file. saved
 * then opens ImagePreview, and a subclass can override saved to only finish instead. The activity
 * finishes when consent is refused or writing fails.
 */
package com.alnevio.screensyncdonation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaActionSound;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Takes one screenshot: asks for screen-capture consent, grabs one frame through a virtual
 * display, writes it to "spath" in the "format" of the settings, and opens it in ImagePreview.
 */
public class ScreenShot extends Activity implements ImageReader.OnImageAvailableListener {
    private static final int REQUEST_CODE = 100;
    /**
     * Absolute path of the last screenshot written, stored statically so it outlives this
     * activity.
     */
    static String path;

    SharedPreferences prefs;
    private MediaProjectionManager projectionManager;
    private MediaProjection projection;
    private VirtualDisplay virtualDisplay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The capture request starts as soon as the activity is created; the rest of the flow
        // continues in onActivityResult.
        startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // A refused consent closes the activity without a capture.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        projection = projectionManager.getMediaProjection(resultCode, data);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // RGBA_8888 has the same byte order that an ARGB_8888 bitmap copies from a buffer.
        // maxImages 2 lets acquireLatestImage drop an older frame.
        ImageReader reader = ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels, PixelFormat.RGBA_8888, 2);
        // A Handler built without a looper uses the calling thread's, here the main thread, so
        // onImageAvailable runs there.
        reader.setOnImageAvailableListener(this, new Handler());
        virtualDisplay = projection.createVirtualDisplay("screenshot", metrics.widthPixels, metrics.heightPixels,
                metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, null);
    }

    /** The first frame is written and the capture is released. */
    @Override
    public void onImageAvailable(ImageReader reader) {
        // A null image means none is ready yet; the listener stays set and waits for the next
        // call.
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        // A row can be longer than width times pixel stride. With width 1080, pixel stride 4 and
        // row stride 4352, rowPadding is 4352 - 4320 = 32 bytes, so the padded bitmap is 1080 + 8
        // = 1088 pixels wide.
        int rowPadding = plane.getRowStride() - plane.getPixelStride() * image.getWidth();
        Bitmap padded = Bitmap.createBitmap(image.getWidth() + rowPadding / plane.getPixelStride(),
                image.getHeight(), Bitmap.Config.ARGB_8888);
        padded.copyPixelsFromBuffer(buffer);
        // Crops the padding columns off, leaving exactly the screen's width.
        Bitmap frame = Bitmap.createBitmap(padded, 0, 0, image.getWidth(), image.getHeight());
        image.close();
        // Removing the listener before releasing the display keeps later frames from being
        // processed as a second screenshot.
        reader.setOnImageAvailableListener(null, null);
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }
        if (projection != null) {
            projection.stop();
        }
        try {
            path = write(frame);
        } catch (IOException e) {
            finish();
            return;
        }
        // "ssound" is stored inverted: 1 turns the shutter sound off.
        if (prefs.getInt("ssound", 0) == 0) {
            new MediaActionSound().play(MediaActionSound.SHUTTER_CLICK);
        }
        saved();
    }

    /** Writes the frame to the screenshot folder, named by the time, in the chosen format. */
    String write(Bitmap frame) throws IOException {
        // Gallery.folder gives the folder under key "spath", with "Screenshots" as the default.
        // The file name is added directly, so the folder string is used as if it ends with a
        // separator.
        String folder = Gallery.folder(this, "spath", "Screenshots");
        new File(folder).mkdirs();
        // Format 1 is PNG, 2 is WEBP, and 0 or any other value is JPEG; the extension below
        // follows the same mapping.
        int format = prefs.getInt("format", 0);
        Bitmap.CompressFormat compress = format == 1 ? Bitmap.CompressFormat.PNG
                : format == 2 ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;
        // Named by seconds since the epoch, so two shots in the same second get the same name and
        // the second overwrites the first.
        String file = folder + System.currentTimeMillis() / 1000 + (format == 1 ? ".png" : format == 2 ? ".webp" : ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        frame.compress(compress, 100, out);
        out.close();
        return file;
    }

    /** Opens the new screenshot in ImagePreview. */
    void saved() {
        // The three ImagePreview flags are cleared before ImagePreview is started.
        ImagePreview.flag = false;
        ImagePreview.gallery = false;
        ImagePreview.server = false;
        Intent preview = new Intent(this, ImagePreview.class);
        // FLAG_ACTIVITY_NEW_TASK is added to the preview intent, and this activity finishes right
        // after starting it.
        preview.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(preview);
        finish();
    }
}
