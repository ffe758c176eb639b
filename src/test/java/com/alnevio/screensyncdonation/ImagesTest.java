/*
 * Robolectric tests, with native graphics so bitmaps are really drawn, compressed and read back,
 * for the app's image screens: ScreenShot writing a captured frame, ImagePreview showing,
 * rotating, cropping, saving, sharing and deleting images, DrawActivity's editor, Gallery's
 * listing and MainActivity receiving a shared image. setUp points the spath save folder at Shots
 * on external storage and resets ImagePreview's static fields before every test. Test images come
 * from png, saved files are checked by their first bytes through head, and the displayed picture
 * is read from ImagePreview.imageView once Host.waitFor sees Picasso's drawable in place.
 */
package com.alnevio.screensyncdonation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTest {
    private Context app;
    /**
     * The Shots folder on external storage; screenshots and saved images are expected to land in
     * it.
     */
    private File shots;

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        shots = new File(Environment.getExternalStorageDirectory(), "Shots");
        shots.mkdirs();
        // spath ends in a slash so a file name can be appended directly; imagepreviewfirstopen 1
        // keeps the first-open hint away except in the test that resets it to 0.
        app.getSharedPreferences("MyPrefs", 0).edit().putString("spath", shots + "/")
                .putInt("imagepreviewfirstopen", 1).commit();
        // These static fields outlive a single test, so each is reset to its default before every
        // test.
        ImagePreview.flag = false;
        ImagePreview.gallery = false;
        ImagePreview.server = false;
        ImagePreview.imageI = null;
        ImagePreview.selectedImageUri = null;
    }

    static File png(File folder, String name, int width, int height) throws IOException {
        // Fills an ARGB_8888 bitmap of the given size with red and writes it as PNG; the quality
        // value has no effect on PNG, which is lossless.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(folder, name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private static byte[] head(File file) throws IOException {
        // Only the first bytes matter here: PNG files start with 0x89 and JPEG files with 0xFF
        // 0xD8.
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(file)) {
            in.read(head);
        }
        return head;
    }

    private static Bitmap shown() {
        Drawable drawable = ImagePreview.imageView.getDrawable();
        // Null while the preview holds anything other than a BitmapDrawable.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** Picasso has put the image in the preview (its placeholder is a plain BitmapDrawable). */
    static boolean loaded() {
        return ImagePreview.imageView.getDrawable() != null
                && ImagePreview.imageView.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    /** Opens ImagePreview on a picked image, as ImgOrVideoDialog's image button does. */
    private ImagePreview openPicked(File file) throws Exception {
        ImagePreview.flag = true;
        ImagePreview preview = Robolectric.buildActivity(ImagePreview.class).setup().get();
        Intent picker = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        assertEquals("image/*", ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // Hands the file's Uri back as the picker's result, then waits until Picasso's drawable
        // replaces the placeholder.
        shadowOf(preview).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Host.waitFor(ImagesTest::loaded);
        return preview;
    }

    /**
     * Runs a bottom toolbar item as if tapped, then lets the work it posts finish.
     */
    private static void toolbar(Activity activity, int item) {
        ((Toolbar) activity.findViewById(R.id.toolbar_bottom)).getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void refusedConsentTakesNoScreenshot() {
        // The activity is expected to ask for capture consent first; a cancelled answer must
        // finish it without writing any file.
        ActivityController<ScreenShot> controller = Robolectric.buildActivity(ScreenShot.class).setup();
        ScreenShot shot = controller.get();
        Intent consent = shadowOf(shot).getNextStartedActivityForResult().intent;
        shadowOf(shot).receiveResult(consent, Activity.RESULT_CANCELED, null);
        assertTrue(shot.isFinishing());
        assertEquals(0, shots.list().length);
    }

    @Test
    public void aFrameIsWrittenInTheChosenFormatAndPreviewed() throws Exception {
        // format 1 is the choice this test expects to produce a .png file; ssound is set to 1 as
        // well.
        app.getSharedPreferences("MyPrefs", 0).edit().putInt("format", 1).putInt("ssound", 1).commit();
        ScreenShot shot = Robolectric.buildActivity(ScreenShot.class).setup().get();
        // A 64 by 32 RGBA reader holding at most one image; drawing blue through its surface
        // queues a frame, and onImageAvailable is then called directly.
        ImageReader reader = ImageReader.newInstance(64, 32, PixelFormat.RGBA_8888, 1);
        Surface surface = reader.getSurface();
        Canvas canvas = surface.lockCanvas(null);
        canvas.drawColor(Color.BLUE);
        surface.unlockCanvasAndPost(canvas);
        shot.onImageAvailable(reader);

        File file = new File(ScreenShot.path);
        assertTrue(file.getPath().startsWith(shots.getPath()) && file.getName().endsWith(".png"));
        // The .png suffix together with the 0x89 first byte shows the frame was really written as
        // PNG.
        assertEquals((byte) 0x89, head(file)[0]);
        Intent preview = shadowOf(shot).getNextStartedActivity();
        assertEquals(ImagePreview.class.getName(), preview.getComponent().getClassName());
        // A fresh screenshot opens the preview with the flag, gallery and server fields all still
        // false.
        assertFalse(ImagePreview.flag || ImagePreview.gallery || ImagePreview.server);
    }

    @Test
    public void aPickedPngRotatesCropsAndSavesAsJpegWithAnOverwriteQuestion() throws Exception {
        // A 200 by 100 picture starts wider than high, so after rotate its height must exceed its
        // width.
        ImagePreview preview = openPicked(png(shots, "picked.png", 200, 100));
        Bitmap before = shown();
        assertTrue(before.getWidth() > before.getHeight());

        toolbar(preview, R.id.rotate);
        assertTrue(shown().getHeight() > shown().getWidth());

        toolbar(preview, R.id.crop);
        Intent crop = shadowOf(preview).getNextStartedActivity();
        assertEquals(ImageCrop.class.getName(), crop.getComponent().getClassName());
        // ImageCrop is built from the intent the preview sent; its crop item is expected to leave
        // a square picture in the preview.
        ImageCrop cropper = Robolectric.buildActivity(ImageCrop.class, crop).setup().get();
        shadowOf(cropper).clickMenuItem(R.id.crop);
        assertEquals(shown().getWidth(), shown().getHeight());

        // The name edited with spinner entry 1 is expected to produce edited.jpeg.
        File saved = new File(shots, "edited.jpeg");
        // Two passes: the first writes a new file, the second saves over it and must go through
        // the file-exists question.
        for (int attempt = 0; attempt < 2; attempt++) {
            shadowOf(preview).clickMenuItem(R.id.save);
            ShadowLooper.idleMainLooper();
            Dialog saveTo = ShadowDialog.getLatestDialog();
            if (attempt == 0) {
                ((EditText) saveTo.findViewById(R.id.editText5)).setText("trip_1");
                // A name with an underscore is expected to be refused with a toast mentioning that
                // character, while the dialog stays open for another name.
                saveTo.findViewById(R.id.button21).performClick();
                assertTrue(ShadowToast.getTextOfLatestToast().contains("_"));
            }
            ((EditText) saveTo.findViewById(R.id.editText5)).setText("edited");
            ((Spinner) saveTo.findViewById(R.id.spinner)).setSelection(1);
            ShadowLooper.idleMainLooper();
            saveTo.findViewById(R.id.button21).performClick();
            if (attempt == 0) {
                ShadowLooper.idleMainLooper();
                // 0xFF 0xD8 is the JPEG start, so the PNG source was re-encoded on save.
                assertEquals((byte) 0xFF, head(saved)[0]);
                assertEquals((byte) 0xD8, head(saved)[1]);
                // Time 0 lets the second pass prove the file was written again.
                saved.setLastModified(0);
            } else {
                // The save dialog waits on the main thread for the answer.
                ShadowLooper main = shadowOf(Looper.getMainLooper());
                // One task is enough to bring up the file-exists question.
                main.runOneTask();
                AlertDialog exists = (AlertDialog) ShadowDialog.getLatestDialog();
                assertEquals(app.getString(R.string.fileexists),
                        ((android.widget.TextView) exists.findViewById(android.R.id.message)).getText().toString());
                exists.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                // Runs 20 queued tasks one at a time so the write started by the answer can
                // finish.
                for (int i = 0; i < 20; i++) {
                    main.runOneTask();
                }
                assertTrue(saved.lastModified() > 0);
            }
        }
        shadowOf(preview).clickMenuItem(R.id.save);
        ShadowLooper.idleMainLooper();
        // A third save aimed at a folder that does not exist is expected to end in the savefailed
        // toast.
        Dialog lost = ShadowDialog.getLatestDialog();
        ((android.widget.TextView) lost.findViewById(R.id.textView28)).setText(shots + "/gone");
        ((EditText) lost.findViewById(R.id.editText5)).setText("lost");
        lost.findViewById(R.id.button21).performClick();
        assertEquals(app.getString(R.string.savefailed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawTextEmojiUndoRedoAndOk() throws Exception {
        ImagePreview preview = openPicked(png(shots, "draw.png", 100, 100));
        toolbar(preview, R.id.draw);
        Intent draw = shadowOf(preview).getNextStartedActivity();
        DrawActivity drawing = Robolectric.buildActivity(DrawActivity.class, draw).setup().get();
        ViewGroup editor = drawing.findViewById(R.id.photoEditorView);
        // Child 1 of the editor view serves as the brush surface; the move from (10, 10) to (60,
        // 60) draws one stroke.
        View brush = editor.getChildAt(1);
        long now = SystemClock.uptimeMillis();
        brush.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        brush.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 60, 60, 0));
        brush.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 60, 60, 0));

        toolbar(drawing, R.id.text);
        TextEditorDialogFragment text = (TextEditorDialogFragment) drawing.getSupportFragmentManager()
                .findFragmentByTag("TextEditorDialogFragment");
        ((EditText) text.getView().findViewById(R.id.add_text_edit_text)).setText("Hi");
        text.getView().findViewById(R.id.add_text_done).performClick();
        ShadowLooper.idleMainLooper();
        // Worked count: the editor holds 2 children before the text, 3 after it, 4 after the
        // emoji; two undos bring it to 2 and one redo back to 3.
        assertEquals(3, editor.getChildCount());

        toolbar(drawing, R.id.emoji);
        // The emoji sheet is taken as the last fragment in the manager.
        EmojiBSFragment emoji = (EmojiBSFragment) drawing.getSupportFragmentManager().getFragments().get(
                drawing.getSupportFragmentManager().getFragments().size() - 1);
        GridView grid = emoji.getView().findViewById(R.id.rvEmoji);
        // Picks the first emoji as a grid tap would.
        grid.performItemClick(grid, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(4, editor.getChildCount());

        toolbar(drawing, R.id.undo);
        toolbar(drawing, R.id.undo);
        assertEquals(2, editor.getChildCount());
        toolbar(drawing, R.id.redo);
        assertEquals(3, editor.getChildCount());

        // The previous bitmap is kept so the wait below ends only once the edited image has
        // replaced it.
        Bitmap before = shown();
        shadowOf(drawing).clickMenuItem(R.id.ok);
        assertTrue(drawing.isFinishing());
        // getlink must still be false after the editor returns.
        assertFalse(ImagePreview.getlink);
        // The preview gets the picture's own area: square as the picture, with no bars beside it.
        Host.waitFor(() -> loaded() && shown() != before);
        Bitmap edited = shown();
        assertEquals(edited.getWidth(), edited.getHeight());
        // The source is pure red, so a red channel above 200 in the bottom-right corner shows
        // picture, not a bar, at that edge.
        assertTrue(Color.red(edited.getPixel(edited.getWidth() - 1, edited.getHeight() - 1)) > 200);
    }

    @Test
    public void aFreshScreenshotShowsTheHintOnceAndSavesOverItsFile() throws Exception {
        // 0 marks the preview as never opened, so the hint dialog is expected, and its button43 is
        // expected to set the key to 1.
        app.getSharedPreferences("MyPrefs", 0).edit().putInt("imagepreviewfirstopen", 0).commit();
        File shot = png(shots, "shot.png", 40, 40);
        // Time 0 lets the later overwrite be detected; ScreenShot.path makes this file the fresh
        // screenshot that the preview opens.
        shot.setLastModified(0);
        ScreenShot.path = shot.getPath();
        ImagePreview preview = Robolectric.buildActivity(ImagePreview.class).setup().get();
        Host.waitFor(ImagesTest::loaded);
        ShadowDialog.getLatestDialog().findViewById(R.id.button43).performClick();
        assertEquals(1, app.getSharedPreferences("MyPrefs", 0).getInt("imagepreviewfirstopen", 0));

        shadowOf(preview).clickMenuItem(R.id.save);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive answer the file keeps its name and stays PNG, with a new modification
        // time.
        ShadowLooper.idleMainLooper();
        assertTrue(shot.lastModified() > 0);
        assertEquals((byte) 0x89, head(shot)[0]);
    }

    @Test
    public void shareOffersSending() throws Exception {
        ImagePreview preview = openPicked(png(shots, "share.png", 50, 50));
        toolbar(preview, R.id.share);
        // Item 0 of the share list is expected to lead to an ACTION_SEND chooser.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void sendGoesThroughTheFileProvider() throws Exception {
        ImagePreview preview = openPicked(png(shots, "send.png", 50, 50));
        toolbar(preview, R.id.send);
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must be a content Uri from the app's FileProvider authority, not a file Uri.
        assertEquals("com.alnevio.screensyncdonation.fileprovider", stream.getAuthority());
    }

    @Test
    public void theGalleryListsNewestFirstOpensAndDeletes() throws Exception {
        File older = png(shots, "older.png", 20, 20);
        // older is dated 1000000 ms after the epoch, and newer keeps the current time; notes.txt
        // is not an image, so 2 entries are expected with newer first.
        older.setLastModified(1000000L);
        File newer = png(shots, "newer.jpg", 20, 20);
        new File(shots, "notes.txt").createNewFile();

        Activity gallery = Robolectric.buildActivity(Gallery.class).setup().get();
        assertEquals(2, Gallery.imageList.length);
        assertEquals(Uri.fromFile(newer), Gallery.imageList[0]);
        GridView grid = gallery.findViewById(R.id.gridview);
        // Position 1 is older.png in that order; the click is expected to set ImagePreview.gallery
        // and pass the position along.
        grid.performItemClick(grid, 1, 1);
        Intent open = shadowOf(gallery).getNextStartedActivity();
        assertTrue(ImagePreview.gallery);
        assertEquals(1, open.getIntExtra("position", -1));

        ImagePreview preview = Robolectric.buildActivity(ImagePreview.class, open).setup().get();
        Host.waitFor(ImagesTest::loaded);
        shadowOf(preview).clickMenuItem(R.id.delete);
        ShadowLooper.idleMainLooper();
        // Confirming is expected to delete older.png, close the preview and set Gallery.changesSD.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertFalse(older.exists());
        assertTrue(preview.isFinishing());
        assertTrue(Gallery.changesSD);
    }

    @Test
    public void anImageSharedFromAnotherAppOpensInThePreview() throws Exception {
        File shared = png(shots, "shared.png", 30, 30);
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        // autostartask is stored as true in the Config.SHARED_PREF_NAME preferences before
        // MainActivity starts.
        app.getSharedPreferences(Config.SHARED_PREF_NAME, 0).edit().putBoolean("autostartask", true).commit();
        // MainActivity gets an ACTION_SEND with an image stream and is expected to hand it to
        // ImagePreview through the static flag and imageI.
        Activity main = Robolectric.buildActivity(MainActivity.class, send).setup().get();
        assertEquals(ImagePreview.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ImagePreview.flag);
        assertNotNull(ImagePreview.imageI);
        // A preview started with no extras then loads the image MainActivity left in those
        // statics.
        Robolectric.buildActivity(ImagePreview.class).setup();
        Host.waitFor(ImagesTest::loaded);
    }
}
