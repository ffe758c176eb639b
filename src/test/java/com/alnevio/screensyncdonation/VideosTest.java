/*
 * Checks the video gallery, the editor and the dialog after a recording under Robolectric, with
 * ShadowFFmpeg taking the place of ffmpeg, so edits are judged by the command it was handed. Each
 * test creates empty files in an external-storage videos folder, gives them a duration and size
 * through ShadowMediaMetadataRetriever, and stores that folder in the preferences. Tests then
 * click through dialogs, reading the newest one after draining the main looper, and check static
 * fields of the activities, started intents, toasts and files on disk. Several static fields, such
 * as VideoEditor.mode and VideoEditor.trim, carry state between the steps of a test.
 */
package com.alnevio.screensyncdonation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFFmpeg.class)
public class VideosTest {
    private Context app;
    /**
     * The videos folder under external storage, created before each test.
     */
    private File videos;

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        videos = new File(Environment.getExternalStorageDirectory(), "ScreenSync/Videos");
        videos.mkdirs();
        // The folder is stored as the vspath preference with a trailing slash.
        app.getSharedPreferences("MyPrefs", 0).edit().putString("vspath", videos + "/").commit();
    }

    /** A recording of the given length, as MediaMetadataRetriever reports it. */
    private File video(String name, long millis, long modified) throws IOException {
        File file = new File(videos, name);
        // The file stays empty; its length and size exist only as shadow metadata keyed by the
        // absolute path, so the app must open this same path to see them.
        file.createNewFile();
        // The modification time decides the gallery order.
        file.setLastModified(modified);
        DataSource source = DataSource.toDataSource(file.getAbsolutePath());
        // Durations are given in milliseconds, so 75000 is 75 seconds.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        return file;
    }

    private static Dialog latest() {
        // Draining the main looper first lets dialogs posted by a click be shown before the newest
        // is taken.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    private VideoGallery openGallery() throws IOException {
        // old.mp4 is 12 seconds and modified at 1000000 ms, new.mp4 is 75 seconds and modified at
        // 2000000 ms, so newest first puts new.mp4 at index 0.
        video("old.mp4", 12000, 1000000L);
        video("new.mp4", 75000, 2000000L);
        return Robolectric.buildActivity(VideoGallery.class).setup().get();
    }

    private static android.view.View row(Activity gallery, int position) {
        ListView list = gallery.findViewById(R.id.videoList);
        // The row is built through the adapter with no recycled view, so it exists even if the
        // list has not laid out its children.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void theGalleryListsTheVideosNewestFirstWithTheirLength() throws IOException {
        VideoGallery gallery = openGallery();
        assertEquals(2, VideoGallery.videoList.length);
        assertEquals("new.mp4", VideoGallery.videoListName[0]);
        // Durations are kept in whole seconds: 75000 ms gives 75, 12000 ms gives 12.
        assertEquals(75, VideoGallery.videoDuration[0]);
        assertEquals(12, VideoGallery.videoDuration[1]);
        // 75 seconds shows as minutes and seconds: 1:15.
        assertEquals("1:15", ((TextView) row(gallery, 0).findViewById(R.id.duration)).getText().toString());
        assertEquals("1280x720", VideoGallery.videoRes[0]);
    }

    @Test
    public void aTapPlaysTheRightFile() throws IOException {
        VideoGallery gallery = openGallery();
        // Row 1 is old.mp4, the older file.
        row(gallery, 1).performClick();
        Intent play = shadowOf(gallery).getNextStartedActivity();
        assertEquals(VideoPreview.class.getName(), play.getComponent().getClassName());
        Robolectric.buildActivity(VideoPreview.class, play).setup();
        assertEquals(VideoGallery.videoListPath[1], VideoPreview.path);
        assertFalse(VideoPreview.gallery);
    }

    @Test
    public void editOpensTheEditorOnThePathAndLength() throws IOException {
        VideoGallery gallery = openGallery();
        row(gallery, 0).findViewById(R.id.button16).performClick();
        Intent edit = shadowOf(gallery).getNextStartedActivity();
        // The gallery's edit button passes from as 1.
        assertEquals(1, edit.getIntExtra("from", 0));
        Robolectric.buildActivity(VideoEditor.class, edit).setup();
        assertEquals(VideoGallery.videoListPath[0], VideoEditor.path);
        // The editor keeps the length in milliseconds, while the range bar has one index per
        // second, so its right end is 75.
        assertEquals(75000, VideoEditor.time);
        assertEquals(75, VideoEditor.rangeBar.getRightIndex());
    }

    private VideoEditor openEditor(File file) {
        // from is 2 here, as for a clip opened from outside the gallery.
        Intent intent = new Intent(app, VideoEditor.class).putExtra("videostring", file.getPath()).putExtra("from", 2);
        return Robolectric.buildActivity(VideoEditor.class, intent).setup().get();
    }

    @Test
    public void cutHandsFfmpegACommandThatRemovesTheRangeThenAsksToSave() throws IOException {
        File clip = video("clip.mp4", 30000, 1000L);
        VideoEditor editor = openEditor(clip);
        assertEquals(30000, VideoEditor.time);
        editor.findViewById(R.id.modes).performClick();
        // button41 must switch the editor to mode 1 and relabel the action button as cut.
        latest().findViewById(R.id.button41).performClick();
        assertEquals(1, VideoEditor.mode);
        assertEquals(editor.getString(R.string.cut), VideoEditor.trim.getText().toString());

        // On the 30-second clip, pins 4 and 9 are seconds 4 and 9, so the cut must drop that span,
        // written as not(between(t,4,9)).
        VideoEditor.rangeBar.setRangePinsByIndices(4, 9);
        VideoEditor.trim.performClick();
        // The joined command is also passed as the assertion message, so a failure shows it.
        String command = String.join(" ", ShadowFFmpeg.lastCommand);
        assertTrue(command, command.contains("-i " + clip.getPath()));
        assertTrue(command, command.contains("not(between(t,4,9))"));
        // The output goes to scrntest.mp4 in the videos folder; that folder exists, so
        // ShadowFFmpeg reports success.
        assertTrue(command, command.endsWith("ScreenSync/Videos/scrntest.mp4"));
        assertEquals(editor.getString(R.string.trimsave),
                ((TextView) latest().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void trimKeepsTheRangeAndSplitUsesTheChunkSize() throws IOException {
        VideoEditor editor = openEditor(video("clip.mp4", 30000, 1000L));
        VideoEditor.rangeBar.setRangePinsByIndices(3, 8);
        VideoEditor.trim.performClick();
        String trim = String.join(" ", ShadowFFmpeg.lastCommand);
        // Pins 3 and 8 give a start of 3 and a length of 8 - 3 = 5; the trailing spaces stop 3 or
        // 5 from matching the start of a longer number.
        assertTrue(trim, trim.contains("-ss 3 ") && trim.contains("-t 5 "));

        editor.findViewById(R.id.modes).performClick();
        latest().findViewById(R.id.button45).performClick();
        Dialog split = latest();
        split.findViewById(R.id.radioButton28).performClick();
        ((android.widget.EditText) split.findViewById(R.id.editText14)).setText("00");
        split.findViewById(R.id.button52).performClick();
        assertTrue(split.isShowing());
        // radioButton23 must lead to segments of 15, as the split command then shows.
        split.findViewById(R.id.radioButton23).performClick();
        split.findViewById(R.id.button52).performClick();
        assertEquals(2, VideoEditor.mode);
        VideoEditor.trim.performClick();
        String command = String.join(" ", ShadowFFmpeg.lastCommand);
        assertTrue(command, command.contains("-segment_time 15"));
    }

    @Test
    public void aFrameOnAFreshInstallIsWrittenToTheScreenshotFolder() throws IOException {
        VideoEditor editor = openEditor(video("clip.mp4", 30000, 1000L));
        editor.findViewById(R.id.modes).performClick();
        latest().findViewById(R.id.button140).performClick();
        assertEquals(4, VideoEditor.mode);
        VideoEditor.trim.performClick();
        // The last word of the command is the output file.
        String frame = ShadowFFmpeg.lastCommand[ShadowFFmpeg.lastCommand.length - 1];
        // No screenshot folder is stored in the preferences, so the frame must go to
        // ScreenSync/Screenshots under external storage as a jpg.
        assertTrue(frame, frame.startsWith(Environment.getExternalStorageDirectory() + "/ScreenSync/Screenshots/")
                && frame.endsWith(".jpg"));
        assertEquals(editor.getString(R.string.savedto) + " " + frame, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void introOutroGetsTheChosenMode() throws IOException {
        VideoEditor editor = openEditor(video("clip.mp4", 30000, 1000L));
        editor.findViewById(R.id.modes).performClick();
        // button60 must open the intro and outro screen in mode 1, labelled outro.
        latest().findViewById(R.id.button60).performClick();
        assertEquals(1, IntroOutro.mode);
        assertEquals(editor.getString(R.string.outro),
                ((TextView) latest().findViewById(R.id.textView110)).getText().toString());
    }

    @Test
    public void theEditedClipIsKeptUnderANewNameAndEditedFurther() throws IOException {
        VideoEditor editor = openEditor(video("clip.mp4", 30000, 1000L));
        // The editor's output file is created beforehand so the positive answer has a file to
        // keep.
        File edited = new File(VideoEditor.OUTPUT);
        edited.getParentFile().mkdirs();
        edited.createNewFile();
        new TrimSaveDialog().show(editor.getFragmentManager(), "missiles");
        ((AlertDialog) latest()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(edited.exists());
        Intent again = shadowOf(editor).getNextStartedActivity();
        assertEquals(2, again.getIntExtra("from", 0));
        assertTrue(new File(again.getStringExtra("videostring")).exists());
    }

    @Test
    public void saveToMovesTheClipOnlyWhereItCanAndAfterAnOverwriteOpensTheEditor() throws IOException {
        VideoEditor editor = openEditor(video("clip.mp4", 30000, 1000L));
        File edited = new File(Environment.getExternalStorageDirectory(), "ScreenSync/Videos/scrntest.mp4");
        edited.getParentFile().mkdirs();
        edited.createNewFile();
        File kept = new File(edited.getParentFile(), "kept.mp4");
        kept.createNewFile();
        // The first folder does not exist, so that save must fail; the second already holds
        // kept.mp4, so saving there must ask before overwriting.
        String[] folders = {edited.getParent() + "/gone", edited.getParent()};
        for (String folder : folders) {
            new TrimSaveDialog().show(editor.getFragmentManager(), "missiles");
            ((AlertDialog) latest()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            Dialog saveTo = latest();
            ((TextView) saveTo.findViewById(R.id.textView28)).setText(folder);
            ((android.widget.EditText) saveTo.findViewById(R.id.editText5)).setText("kept");
            saveTo.findViewById(R.id.button21).performClick();
        }
        // The toast from the missing folder must still be the latest.
        assertEquals(editor.getString(R.string.savefailed), ShadowToast.getTextOfLatestToast());
        // The save dialog waits on the main thread for the overwrite answer.
        ShadowLooper main = shadowOf(android.os.Looper.getMainLooper());
        // Single tasks are run instead of idling the looper, so the overwrite question comes up
        // and can be answered while the save is still pending.
        for (int i = 0; i < 5; i++) {
            main.runOneTask();
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs at most 200 tasks, stopping as soon as scrntest.mp4 has been moved away.
        for (int i = 0; i < 200 && edited.exists(); i++) {
            main.runOneTask();
        }
        assertFalse(edited.exists());
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started path may hold a doubled slash from joining a folder and a name, so it is
        // collapsed before the comparison.
        assertEquals(kept.getPath(), again.getStringExtra("videostring").replace("//", "/"));
    }

    @Test
    public void deleteRemovesTheFileAndItsRow() throws IOException {
        VideoGallery gallery = openGallery();
        ContentValues row = new ContentValues();
        // A media store row for the first video, which the delete must remove as well.
        row.put(MediaStore.Video.Media.DATA, VideoGallery.videoListPath[0]);
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        File first = new File(VideoGallery.videoListPath[0]);

        VideoGallery.sharePath = first.getPath();
        // sharePath and pressed are the statics the hidden button acts on; pressed is set to 1 for
        // this test.
        VideoGallery.pressed = 1;
        VideoGallery.hidden.performClick();
        assertFalse(first.exists());
        // The media rows the test host records must be empty once the delete has run.
        assertTrue(Host.media.rows.isEmpty());
        assertEquals(1, VideoGallery.videoList.length);
    }

    @Test
    public void aVideoPickedOnTheDeviceOpensInTheEditor() throws IOException {
        File picked = video("picked.mp4", 5000, 1000L);
        // autostartask is stored before MainActivity is built.
        app.getSharedPreferences(com.alnevio.screensyncdonation.Config.SHARED_PREF_NAME, 0).edit().putBoolean("autostartask", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.edit).performClick();
        ((Button) latest().findViewById(R.id.video)).performClick();
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("video/*", ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoEditor.class.getName(), editor.getComponent().getClassName());
        assertEquals(picked.getPath(), editor.getStringExtra("videostring"));
        // A picked video must reach the editor with its file path and from 2.
        assertEquals(2, editor.getIntExtra("from", 0));
    }

    @Test
    public void afterARecordingItsDialogDeletesAndShares() throws IOException {
        File recorded = video("rec.mp4", 5000, 1000L);
        // teliko and rtmpDisplay are the statics NewStopVideo reads when it starts.
        NewScreenVideoCapture.teliko = recorded.getPath();
        NewScreenVideoCapture.rtmpDisplay = new com.pedro.rtplibrary.rtmp.RtmpDisplay(app, true, null);
        Activity stop = Robolectric.buildActivity(NewStopVideo.class).setup().get();
        Dialog done = latest();
        // button32 followed by the positive answer must open a chooser wrapping ACTION_SEND.
        done.findViewById(R.id.button32).performClick();
        ((AlertDialog) latest()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(stop).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // button34 followed by the positive answer must delete the recording and finish the
        // activity.
        done.findViewById(R.id.button34).performClick();
        ((AlertDialog) latest()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(recorded.exists());
        assertTrue(stop.isFinishing());
    }
}
