/*
 * Drives live streaming under Robolectric against a local RTMP endpoint. Each test clears the
 * static stream state of DisplayRtmpActivity and DRTMPService, opens a loopback ServerSocket on a
 * free port, and starts a fresh DisplayRtmpActivity. The start helper fills the URL, presses
 * start, builds the service from the next started service intent, and answers the activity's
 * pending result request; tests then wait on preferences or static flags for the outcome. Other
 * tests cover the notification buttons, settings changed while live, the camera label, the frame
 * rate dialog after recreation, the speed test, help, and account-based publishing flows.
 */
package com.alnevio.screensyncdonation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import com.pedro.encoder.input.gl.render.filters.NoFilterRender;
import com.pedro.rtplibrary.network.AdapterBitrateParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class StreamingTest {
    private Application app;
    private SharedPreferences prefs;
    /**
     * Loopback listener with a backlog of 1; accepting a connection on it shows that the stream
     * really dialled the URL.
     */
    private ServerSocket rtmpServer;
    private DisplayRtmpActivity live;
    /**
     * The service instance built by start, read later for its foreground notification.
     */
    private DRTMPService service;

    @Before
    public void setUp() throws Exception {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA);
        prefs = app.getSharedPreferences("MyPrefs", 0);
        // These statics outlive a single test in the same JVM, so they are cleared first;
        // otherwise state left by an earlier test leaks into the next.
        DRTMPService.rtmpDisplay = null;
        DisplayRtmpActivity.res = false;
        DisplayRtmpActivity.conn = 0;
        // Port 0 lets the system pick any free port, and streamUrl reads the chosen port back.
        rtmpServer = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        // The activity is built only after the statics are reset, so it starts from the cleared
        // state.
        live = Robolectric.buildActivity(DisplayRtmpActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        rtmpServer.close();
    }

    /** Presses start with the URL, lets DRTMPService start and grants the capture consent. */
    private void start(String url) throws Exception {
        ((EditText) live.findViewById(R.id.et_rtp_url1)).setText(url);
        // The start press must request the service first; the next started service intent is
        // checked to name DRTMPService before the service is built from it.
        live.findViewById(R.id.b_start_stop).performClick();
        Intent service = Host.nextService();
        assertEquals(DRTMPService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the service is created and given
        // onStartCommand with flags 0 and start id 1 by hand.
        this.service = Robolectric.buildService(DRTMPService.class, service).create().startCommand(0, 1).get();
        // Replying RESULT_OK with an empty data intent to the pending result request lets the
        // activity go on as if the user agreed.
        Intent consent = shadowOf(live).getNextStartedActivityForResult().intent;
        shadowOf(live).receiveResult(consent, Activity.RESULT_OK, new Intent());
    }

    private String streamUrl() {
        return "rtmp://127.0.0.1:" + rtmpServer.getLocalPort() + "/live/key";
    }

    @Test
    public void aStreamToAListeningServerGoesLiveAndStopStreamEndsIt() throws Exception {
        start(streamUrl());
        // accept blocks until the client connects, so passing this line proves the stream dialled
        // the listener before the test waits on the preference.
        Socket client = rtmpServer.accept();
        // The test goes on once widgetNot reads 4, the value it takes as the live signal; the
        // default of 0 keeps a missing key from passing.
        Host.waitFor(() -> prefs.getInt("widgetNot", 0) == 4);
        assertTrue(DRTMPService.rtmpDisplay.isStreaming());
        // Both controls must be locked while live; the resolution button is checked again after
        // the stop.
        assertFalse(live.findViewById(R.id.resolutionButton).isEnabled());
        assertFalse(live.findViewById(R.id.et_rtp_url1).isEnabled());

        // The service must be in the foreground with notification id 100; the notification's
        // content view is inflated into a throwaway FrameLayout so its buttons can be clicked.
        assertEquals(100, shadowOf(service).getLastForegroundNotificationId());
        View buttons = shadowOf(service).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
        int[] ids = {R.id.button8, R.id.button56, R.id.button57};
        Class<?>[] targets = {StopStream.class, ScreenshotWhileRecording.class, WhileStreamingSettingsHelper.class};
        // ids and targets are paired by index: each button in turn must start its own activity, in
        // the order stop, screenshot, settings.
        for (int i = 0; i < ids.length; i++) {
            buttons.findViewById(ids[i]).performClick();
            assertEquals(targets[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }

        // StopStream is launched directly, and the main looper is drained so the work it posts
        // there runs before the checks.
        Robolectric.buildActivity(StopStream.class).setup();
        ShadowLooper.idleMainLooper();
        assertNull(DRTMPService.rtmpDisplay);
        assertTrue(live.findViewById(R.id.resolutionButton).isEnabled());
        // read returning -1 means the listening side saw the stream close its end of the
        // connection.
        assertEquals(-1, client.getInputStream().read());
        client.close();
    }

    @Test
    public void aClosedPortReportsTheFailureAndFreesTheControls() throws Exception {
        // The port is read before closing the listener, so the connect goes to a port where
        // nothing listens and is refused.
        int closed = rtmpServer.getLocalPort();
        rtmpServer.close();
        start("rtmp://127.0.0.1:" + closed + "/live/key");
        // The test goes on once the static res flag turns true.
        Host.waitFor(() -> DisplayRtmpActivity.res);
        assertEquals("Connection failed", ShadowToast.getTextOfLatestToast());
        assertTrue(live.findViewById(R.id.et_rtp_url1).isEnabled());
        // After the failure the start button is back to its start label and no display is kept.
        assertEquals(live.getString(R.string.start_button), ((TextView) live.findViewById(R.id.b_start_stop)).getText().toString());
        assertNull(DRTMPService.rtmpDisplay);
    }

    @Test
    public void settingsWhileStreamingChangeTheRunningStream() throws Exception {
        start(streamUrl());
        rtmpServer.accept();
        Host.waitFor(() -> prefs.getInt("widgetNot", 0) == 4);

        // Both overlay flags are set to 1 first, so unticking must visibly write 0; the asserts
        // read with a default of 1, so a missing key also fails.
        prefs.edit().putInt("txtoverlaystreamingpathenabled", 1).putInt("imgoverlaystreamingpathenabled", 1).commit();
        Robolectric.buildActivity(WhileStreamingSettingsHelper.class).setup();
        ShadowLooper.idleMainLooper();
        // The helper activity shows its settings as a dialog, which is taken after the looper
        // runs.
        Dialog settings = ShadowDialog.getLatestDialog();
        ((CheckBox) settings.findViewById(R.id.txtoverlaychk)).setChecked(false);
        assertEquals(0, prefs.getInt("txtoverlaystreamingpathenabled", 1));
        ((CheckBox) settings.findViewById(R.id.imgoverlaychk)).setChecked(false);
        assertEquals(0, prefs.getInt("imgoverlaystreamingpathenabled", 1));
        android.widget.CompoundButton screen = settings.findViewById(R.id.switch1);
        // Switching off and on again must leave the running stream at 4000 * 1024 = 4096000.
        screen.setChecked(false);
        screen.setChecked(true);
        assertEquals(4000 * 1024, DRTMPService.rtmpDisplay.getBitrate());

        settings.findViewById(R.id.bitrateButton).performClick();
        ShadowLooper.idleMainLooper();
        Dialog bitrate = ShadowDialog.getLatestDialog();
        ((EditText) bitrate.findViewById(R.id.editText11)).setText("2500");
        bitrate.findViewById(R.id.button42).performClick();
        assertEquals(2500 * 1024, DRTMPService.rtmpDisplay.getBitrate());
        assertEquals(2500, AdapterBitrateParser.maxVideoBitrate);
    }

    @Test
    public void theCameraLabelTogglesTheStreamingCamera() {
        TextView label = live.findViewById(R.id.textView61);
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN at (1,1) is sent, with no UP, so the label must react to the touch
        // itself rather than to a click.
        label.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Only the streaming camera preference flips; the recording one must stay at 0.
        assertEquals(1, prefs.getInt("streamrecchange", 0));
        assertEquals(0, prefs.getInt("recchange", 0));
        assertEquals(live.getString(R.string.recamerachangeinfoback), label.getText().toString());
    }

    @Test
    public void theFrameRateDialogOfATurnedScreenStillSetsTheStream() {
        org.robolectric.android.controller.ActivityController<DisplayRtmpActivity> turned =
                Robolectric.buildActivity(DisplayRtmpActivity.class).setup();
        turned.get().findViewById(R.id.fpsButton).performClick();
        ShadowLooper.idleMainLooper();
        // The activity is recreated while the frame rate dialog is open; the dialog found
        // afterwards must still update both the preference and the static value.
        turned.recreate();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.radioButton10).performClick();
        ShadowLooper.idleMainLooper();
        // radioButton10 must store 60 in the preference and set videofps to 1.
        assertEquals(60, prefs.getInt("streamfpsvalue", 0));
        assertEquals(1, DisplayRtmpActivity.videofps);
    }

    @Test
    public void anUnreachableSpeedTestServerClosesTheProgressAndSaysSo() throws Exception {
        // The confirm dialog's positive button brings up the UploadServerChooseDialog fragment
        // tagged missiles, whose server field is then replaced.
        live.findViewById(R.id.button82).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Binding and then closing a socket gives a port that nothing listens on, so the upload is
        // refused.
        ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        closed.close();
        ((UploadServerChooseDialog) live.getFragmentManager().findFragmentByTag("missiles")).server =
                "http://127.0.0.1:" + closed.getLocalPort() + "/speedtest/upload.php";
        ShadowDialog.getLatestDialog().findViewById(R.id.button87).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Passes once the progress dialog has been dismissed and some toast has shown; the toast
        // text is not checked.
        Host.waitFor(() -> !progress.isShowing() && ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void helpExplainsTheRtmpUrl() {
        live.findViewById(R.id.button74).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(live.getString(R.string.livestreamhelp),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void youtubeTakesAnAccountAndTheTitleAndTheEventTaskAsksGoogleForTheToken() throws Exception {
        // The permission and an account of type com.google are set up so the account picker has
        // one to offer.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(app)).addAccount(new android.accounts.Account("tester@screensync.example", "com.google"));
        live.findViewById(R.id.button28).performClick();
        // The button asks for an account through an activity result; the reply carries the chosen
        // name under KEY_ACCOUNT_NAME.
        Intent picker = shadowOf(live).getNextStartedActivityForResult().intent;
        shadowOf(live).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "tester@screensync.example"));
        ShadowLooper.idleMainLooper();
        Dialog youtube = ShadowDialog.getLatestDialog();
        ((EditText) youtube.findViewById(R.id.ytTitle)).setText("My game");
        ((android.widget.Spinner) youtube.findViewById(R.id.ytPrivacy)).setSelection(1);
        youtube.findViewById(R.id.ytOk).performClick();
        assertEquals("My game", DisplayRtmpActivity.yttitle);
        assertEquals("unlisted", DisplayRtmpActivity.privacy);
        // conn, reset to 0 in setUp, must read 2 after OK.
        assertEquals(2, DisplayRtmpActivity.conn);
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("creating event", shadowOf((android.app.ProgressDialog) progress).getMessage().toString());
        // Without Google Play services the sign-in is refused, the task ends with no event, and the
        // stream is not started.
        Host.waitFor(() -> !progress.isShowing());
        // The first log entry under the activity's tag must carry GoogleAuthIOException, showing
        // the event task asked for the token.
        assertTrue(ShadowLog.getLogsForTag(DisplayRtmpActivity.APP_NAME).get(0).throwable instanceof GoogleAuthIOException);
    }

    @Test
    public void facebookPermissionOkAsksFacebookForIt() {
        // The flag is static, so it is cleared before the dialog's OK must set it.
        DisplayRtmpActivity.fbpermLogin = false;
        new FacebookPublishVideoPermission().show(live.getFragmentManager(), "missiles");
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(DisplayRtmpActivity.fbpermLogin);
    }

    @Test
    public void aFailedFacebookRequestAsksToLogIn() throws Exception {
        // A token built from fixed strings and the SDK's application id lets fblive send its
        // request; the failing request must then show the log-in toast.
        DisplayRtmpActivity.accessToken = new com.facebook.AccessToken("token", com.facebook.FacebookSdk.getApplicationId(),
                "me", null, null, null, null, null, null);
        DisplayRtmpActivity.fblive("EVERYONE", "Title", "About", false);
        Host.waitFor(() -> live.getString(R.string.facebookLogin).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void twitchIsNotReadyYet() {
        live.findViewById(R.id.imageButton6).performClick();
        // Only the start of the toast text is checked.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Not yet ready"));
    }
}
