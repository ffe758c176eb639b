/*
 * Exercises screen recording end to end under Robolectric with native graphics. setUp saves
 * recording settings in "MyPrefs". record() then walks the consent flow: VideoRecordHelper asks
 * for capture consent, the test answers it, and the NewScreenVideoCapture service that this starts
 * is built from the queued intent. Tests then check the output file and the static rtmpDisplay
 * encoder state. They also check the activities launched by notification buttons, the settings
 * dialogs, a screenshot and the magic-button overlay. Host hands out queued service intents in
 * start order, so each test consumes them in the order the app starts them.
 */
package com.alnevio.screensyncdonation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.os.Environment;
import android.view.Surface;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordingTest {
    private Application app;
    private File videos;

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        // The trailing slash matters: the output file is expected directly inside this folder, as
        // file.getParent() is compared with videos.
        videos = new File(Environment.getExternalStorageDirectory(), "Rec");
        // resolution 1 is read back as 1920x1080, and bitvalue is in bits per second: 8000 × 1024
        // = 8,192,000.
        app.getSharedPreferences("MyPrefs", 0).edit().putString("vspath", videos + "/")
                .putInt("videofirst", 1).putInt("resolution", 1).putInt("fpsvalue", 60)
                .putInt("bitvalue", 8000 * 1024).commit();
    }

    /**
     * The context argument is unused; the activity always comes from the application's queue of
     * started activities.
     */
    private String nextActivity(Context context) {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    /** VideoRecordHelper with consent granted, and the capture service it starts. */
    private NewScreenVideoCapture record() {
        VideoRecordHelper helper = Robolectric.buildActivity(VideoRecordHelper.class).setup().get();
        // Answering the consent request with RESULT_OK and an empty Intent is what makes the
        // helper start the capture service.
        Intent consent = shadowOf(helper).getNextStartedActivityForResult().intent;
        shadowOf(helper).receiveResult(consent, Activity.RESULT_OK, new Intent());
        Intent capture = Host.nextService();
        assertEquals(NewScreenVideoCapture.class.getName(), capture.getComponent().getClassName());
        NewScreenVideoCapture service = Robolectric.buildService(NewScreenVideoCapture.class, capture)
                .create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper();
        return service;
    }

    private View notificationButtons() {
        // The recording controls live in notification 100.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(100);
        // Inflating the RemoteViews into a real FrameLayout yields clickable buttons, whose clicks
        // then launch their activities through the shadow application.
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    @Test
    public void consentStartsARecordingWithTheSavedSettings() {
        record();
        // teliko holds the full path of the file being written.
        File file = new File(NewScreenVideoCapture.teliko);
        assertEquals(videos.getPath(), file.getParent());
        // The name must be digits only followed by .mp4, and the file must already exist once the
        // recording has started.
        assertTrue(file.getName().matches("\\d+\\.mp4") && file.exists());
        assertTrue(NewScreenVideoCapture.rtmpDisplay.isRecording());
        assertEquals(1920, NewScreenVideoCapture.rtmpDisplay.getStreamWidth());
        assertEquals(1080, NewScreenVideoCapture.rtmpDisplay.getStreamHeight());
        assertEquals(8000 * 1024, NewScreenVideoCapture.rtmpDisplay.getBitrate());

        View buttons = notificationButtons();
        // The ids and the target activities are paired by index: button8 opens NewPauseVideo, stop
        // opens NewStopVideo, and so on.
        int[] ids = {R.id.button8, R.id.stop, R.id.button56, R.id.button57};
        Class<?>[] targets = {NewPauseVideo.class, NewStopVideo.class, ScreenshotWhileRecording.class,
                WhileRecordingSettingsHelper.class};
        for (int i = 0; i < ids.length; i++) {
            buttons.findViewById(ids[i]).performClick();
            assertEquals(targets[i].getName(), nextActivity(app));
        }
    }

    @Test
    public void aRecordingThatCannotStartSaysSoAndLeavesNoControls() throws Exception {
        // A plain file used as the video folder, so nothing can be written beneath "taken/" and
        // preparing the recorder fails.
        File notAFolder = new File(Environment.getExternalStorageDirectory(), "taken");
        notAFolder.createNewFile();
        app.getSharedPreferences("MyPrefs", 0).edit().putString("vspath", notAFolder + "/").commit();
        NewScreenVideoCapture service = record();
        assertEquals(app.getString(R.string.preparefailed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service).isStoppedBySelf());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(100);
        // The notification may be absent, or be only the foreground notification itself; either
        // way no recording controls are left posted.
        assertTrue(notification == null || notification == shadowOf(service).getLastForegroundNotification());
        // Teardown runs on the failed service and a full create/destroy on a fresh one; the test
        // passes only if neither throws.
        service.onDestroy();
        Robolectric.buildService(NewScreenVideoCapture.class).create().destroy();
    }

    @Test
    public void refusedConsentRecordsNothing() {
        VideoRecordHelper helper = Robolectric.buildActivity(VideoRecordHelper.class).setup().get();
        Intent consent = shadowOf(helper).getNextStartedActivityForResult().intent;
        // A refusal arrives with RESULT_CANCELED and null data, so the helper must cope without an
        // Intent.
        shadowOf(helper).receiveResult(consent, Activity.RESULT_CANCELED, null);
        assertTrue(helper.isFinishing());
        // No started service may target the capture component, whatever else was started.
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            assertNotEquals(new android.content.ComponentName(app, NewScreenVideoCapture.class), started.getComponent());
        }
    }

    @Test
    public void pauseAndResumeKeepTheNotificationsSettings() {
        record();
        // NewPauseVideo toggles: the first launch pauses, the second resumes.
        Robolectric.buildActivity(NewPauseVideo.class).setup();
        assertFalse(NewScreenVideoCapture.rtmpDisplay.isRecording());
        Robolectric.buildActivity(NewPauseVideo.class).setup();
        assertTrue(NewScreenVideoCapture.rtmpDisplay.isRecording());
        // After the pause and resume, the notification must still carry the settings button.
        notificationButtons().findViewById(R.id.button57).performClick();
        assertEquals(WhileRecordingSettingsHelper.class.getName(), nextActivity(app));
    }

    @Test
    public void stopEndsTheRecordingAndBringsTheHeadBack() {
        record();
        // Read before stopping, because the stop is expected to finish this helper activity.
        Activity helper = VideoRecordHelper.videoRecordHelper;
        Robolectric.buildActivity(NewStopVideo.class).setup();
        assertFalse(NewScreenVideoCapture.rtmpDisplay.isRecording());
        assertTrue(helper.isFinishing());
        // NewStopVideo must keep the path of the file just finished.
        assertEquals(NewScreenVideoCapture.teliko, NewStopVideo.path);
        boolean headBack = false;
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            // The loop ORs over every started service, so ChatHeadService may appear anywhere in
            // the list.
            headBack |= started.getComponent() != null
                    && started.getComponent().getClassName().equals(ChatHeadService.class.getName());
        }
        assertTrue(headBack);
    }

    @Test
    public void anInstagramStoryStopsAfterFifteenSeconds() {
        // duration 1 and instastory 1 together cap the recording at 15 seconds.
        app.getSharedPreferences("MyPrefs", 0).edit().putInt("duration", 1).putInt("instastory", 1).commit();
        record();
        // Clears activities queued during startup, so only a later launch counts.
        shadowOf(app).clearNextStartedActivities();
        // At 14 seconds nothing has started; one more second, 15 in all, must launch NewStopVideo.
        ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(NewStopVideo.class.getName(), nextActivity(app));
    }

    @Test
    public void bitrateOnTheFlyReachesTheRecorder() {
        record();
        Robolectric.buildActivity(WhileRecordingSettingsHelper.class).setup();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.bitrateButton).performClick();
        ShadowLooper.idleMainLooper();
        Dialog bitrate = ShadowDialog.getLatestDialog();
        ((EditText) bitrate.findViewById(R.id.editText11)).setText("3000");
        bitrate.findViewById(R.id.button42).performClick();
        assertEquals(3000 * 1024, NewScreenVideoCapture.rtmpDisplay.getBitrate());
    }

    @Test
    public void theScreenBackOnWithNoSavedBitrateGivesTheDefault() {
        // Removing bitvalue after setUp saved it means the recording starts with no saved bitrate.
        app.getSharedPreferences("MyPrefs", 0).edit().remove("bitvalue").commit();
        record();
        Robolectric.buildActivity(WhileRecordingSettingsHelper.class).setup();
        ShadowLooper.idleMainLooper();
        android.widget.CompoundButton screen = ShadowDialog.getLatestDialog().findViewById(R.id.switch1);
        // Turning the switch off drops the bitrate to 1024 × 1000 = 1,024,000.
        screen.setChecked(false);
        assertEquals(1024 * 1000, NewScreenVideoCapture.rtmpDisplay.getBitrate());
        screen.setChecked(true);
        // Turning it back on gives 4000 × 1024 = 4,096,000, the value used when no bitrate is
        // saved, not the pre-off one.
        assertEquals(4000 * 1024, NewScreenVideoCapture.rtmpDisplay.getBitrate());
    }

    @Test
    public void aScreenshotWhileRecordingKeepsRecording() {
        // ssound 1 is set alongside the screenshot folder before the recording starts.
        app.getSharedPreferences("MyPrefs", 0).edit().putString("spath", videos + "/").putInt("ssound", 1).commit();
        record();
        ScreenshotWhileRecording shot = Robolectric.buildActivity(ScreenshotWhileRecording.class).setup().get();
        // A one-image 32×32 RGBA reader, filled with green and posted, gives onImageAvailable a
        // real frame to save.
        ImageReader reader = ImageReader.newInstance(32, 32, PixelFormat.RGBA_8888, 1);
        Surface surface = reader.getSurface();
        Canvas canvas = surface.lockCanvas(null);
        canvas.drawColor(Color.GREEN);
        surface.unlockCanvasAndPost(canvas);
        shot.onImageAvailable(reader);
        assertTrue(new File(ScreenShot.path).exists());
        assertTrue(shot.isFinishing());
        // Drains every queued activity; none may be ImagePreview, so a screenshot taken while
        // recording opens no preview.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(ImagePreview.class.getName(), started.getComponent().getClassName());
        }
        assertTrue(NewScreenVideoCapture.rtmpDisplay.isRecording());
    }

    @Test
    public void theMagicButtonOpensTheRecordingMenuAndComesBackAfterAllButStop() {
        // magicbutton 1 makes the recording start the MagicButton overlay service, which the first
        // loop pass reads.
        app.getSharedPreferences("MyPrefs", 0).edit().putInt("magicbutton", 1).commit();
        record();
        // Actions and the activities they must open are paired by index; mbStop comes last because
        // the button does not come back after it.
        int[] actions = {R.id.mbPause, R.id.mbScreenshot, R.id.mbSettings, R.id.mbStop};
        Class<?>[] opened = {NewPauseVideo.class, ScreenshotWhileRecording.class, WhileRecordingSettingsHelper.class,
                NewStopVideo.class};
        for (int i = 0; i < actions.length; i++) {
            // Each pass expects the overlay to be queued again, by record() for the first pass and
            // by the previous action for the rest.
            Intent magic = Host.nextService();
            assertEquals(MagicButton.class.getName(), magic.getComponent().getClassName());
            Robolectric.buildService(MagicButton.class, magic).create().startCommand(0, 1);
            // Clicking the overlay window must start MagicButtonPressed, whose menu window holds
            // the four actions.
            ShadowWindows.last(app).performClick();
            Intent menu = Host.nextService();
            assertEquals(MagicButtonPressed.class.getName(), menu.getComponent().getClassName());
            Robolectric.buildService(MagicButtonPressed.class, menu).create().startCommand(0, 1);
            ShadowWindows.last(app).findViewById(actions[i]).performClick();
            assertEquals(opened[i].getName(), nextActivity(app));
        }
        // After stop no further service is queued, so the overlay does not return.
        assertEquals(null, Host.nextService());
    }
}
