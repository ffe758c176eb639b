/*
 * Runs as a short-lived activity that starts a screen recording. prepare() reads the encoder
 * settings from MyPrefs and substitutes a default wherever a stored value is 0. If audio or video
 * preparation fails, it shows a toast and finishes. Otherwise it asks for screen-capture consent.
 * On consent it passes the result to the encoder, optionally follows headset plugs for internal
 * sound, starts NewScreenVideoCapture and sends the task to the back. The encoder and this
 * activity are held in static fields, and the RTMP connection callbacks do nothing here.
 */
package com.alnevio.screensyncdonation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.pedro.encoder.input.gl.render.ManagerRender;
import com.pedro.rtplibrary.rtmp.RtmpDisplay;

import net.ossrs.rtmp.ConnectCheckerRtmp;

/**
 * Starts a screen recording, the recording twin of DisplayRtmpActivity and DRTMPService: it
 * creates the encoder, prepares it from the recording settings, asks for screen-capture consent
 * and hands the encoder to NewScreenVideoCapture.
 */
public class VideoRecordHelper extends AppCompatActivity implements ConnectCheckerRtmp {
    /**
     * Identifies the screen-capture consent result in onActivityResult.
     */
    private static final int REQUEST_CODE = 179;

    static RtmpDisplay rtmpDisplay;
    /**
     * Set in onCreate and cleared in onDestroy, so it is null when no instance is alive.
     */
    static Activity videoRecordHelper;
    static boolean micUsable;

    SharedPreferences prefs;
    /**
     * Set by prepare() and read in onActivityResult, so prepare() must run first.
     */
    boolean internalSound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notif_hide);
        videoRecordHelper = this;
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        micUsable = DisplayRtmpActivity.validateMicAvailability();

        // Slots 0-3: image, GIF, text and the video-off black filter.
        ManagerRender.numFilters = 4;
        // The encoder must exist before prepare() and before sendIntent() supplies the consent
        // request.
        rtmpDisplay = new RtmpDisplay(this, true, this);
        if (!prepare()) {
            Toast.makeText(this, R.string.preparefailed, Toast.LENGTH_SHORT).show();
            finish();
            // Returning after finish() keeps the consent request from being sent.
            return;
        }
        startActivityForResult(rtmpDisplay.sendIntent(), REQUEST_CODE);
    }

    /** Prepares audio and video from the recording settings; false when the device can't. */
    boolean prepare() {
        // A stored 0 means unset: audio falls back to 128,000 bps and sample rate to 44,100 Hz.
        int aBitrate = prefs.getInt("abitvalue", 0) == 0 ? 128 * 1000 : prefs.getInt("abitvalue", 0);
        int sampleRate = prefs.getInt("sampleratevalue", 0) == 0 ? 44100 : prefs.getInt("sampleratevalue", 0);
        boolean noiseSuppressor = prefs.getInt("noiseSupp", 0) == 1;
        internalSound = prefs.getInt("internalsoundrecording", 0) == 1;

        int width, height;
        // Codes 0 and any unknown value give 1280x720; code 5 reads cWidth and cHeight, each
        // defaulting to 1280x720.
        switch (prefs.getInt("resolution", 0)) {
            case 1: width = 1920; height = 1080; break;
            case 2: width = 854; height = 480; break;
            case 3: width = 640; height = 360; break;
            case 4: width = 426; height = 240; break;
            case 5: width = prefs.getInt("cWidth", 1280); height = prefs.getInt("cHeight", 720); break;
            case 6: width = 2560; height = 1440; break;
            default: width = 1280; height = 720; break;
        }
        int fps = prefs.getInt("fpsvalue", 0) == 0 ? 30 : prefs.getInt("fpsvalue", 0);
        // The unset default is 4000 * 1024 = 4,096,000 bps.
        int bitrate = prefs.getInt("bitvalue", 0) == 0 ? 4000 * 1024 : prefs.getInt("bitvalue", 0);
        // "orientation": 0 follows the device, 1 landscape, 2 portrait.
        int orientation = prefs.getInt("orientation", 0);
        // Example: orientation 0 on a device held upright gives portrait, so prepareVideo receives
        // rotation 90.
        boolean portrait = orientation == 2 || (orientation == 0
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        String mime = prefs.getInt("videoencoder", 0) == 1 ? MediaFormat.MIMETYPE_VIDEO_HEVC : MediaFormat.MIMETYPE_VIDEO_AVC;

        // The check short-circuits, so video is not prepared when audio preparation fails.
        if (!rtmpDisplay.prepareAudio(aBitrate, sampleRate, true, false, noiseSuppressor, internalSound)
                || !rtmpDisplay.prepareVideo(width, height, fps, bitrate, portrait ? 90 : 0,
                getResources().getDisplayMetrics().densityDpi, mime)) {
            return false;
        }
        // "mic" is stored inverted: 1 records without the microphone.
        if (prefs.getInt("mic", 0) == 1) {
            rtmpDisplay.disableAudio();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // Any result other than RESULT_OK counts as a refusal; nothing is started.
        if (resultCode != RESULT_OK) {
            Toast.makeText(this, R.string.captureRefused, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The consent result must reach the encoder before the capture service starts.
        rtmpDisplay.setIntentResult(resultCode, data);
        if (internalSound) {
            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Chooses the output from the headset state at start; the receiver registered below
            // tracks later plug changes.
            rtmpDisplay.changeOutput(audio.isWiredHeadsetOn());
            // Stored on NewScreenVideoCapture so onDestroy can unregister and clear it.
            NewScreenVideoCapture.receiver = new OnRecordingHeadsetPlugUn();
            registerReceiver(NewScreenVideoCapture.receiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        }
        Intent capture = new Intent(this, NewScreenVideoCapture.class);
        // From Android O, a service started in the background must use startForegroundService and
        // then call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(capture);
        } else {
            startService(capture);
        }
        // Sent to the back rather than finished, so the activity and its receiver stay alive until
        // onDestroy.
        moveTaskToBack(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver exists only when internal sound was chosen.
        if (NewScreenVideoCapture.receiver != null) {
            unregisterReceiver(NewScreenVideoCapture.receiver);
            NewScreenVideoCapture.receiver = null;
        }
        videoRecordHelper = null;
    }

    @Override
    public void onConnectionSuccessRtmp() {
    }

    @Override
    public void onConnectionFailedRtmp(String reason) {
    }

    @Override
    public void onDisconnectRtmp() {
    }

    @Override
    public void onAuthErrorRtmp() {
    }

    @Override
    public void onAuthSuccessRtmp() {
    }
}
