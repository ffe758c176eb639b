/*
 * Configures and runs a live stream of the device screen to the RTMP URL held in etUrl, keeping
 * its settings in the "MyPrefs" shared preferences. onCreate restores each label and checkbox from
 * those preferences and then attaches listeners that write changes back. The YouTube and Facebook
 * flows create a live event, place its ingest URL in etUrl and then click the start button. That
 * button moves DRTMPService.rtmpDisplay through three states: absent (start the service), idle
 * (ask for the capture grant with REQUEST_CODE) and streaming (stop and clean up).
 * onActivityResult turns the stored preferences into the static audio and video parameters,
 * prepares and starts the stream and applies any image, gif or text overlay, while static fields
 * such as rtmp, etUrl, button, credential and conn are shared with static helpers, dialogs and the
 * background tasks.
 */
package com.alnevio.screensyncdonation;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.alexjlockwood.floatingcamera.FloatingWindowService;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.alnevio.screensyncdonation.util.EventData;
import com.alnevio.screensyncdonation.util.Utils;
import com.alnevio.screensyncdonation.util.YouTubeApi;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.pedro.encoder.input.gl.render.filters.object.GifObjectFilterRender;
import com.pedro.encoder.input.gl.render.filters.object.ImageObjectFilterRender;
import com.pedro.encoder.input.gl.render.filters.object.TextObjectFilterRender;
import com.pedro.encoder.utils.gl.TranslateTo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * The class is limited to API 21 and above because the capture grant is passed to rtmpDisplay
 * through setIntentResult in onActivityResult.
 */
@RequiresApi(api = 21)
public class DisplayRtmpActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Audio parameters filled in onActivityResult from the stored preference values just before
     * prepareAudio is called; they are static, so they keep the last stream's values between
     * starts.
     */
    static int ABitrate, AsampleRate;
    static Boolean ASound, AisStereo, AechoCanceler, AnoiseSuppressor;
    /**
     * Video parameters filled in onActivityResult from "streamresolution", "streamfpsvalue" and
     * "streambitvalue" and then passed to prepareVideo; Rotation is set to 0 and DPI to the screen
     * density before each start.
     */
    public static int Width, Height, FPS, Bitrate, Rotation, DPI;
    static Boolean HWRotation;
    static Boolean Facecam;

    /**
     * Directory created before the stream starts: the "spath" preference when it is set, otherwise
     * ScreenSync/Screenshots under external storage.
     */
    String STORE_DIRECTORY;

    /**
     * Views are held in static fields so that the static methods fblive and resolution and the
     * static CreateLiveEventTask can reach them; each onCreate binds them again to the newest
     * activity's views.
     */
    static ImageButton btn, twitch;
    static Button button, testUpload, toucheschk, vr, fps, br, sr, abit, recchangeb;
    static EditText etUrl;
    /**
     * Ingest URL that CreateLiveEventTask copies into etUrl. Its starting text "null" is the same
     * string onActivityResult treats as "no URL", so a stream is not started until a real link
     * replaces it.
     */
    public static String ytlink = "null";
    static CheckBox imgoverlaychk, magicButton, vrs, fpsoverlay, recamerachk, micchk, nsChk, txtChk, intChk;
    static RelativeLayout camerachange;
    static Activity rtmpActivity;
    static Boolean yt = false, VRS = false;
    static TextView fpsText, bitText, resText, srText, abitText, recText, micText;
    /**
     * Headset plug receiver, registered at most once while streaming with internal audio so the
     * output route follows plug changes; onDestroy unregisters it.
     */
    OnStreamingHeadsetPlugUn receiver;
    /**
     * Option indexes read from preferences only to choose label text; the values that reach the
     * encoder come from separate "...value" keys read in onActivityResult.
     */
    static int vRes = 0, videofps = 0, vbit = 0, avbit = 0, vsamplerate = 0;
    /**
     * Context used by static code and the tasks for toasts and progress dialogs; it points at the
     * most recently created activity.
     */
    static Context rtmp;
    /**
     * Title, description and privacy that CreateLiveEventTask passes to
     * YouTubeApi.createLiveEvent; they must be set before that task runs.
     */
    static String yttitle, ytdescription, privacy;
    /**
     * Transport and JSON factory shared by every YouTube client that the three tasks build.
     */
    final static HttpTransport transport = AndroidHttp.newCompatibleTransport();
    final static JsonFactory jsonFactory = new GsonFactory();

    /**
     * Used both as the YouTube client's application name and as the log tag for task errors.
     */
    public static final String APP_NAME = "WatchMe";
    /**
     * Request code for the screen-capture grant launched from onClick; onActivityResult matches it
     * to start or cancel the stream.
     */
    private final int REQUEST_CODE = 179;
    public static final String MyPREFERENCES = "MyPrefs";

    /**
     * Static so that static methods and other screens can read the same preference file; onCreate
     * and onActivityResult reopen it.
     */
    public static SharedPreferences prefs;
    SharedPreferences.Editor editor;

    /**
     * Overlay filters created when a stream starts; they occupy separate GL filter slots (image 0,
     * gif 1, text 2), so all three can be active together.
     */
    GifObjectFilterRender gifObjectFilterRender = null;
    ImageObjectFilterRender imageObjectFilterRender = null;
    TextObjectFilterRender textObjectFilterRender = null;

    // Facebook Live
    CallbackManager callbackManager;
    static LoginButton loginButton;
    /**
     * Token from the latest successful Facebook login; fblive uses it for the first Graph request
     * that finds the user's id.
     */
    static AccessToken accessToken;
    /**
     * Set when a stream fails to start; onDestroy then starts the FloatingTB service and clears
     * the flag.
     */
    static Boolean res = false;
    private static final String EMAIL = "email";
    /**
     * False for the first, email-only login, true after fbperm asks for publish rights; the login
     * callback uses it to choose which dialog opens next.
     */
    static Boolean fbpermLogin = false;
    static boolean taktRan;

    /**
     * Starts the second Facebook login with publish_video rights. The flag set here makes the next
     * onSuccess open FBLiveCreateDialog instead of the permission dialog; rtmpActivity must
     * already be set by onCreate.
     */
    public static void fbperm(){
        LoginManager.getInstance().logInWithPublishPermissions(
                rtmpActivity,
                Arrays.asList("publish_video"));
        fbpermLogin = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_example);
        // Static references to this instance let fbperm, fblive and the static tasks act on the
        // live activity.
        rtmpActivity = this;
        rtmp = this;

        prefs = getApplicationContext().getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);

        button = (Button) findViewById(R.id.b_start_stop);
        button.setOnClickListener(this);
        etUrl = (EditText) findViewById(R.id.et_rtp_url1);

        vr = (Button) findViewById(R.id.resolutionButton);
        resText = (TextView) findViewById(R.id.textView32);
        fps = (Button) findViewById(R.id.fpsButton);
        fpsText = (TextView) findViewById(R.id.textView34);
        br = (Button) findViewById(R.id.bitrateButton);
        bitText = (TextView) findViewById(R.id.textView36);
        recamerachk = (CheckBox) findViewById(R.id.recamerachk);

        recchangeb = (Button) findViewById(R.id.recchangeb);
        recText = (TextView) findViewById(R.id.textView61);

        camerachange = (RelativeLayout) findViewById(R.id.recamerachange);

        abitText = (TextView) findViewById(R.id.abitratetext);
        abit = (Button) findViewById(R.id.abitrateButton);

        srText = (TextView) findViewById(R.id.asampleratetext);
        sr = (Button) findViewById(R.id.asamplerateButton);

        micchk = (CheckBox) findViewById(R.id.checkBox5);
        micText = (TextView) findViewById(R.id.textView40);

        toucheschk = (Button) findViewById(R.id.toucheschk);

        btn = (ImageButton) findViewById(R.id.button28);
        twitch = (ImageButton) findViewById(R.id.imageButton6);
        fpsoverlay = (CheckBox) findViewById(R.id.fpsoverlaybut);
        magicButton = (CheckBox) findViewById(R.id.magicbut);
        nsChk = (CheckBox) findViewById(R.id.nsChk);
        imgoverlaychk = (CheckBox) findViewById(R.id.imgoverlaychk);
        txtChk = (CheckBox) findViewById(R.id.txtoverlaychk);
        intChk = (CheckBox) findViewById(R.id.internalsChk);

        // The Twitch button only shows a notice; no stream setup is attached to it.
        twitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "Not yet ready, will be available on next update!!!!! :D", Toast.LENGTH_SHORT).show();
            }
        });

        // Starts the YouTube flow. From API 23 on, GET_ACCOUNTS must be granted first; if it is
        // missing, the request goes out and onRequestPermissionsResult continues. Otherwise a
        // credential with Utils.SCOPES and exponential back-off is built and the account picker
        // opens, whose result arrives as REQUEST_ACCOUNT_PICKER.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pick a Google account for YouTube Live
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(DisplayRtmpActivity.this,
                            Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED
                            ) {
                        ActivityCompat.requestPermissions(DisplayRtmpActivity.this,
                                new String[]{Manifest.permission.GET_ACCOUNTS},
                                REQUEST_GETACCOUNTS);
                    } else {
                        credential = GoogleAccountCredential.usingOAuth2(
                                getApplicationContext(), Arrays.asList(Utils.SCOPES));
                        credential.setBackOff(new ExponentialBackOff());
                        chooseAccount();
                    }
                } else {
                    credential = GoogleAccountCredential.usingOAuth2(
                            getApplicationContext(), Arrays.asList(Utils.SCOPES));
                    credential.setBackOff(new ExponentialBackOff());
                    chooseAccount();
                }
            }
        });

        // The restore calls run before most checkbox listeners are attached, so their setChecked
        // calls do not open the overlay or internal-sound dialogs or rewrite preferences;
        // attaching the listeners first would trigger those side effects on every launch.
        resolution();
        fps();
        bit();
        recamera();
        recameraswap();
        abit();
        sr();
        mic();
        fpsOverlay();
        magicb();
        noiseSupp();
        imgoverlayresolution();
        txtOverlay();
        internalSound();

        testUpload = (Button) findViewById(R.id.button82);
        testUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-cancelable dialog, so the user must pick one of its choices to dismiss it.
                DialogFragment newFragment = new ManualOrInternetDialog();
                newFragment.setCancelable(false);
                newFragment.show(getFragmentManager(), "missiles");
            }
        });

        Button helper = (Button) findViewById(R.id.button74);
        helper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new LiveStreamHelperDialog();
                newFragment.setCancelable(false);
                newFragment.show(getFragmentManager(), "missiles");
            }
        });

        // Checking opens InternalSoundExtraMessageDialog with recording set to 1; only unchecking
        // writes "internalsoundstreaming" here, to 0. onActivityResult reads that key to decide on
        // internal audio and headset routing.
        intChk .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    InternalSoundExtraMessageDialog.recording = 1;
                    DialogFragment newFragment = new InternalSoundExtraMessageDialog();
                    newFragment.setCancelable(false);
                    newFragment.show(getFragmentManager(), "missiles");
                }
                else{
                    SharedPreferences.Editor e = prefs.edit();
                    e.putInt("internalsoundstreaming", 0);
                    e.apply();
                }
            }
        });

        // Checking opens TextOverlayDialog in its recorder mode; unchecking clears
        // "txtoverlaystreamingpathenabled", which onActivityResult checks before calling
        // setTextToStream.
        txtChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor e = prefs.edit();
                if (b){
                    TextOverlayDialog.recorder = 1;
                    DialogFragment newFragment = new TextOverlayDialog();
                    newFragment.show(getFragmentManager(), "missiles");
                }
                else{
                    e.putInt("txtoverlaystreamingpathenabled", 0);
                    e.apply();
                }
            }
        });

        // Same pattern for the image overlay: the dialog handles enabling, and unchecking writes 0
        // to "imgoverlaystreamingpathenabled" so no image or gif filter is applied at the next
        // start.
        imgoverlaychk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor e = prefs.edit();
                if (b){
                    ImageOverlayDialog.recorder = 1;
                    DialogFragment newFragment = new ImageOverlayDialog();
                    newFragment.show(getFragmentManager(), "missiles");
                }
                else{
                    e.putInt("imgoverlaystreamingpathenabled", 0);
                    e.apply();
                }
            }
        });

        // Stores 1 or 0 under "noiseSuppStream"; onActivityResult turns it into the noise
        // suppressor flag passed to prepareAudio.
        nsChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor e = prefs.edit();
                if (b){
                    e.putInt("noiseSuppStream", 1);
                    e.apply();
                }
                else{
                    e.putInt("noiseSuppStream", 0);
                    e.apply();
                }
            }
        });

        // Stores the "magicbuttonstream" flag as 1 or 0; nothing else here reads it.
        magicButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor e = prefs.edit();
                if (b){
                    e.putInt("magicbuttonstream", 1);
                    e.apply();
                }
                else{
                    e.putInt("magicbuttonstream", 0);
                    e.apply();
                }
            }
        });

        // Stores the "fpsoverlaystream" flag as 1 or 0; nothing else here reads it.
        fpsoverlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor e = prefs.edit();
                if (b){
                    e.putInt("fpsoverlaystream", 1);
                    e.apply();
                }
                else{
                    e.putInt("fpsoverlaystream", 0);
                    e.apply();
                }
            }
        });

        toucheschk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new ShowTouchesExplain();
                newFragment.show(getFragmentManager(), "missiles");
            }
        });

        // "streammic" uses 0 for mic on and 1 for mic off, matching onActivityResult, which
        // disables audio when it is 1. Calling setChecked(false) inside this listener fires it
        // again through the unchecked branch, which also stores 1 and shows the disabled label.
        micchk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor e = prefs.edit();
                if (micchk.isChecked()){

                    if (ContextCompat.checkSelfPermission(DisplayRtmpActivity.this,
                            Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {

                        // Probes the mic with a short test recording; if another app holds it, the
                        // box is unchecked and a warning is shown.
                        if (!validateMicAvailability()){
                            micchk.setChecked(false);
                            Toast.makeText(DisplayRtmpActivity.this, getResources().getString(R.string.micW), Toast.LENGTH_LONG).show();
                        }
                        else {
                            micText.setText(getResources().getString(R.string.enabled));
                            e.putInt("streammic", 0);
                            e.apply();
                        }

                    } else {
                        micchk.setChecked(false);
                        micText.setText(getResources().getString(R.string.disabled));
                        e.putInt("streammic", 1);
                        e.apply();
                        // Asks again for storage, audio and camera; denial closes the activity.
                        DisplayRtmpActivity.this.permissionask();
                    }
                }
                else{
                    micText.setText(getResources().getString(R.string.disabled));
                    e.putInt("streammic", 1);
                    e.apply();
                }
            }
        });

        // Opens the sample-rate dialog and then sets its static toolsorrtmp to 1. show() only
        // schedules the fragment transaction, so the flag is already set when the dialog is
        // created on a later main-thread pass.
        sr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new ASampleRateDialog();
                newFragment.show(getFragmentManager(), "missiles");

                ASampleRateDialog.toolsorrtmp = 1;
            }
        });

        abit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new ABitRateDialog();
                newFragment.show(getFragmentManager(), "missiles");

                ABitRateDialog.toolsorrtmp = 1;
            }
        });

        // Stores "streamrecamera" and shows the camera-swap row only while the box is checked.
        recamerachk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor e = prefs.edit();
                if (recamerachk.isChecked()){
                    e.putInt("streamrecamera", 1);
                    e.apply();
                    camerachange.setVisibility(View.VISIBLE);
                }
                else{
                    e.putInt("streamrecamera", 0);
                    e.apply();
                   camerachange.setVisibility(View.GONE);
                }
            }
        });

        // Toggles "streamrecchange" between 0 and 1 and switches the label to match, so
        // recameraswap shows the same text after a restart.
        recchangeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences.Editor e = prefs.edit();

                if (prefs.getInt("streamrecchange", 0) == 0){
                    recText.setText(getResources().getString(R.string.recamerachangeinfoback));
                    e.putInt("streamrecchange", 1);
                    e.apply();
                }
                else {
                    recText.setText(getResources().getString(R.string.recamerachangeinfo));
                    e.putInt("streamrecchange", 0);
                    e.apply();
                }
            }
        });

        // Runs the same toggle as recchangeb for each touch event delivered to the label, without
        // checking the event's action; returning false leaves the event unconsumed.
        recText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                SharedPreferences.Editor e = prefs.edit();

                if (prefs.getInt("streamrecchange", 0) == 0){
                    recText.setText(getResources().getString(R.string.recamerachangeinfoback));
                    e.putInt("streamrecchange", 1);
                    e.apply();
                }
                else {
                    recText.setText(getResources().getString(R.string.recamerachangeinfo));
                    e.putInt("streamrecchange", 0);
                    e.apply();
                }

                return false;
            }
        });

        fps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each settings dialog is shown and then given toolsorrtmp = 1, as in the
                // sample-rate handler; the matching label method rereads the stored index.
                DialogFragment newFragment = new FPSDialog();
                newFragment.show(getFragmentManager(), "missiles");

                FPSDialog.toolsorrtmp = 1;
            }
        });

        br.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new BitRateDialog();
                newFragment.show(getFragmentManager(), "missiles");

                BitRateDialog.toolsorrtmp = 1;
            }
        });

        vr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new ResolutionDialog();
                newFragment.show(getFragmentManager(), "missiles");

                ResolutionDialog.toolsorrtmp = 1;
            }
        });

        // Facebook Live
        LoginManager.getInstance().logOut();

        loginButton = (LoginButton) findViewById(R.id.login_button);
        loginButton.setReadPermissions(Arrays.asList(
                EMAIL));

        callbackManager = CallbackManager.Factory.create();

        // The first successful login opens FacebookPublishVideoPermission; once fbperm has
        // requested publish rights, the next success opens FBLiveCreateDialog and resets the flag.
        // Cancel and error both log out and reset it, so the next try starts from the first step.
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                accessToken = loginResult.getAccessToken();

                if (fbpermLogin == false) {
                    DialogFragment newFragment = new FacebookPublishVideoPermission();
                    newFragment.setCancelable(false);
                    newFragment.show(getFragmentManager(), "missiles");
                }
                else {
                    DialogFragment fbLive = new FBLiveCreateDialog();
                    fbLive.setCancelable(false);
                    fbLive.show(getFragmentManager(), "missiles");
                    fbpermLogin = false;
                }

            }

            @Override
            public void onCancel() {
                LoginManager.getInstance().logOut();
                fbpermLogin = false;
            }

            @Override
            public void onError(FacebookException exception) {
                LoginManager.getInstance().logOut();
                fbpermLogin = false;
            }
        });

        // Checked on every creation; the handler closes the activity if any of the three
        // permissions is denied.
        permissionask();
    }

    /**
     * Google credential shared with the tasks; built in the YouTube button and permission paths
     * and given an account in the REQUEST_ACCOUNT_PICKER branch.
     */
    static GoogleAccountCredential credential;

    /**
     * Creates a Facebook live video and starts streaming to it. With test true it only logs out.
     * Otherwise a first Graph request reads the user's id, and its callback posts to
     * /{id}/live_videos with privacy, status LIVE_NOW, title and description; the returned
     * stream_url is put in etUrl and the start button is clicked.
     */
    public static  void fblive(final String privacy, final String title, final String description, final Boolean test){

        if (test){
            LoginManager.getInstance().logOut();
        }
        else {

            final Bundle params = new Bundle();

            // Privacy is sent as a JSON object: a privacy value P becomes the string
            // {"value":"P"}. With a null privacy, JSONObject.put removes the key, so the parameter
            // becomes {}.
            JSONObject object = new JSONObject();
            try {
                object.put("value", privacy);
            } catch (Exception e1) {
            }
            params.putString("privacy", object.toString());

            params.putString("status", "LIVE_NOW");

            params.putString("description", description);
            params.putString("title", title);

            /* make the API call */
            GraphRequest request = GraphRequest.newMeRequest(
                    accessToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            // A failed request, such as one with no network or an expired token,
                            // gives no object and is reported as the live request's failure is.
                            if (object == null) {
                                Toast.makeText(rtmp, rtmp.getResources().getString(R.string.facebookLogin), Toast.LENGTH_LONG).show();
                                return;
                            }
                            Log.d("streamkey", object.optString("email"));
                            Log.d("streamkey", object.optString("name"));
                            Log.d("streamkey", object.optString("id"));


                            // Uses the SDK's current token rather than the stored accessToken;
                            // both come from the same login.
                            GraphRequest livereq = new GraphRequest(
                                    AccessToken.getCurrentAccessToken(),
                                    "/" + object.optString("id") + "/live_videos",
                                    params,
                                    HttpMethod.POST,
                                    new GraphRequest.Callback() {
                                        public void onCompleted(GraphResponse response) {
                                            /* handle the result */

                                            if (response.getJSONObject() != null) {
                                                Log.d("streamkey", response.getJSONObject().toString());
                                                // performClick starts the capture request only if
                                                // rtmpDisplay exists and is idle; with no display
                                                // yet, onClick starts DRTMPService instead and the
                                                // URL waits in etUrl.
                                                etUrl.setText(response.getJSONObject().optString("stream_url"));
                                                button.performClick();
                                            }
                                            else{
                                                Toast.makeText(rtmp, rtmp.getResources().getString(R.string.facebookLogin), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                    );

                            livereq.executeAsync();
                        }
                    });
            request.executeAsync();
        }
    }

    /**
     * Account name picked for YouTube; it is also set on the shared credential.
     */
    private String mChosenAccountName;

    /**
     * Request codes that onActivityResult and onRequestPermissionsResult use to tell results
     * apart.
     */
    private static final int REQUEST_GOOGLE_PLAY_SERVICES = 0;
    private static final int REQUEST_GMS_ERROR_DIALOG = 1;
    private static final int REQUEST_ACCOUNT_PICKER = 2;
    private static final int REQUEST_AUTHORIZATION = 3;
    private static final int REQUEST_STREAMER = 4;
    private static final int REQUEST_GETACCOUNTS = 5;
    private static final int REQUEST_PERMISSIONS = 10;
    public static final String ACCOUNT_KEY = "accountName";
    /**
     * YouTube broadcast id given to StartEventTask once the stream is running and to EndEventTask
     * when it stops; both run only when conn is 2.
     */
    public static String broadcastId;

    /**
     * credential must already exist; the picker result comes back as REQUEST_ACCOUNT_PICKER.
     */
    private void chooseAccount() {
        startActivityForResult(credential.newChooseAccountIntent(),
                REQUEST_ACCOUNT_PICKER);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that is ignored so teardown goes on.
            try{
                unregisterReceiver(receiver);
            }
            catch (Exception e){
            }
        }

        // After a failed start, the FloatingTB service is started as this activity goes away, and
        // the flag is cleared so it happens once per failure.
        if (res){
            Intent intent = new Intent(this, FloatingTB.class);
            startService(intent);
            res = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no stream object yet, the ongoing "waiting setup" notification is posted again; it
        // replaces the old one because the id is fixed.
        if (DRTMPService.rtmpDisplay == null) {
            createNotification();
        }

        if (DRTMPService.rtmpDisplay != null) {
           // While a stream is running, reopening the screen shows a notice and sends the task to
           // the back.
           if (DRTMPService.rtmpDisplay.isStreaming()){
               Toast.makeText(this, getResources().getString(R.string.isRecording), Toast.LENGTH_SHORT).show();
               moveTaskToBack(false);
           }
        }
    }

    /**
     * Each restore method maps a stored flag to a checkbox; a missing key reads as 0, which leaves
     * the box unchecked.
     */
    public void internalSound(){
        if (prefs.getInt("internalsoundstreaming", 0) == 1){
            intChk.setChecked(true);
        }
        else {
            intChk.setChecked(false);
        }
    }

    public void txtOverlay(){
        if (prefs.getInt("txtoverlaystreamingpathenabled", 0) == 1){
            txtChk.setChecked(true);
        }
        else {
            txtChk.setChecked(false);
        }
    }

    public void noiseSupp(){
        if (prefs.getInt("noiseSuppStream", 0) == 1){
            nsChk.setChecked(true);
        }
        else {
            nsChk.setChecked(false);
        }
    }

    public void imgoverlayresolution(){
        if (prefs.getInt("imgoverlaystreamingpathenabled", 0) == 0){
            imgoverlaychk.setChecked(false);
        }
        else {

            imgoverlaychk.setChecked(true);
        }
    }

    public void magicb(){
        if (prefs.getInt("magicbuttonstream", 0) == 0){
            magicButton.setChecked(false);
        }
        else {

            magicButton.setChecked(true);
        }
    }

    public void fpsOverlay(){
        if (prefs.getInt("fpsoverlaystream", 0) == 0){
            fpsoverlay.setChecked(false);
        }
        else {

            fpsoverlay.setChecked(true);
        }
    }

    /**
     * A stored 0, the default, means mic on, but the box is checked only if RECORD_AUDIO is
     * granted and the test recording succeeds; otherwise it is unchecked without changing the
     * stored value, because the listener is not attached yet.
     */
    public void mic(){
        if (prefs.getInt("streammic", 0) == 0){

            // validate that the mic is working ok
            if (ContextCompat.checkSelfPermission(DisplayRtmpActivity.this,
                    Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {

                if (!validateMicAvailability()){
                    micchk.setChecked(false);
                    Toast.makeText(DisplayRtmpActivity.this, getResources().getString(R.string.micW), Toast.LENGTH_LONG).show();
                }
                else {
                    micText.setText(getResources().getString(R.string.enabled));
                    micchk.setChecked(true);
                }

            } else {
                micchk.setChecked(false);
            }


        }
        else if (prefs.getInt("streammic", 0) == 1){

            micText.setText(getResources().getString(R.string.disabled));
            micchk.setChecked(false);
        }
    }

    /**
     * Label only: index 0 to 6 picks the displayed rate, 0 being 44100 Hz; other indexes leave the
     * text unchanged. The rate sent to the encoder comes from "streamsampleratevalue".
     */
    public void sr(){
        vsamplerate = prefs.getInt("streamsamplerate", 0);

        if (vsamplerate == 0){
            srText.setText("44100 Hz");
        }
        else if(vsamplerate == 1){
            srText.setText("48 kHz");
        }
        else if(vsamplerate == 2){
            srText.setText("96 kHz");
        }
        else if(vsamplerate == 3){
            srText.setText("22050 Hz");
        }
        else if(vsamplerate == 4){
            srText.setText("16 kHz");
        }
        else if(vsamplerate == 5){
            srText.setText("11025 Hz");
        }
        else if(vsamplerate == 6) {
            srText.setText("8 kHz");
        }
    }

    /**
     * Label only: index 0 to 4 picks the displayed bitrate, 0 being 128 Kbits; the encoder value
     * comes from "streamabitvalue".
     */
    public void abit(){
        avbit = prefs.getInt("streamabitrate", 0);

        if (avbit == 0){
            abitText.setText("128 Kbits");
        }
        else if(avbit == 1){
            abitText.setText("160 Kbits");
        }
        else if(avbit == 2){
            abitText.setText("96 Kbits");
        }
        else if(avbit == 3){
            abitText.setText("64 Kbits");
        }
        else if(avbit == 4){
            abitText.setText("32 Kbits");
        }

    }

    public void recamera(){
        if (prefs.getInt("streamrecamera", 0) == 0){
            recamerachk.setChecked(false);
            camerachange.setVisibility(View.GONE);
        }
        else if (prefs.getInt("streamrecamera", 0) == 1){
            recamerachk.setChecked(true);
            camerachange.setVisibility(View.VISIBLE);
        }
    }

    public void recameraswap(){

        if (prefs.getInt("streamrecchange", 0) == 0){
            recText.setText(getResources().getString(R.string.recamerachangeinfo));
        }
        else if (prefs.getInt("streamrecchange", 0) == 1){
            recText.setText(getResources().getString(R.string.recamerachangeinfoback));
        }
    }

    /**
     * Shows the stored bits-per-second value divided by 1024; for example 3072000 / 1024 shows
     * "3000 Kbps". A stored 0 shows 4000 Kbps, matching the 4000 * 1024 default set in
     * onActivityResult.
     */
    public void bit(){
        vbit = prefs.getInt("streambitvalue", 0);

        if (vbit == 0){
           bitText.setText("4000 Kbps");
        }
        else{

            bitText.setText(String.valueOf(vbit/1024) + " Kbps");
        }
    }

   /**
    * Static so it can be called without an instance; index 5 shows the custom text saved under
    * "streamcRes" instead of a fixed size.
    */
   public static void resolution(){

       vRes = prefs.getInt("streamresolution", 0);

        if (vRes == 0){
            resText.setText("1280x720 (HD)");
        }
        else if(vRes == 1){
            resText.setText("1920x1080 (FHD)");
        }
        else if(vRes == 2){
            resText.setText("854x480");
        }
        else if(vRes == 3){
            resText.setText("640x360");
        }
        else if(vRes == 4) {
            resText.setText("426x240");
        }
        else if(vRes == 5){
            resText.setText(prefs.getString("streamcRes", ""));
        }
        else if(vRes == 6) {
            resText.setText("2560x1440 (2K)");
        }
    }

   /**
    * Label only: index 0 to 5 picks the displayed frame rate, 0 being 30 FPS; the encoder value
    * comes from "streamfpsvalue".
    */
   public void fps(){
       videofps = prefs.getInt("streamfps", 0);

        if (videofps == 0){
            fpsText.setText("30 FPS");
        }
        else if(videofps == 1){
            fpsText.setText("60 FPS");
        }
        else if(videofps == 2){
            fpsText.setText("50 FPS");
        }
        else if(videofps == 3){
            fpsText.setText("45 FPS");
        }
        else if(videofps == 4){
            fpsText.setText("25 FPS");
        }
        else if(videofps == 5) {
            fpsText.setText("20 FPS");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A one-element array so the account name can be held in a final local.
        final String[] accountName = new String[1];

        // Capture granted: turn preferences into encoder parameters, prepare, start and decorate
        // the stream. This path expects DRTMPService.rtmpDisplay to exist, since onClick launches
        // REQUEST_CODE only when it does.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            prefs = getApplicationContext().getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);

            int value;

            // audio

            if (prefs.getInt("streamabitvalue", 0) == 0){
                ABitrate = 128 * 1000;
            }
            else{
                ABitrate = prefs.getInt("streamabitvalue", 0);
            }

            if (prefs.getInt("streamsampleratevalue", 0) == 0){
                AsampleRate = 44100;
            }
            else{
                AsampleRate = prefs.getInt("streamsampleratevalue", 0);
            }
            // Stereo is fixed on and echo cancelling fixed off; only the noise suppressor follows
            // a stored setting.
            AisStereo = true;
            // echo and noise suppression
            AechoCanceler = false;

            AnoiseSuppressor = false;
            if (prefs.getInt("noiseSuppStream", 0) == 1){
                AnoiseSuppressor = true;
            }
            else{
                AnoiseSuppressor = false;
            }

            // video

            value = prefs.getInt("streamresolution", 0);

            if (value == 0){
                Height = 720;
                Width = 1280;
            }
            else if (value == 1){
                Height = 1080;
                Width = 1920;
            }
            else if (value == 2){
                Height = 480;
                Width = 854;
            }
            else if (value == 3){
                Height = 360;
                Width = 640;
            }
            else if (value == 4){
                Height = 240;
                Width = 426;
            }
            else if (value == 6){
                Height = 1440;
                Width = 2560;
            }

            // Frame rate defaults to 30 and video bitrate to 4000 * 1024 = 4096000 bits/s when
            // nothing is stored.
            if (prefs.getInt("streamfpsvalue", 0) == 0){
                FPS = 30;
            }
            else{
                FPS = prefs.getInt("streamfpsvalue", 0);
            }
            if (prefs.getInt("streambitvalue", 0) == 0){
               Bitrate = 4000 * 1024;
            }
            else{
                Bitrate = prefs.getInt("streambitvalue", 0);
            }
            HWRotation = false;
            Rotation = 0;
            // The screen density is passed to prepareVideo for the capture display.
            DPI = getResources().getDisplayMetrics().densityDpi;
            Boolean intaudio;
            if (prefs.getInt("internalsoundstreaming", 0) == 1){
                intaudio = true;
            }
            else {
                intaudio = false;
            }

            // prepareVideo runs only if prepareAudio succeeded, because || stops at the first
            // failed result. On failure, conn is cleared and res is set, so onDestroy starts
            // FloatingTB.
            if (!DRTMPService.rtmpDisplay.prepareAudio(ABitrate, AsampleRate, AisStereo, AechoCanceler, AnoiseSuppressor, intaudio)
                    || !DRTMPService.rtmpDisplay.prepareVideo(Width, Height, FPS, Bitrate, Rotation, DPI, MediaFormat.MIMETYPE_VIDEO_AVC)) {
                conn = 0;
                Toast.makeText(this, "Error preparing stream, This device cant do it", Toast.LENGTH_SHORT).show();

                res = true;
                return;

            }
            // Hands the capture grant to the stream object; it must come before startStream.
            DRTMPService.rtmpDisplay.setIntentResult(resultCode, data);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                DRTMPService.rtmpDisplay.setIntentResult(resultCode, data);

                // With internal audio, the output route is set from the current wired-headset
                // state, and a plug receiver is registered once so later plug changes are
                // followed.
                if (intaudio) {
                    AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    if (audio.isWiredHeadsetOn()) {
                        DRTMPService.rtmpDisplay.changeOutput(true);
                        Log.d("akoustika", "on");
                    } else {
                        DRTMPService.rtmpDisplay.changeOutput(false);
                        Log.d("akoustika", "off");
                    }

                    IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
                    if (receiver == null) {
                        receiver = new OnStreamingHeadsetPlugUn();
                        registerReceiver(receiver, filter);
                    }
                }

                // "null", the starting value of ytlink, and an empty field both count as no URL
                // and lead to the failure branch below.
                if (!etUrl.getText().toString().equals("null") && !etUrl.getText().toString().equals("")) {

                    // The URL field is locked while streaming; onClick unlocks it when the stream
                    // stops.
                    etUrl.setEnabled(false);
                    // Store path
                    if (prefs.getString("spath", "").equals("") | prefs.getString("spath", "") == null) {

                        STORE_DIRECTORY = Environment.getExternalStorageDirectory().toString() + "/ScreenSync/Screenshots/";
                    } else {
                        STORE_DIRECTORY = prefs.getString("spath", "");
                    }

                    File storeDirectory = new File(STORE_DIRECTORY);
                    if (!storeDirectory.exists()) {
                        storeDirectory.mkdirs();
                    }

                    // The mic is switched after the stream starts: a stored 1 disables audio, any
                    // other value enables it.
                    DRTMPService.rtmpDisplay.startStream(etUrl.getText().toString());
                    if (prefs.getInt("streammic", 0) == 1){
                        DRTMPService.rtmpDisplay.disableAudio();
                    }
                    else {
                        DRTMPService.rtmpDisplay.enableAudio();
                    }

                    // A stored path ending in "gif" uses the animated gif filter; any other path
                    // uses the still-image filter.
                    if (prefs.getInt("imgoverlaystreamingpathenabled", 0) == 1) {

                        // gif or image
                        if (prefs.getString("imgoverlaystreamingpath", "").endsWith("gif")) {

                            setGifToStream();
                        } else {
                            setImageToStream();
                        }
                    }

                    if (prefs.getInt("txtoverlaystreamingpathenabled", 0) == 1) {

                        setTextToStream();
                    }

                    // For YouTube (conn 2), the task goes to the back only after StartEventTask
                    // has asked YouTube to start the broadcast; other streams go to the back at
                    // once.
                    if (conn == 2){
                        new StartEventTask().execute(broadcastId);
                    }
                    else {
                        moveTaskToBack(true);
                    }
                } else {
                    // No usable URL: the message depends on whether the YouTube flow was active,
                    // then both services are stopped, the notification is posted again, the field
                    // is cleared and the start label restored.
                    if (conn == 2){
                        conn = 0;
                        Toast.makeText(DisplayRtmpActivity.this, "You need to enable Youtube Live Streaming through YouTube - Creator Studio - Live Streaming", Toast.LENGTH_LONG).show();
                        res = true;
                    }
                    else {
                        conn = 0;
                        Toast.makeText(DisplayRtmpActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                        res = true;
                    }

                    stopService(new Intent(getApplicationContext(), FloatingWindowService.class));
                    stopService(new Intent(getApplicationContext(), DRTMPService.class));
                    createNotification();
                    createNotification();
                    etUrl.getText().clear();
                    button.setText(getResources().getString(R.string.start_button));

                }
            }

        } else if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_CANCELED) {

            button.setText(getResources().getString(R.string.start_button));

        } else if (requestCode == REQUEST_AUTHORIZATION) {
            if (resultCode != Activity.RESULT_OK) {
                chooseAccount();
            }
        } else if (requestCode == REQUEST_ACCOUNT_PICKER) {
            if (resultCode == Activity.RESULT_OK && data != null
                    && data.getExtras() != null) {
                accountName[0] = data.getExtras().getString(
                        AccountManager.KEY_ACCOUNT_NAME);
                if (accountName[0] != null) {
                    mChosenAccountName = accountName[0];
                    credential.setSelectedAccountName(accountName[0]);
                    DialogFragment newFragment = new YTLCreateDialog();
                    newFragment.setCancelable(false);
                    newFragment.show(getFragmentManager(), "missiles");
                }
            }

        } else if (requestCode == REQUEST_PERMISSIONS && resultCode != Activity.RESULT_OK) {
            Toast.makeText(this, "Screen Cast Permission Denied", Toast.LENGTH_SHORT).show();
            finish();
        }
        else {
            // Facebook
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    //FILTERS
    private void setGifToStream() {
        Display display = getWindowManager().getDefaultDisplay();
        //Prepare overlay to stream
        Point size = new Point();
        display.getSize(size);
        // Overlay size is given as a percentage of the stream size.
        int streamWidth = DRTMPService.rtmpDisplay.getStreamWidth();
        int streamHeight = DRTMPService.rtmpDisplay.getStreamHeight();
        try {
            File f = new File(prefs.getString("imgoverlaystreamingpath", ""));
            InputStream is = new FileInputStream(f);
            gifObjectFilterRender = new GifObjectFilterRender();
            gifObjectFilterRender.setGif(is);
            // The gif filter takes GL slot 1.
            DRTMPService.rtmpDisplay.getGlInterface().setFilter(1, gifObjectFilterRender);
            // Integer arithmetic runs before the float conversion, so the percentage is truncated:
            // a 300-pixel overlay on a 1280-pixel stream gives 300 * 100 / 1280 = 23, not 23.4.
            // Alpha is stored as 0 to 100, so 75 gives 0.75.
            float streamSizeX = prefs.getInt("imgoverlaystreamingwidth", 0) * 100 / (streamWidth);
            float streamSizeY = prefs.getInt("imgoverlaystreamingheight", 0) * 100 / (streamHeight);
            float alpha = prefs.getInt("imgoverlaystreamingalpha", 0) / (float) 100;

            gifObjectFilterRender.setAlpha(alpha);
            gifObjectFilterRender.setScale(streamSizeX, streamSizeY);
            // The first digit is the row, 0 for bottom and 2 for top; the second is the column, 0
            // for right and 2 for left. An empty or unknown code leaves the filter's position
            // unchanged.
            String pos = prefs.getString("imgoverlaystreamingpos", "");

            // 00 01 02
            // 10 11 12
            // 20 21 22
            if (pos.equals("00")) {
                gifObjectFilterRender.setPosition(TranslateTo.BOTTOM_RIGHT);
            } else if (pos.equals("01")) {
                gifObjectFilterRender.setPosition(TranslateTo.BOTTOM);
            } else if (pos.equals("02")) {
                gifObjectFilterRender.setPosition(TranslateTo.BOTTOM_LEFT);
            } else if (pos.equals("10")) {
                gifObjectFilterRender.setPosition(TranslateTo.RIGHT);
            } else if (pos.equals("11")) {
                gifObjectFilterRender.setPosition(TranslateTo.CENTER);
            } else if (pos.equals("12")) {
                gifObjectFilterRender.setPosition(TranslateTo.LEFT);
            } else if (pos.equals("20")) {
                gifObjectFilterRender.setPosition(TranslateTo.TOP_RIGHT);
            } else if (pos.equals("21")) {
                gifObjectFilterRender.setPosition(TranslateTo.TOP);
            } else if (pos.equals("22")) {
                gifObjectFilterRender.setPosition(TranslateTo.TOP_LEFT);
            }
        }
        catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void setImageToStream() {

        Display display = getWindowManager().getDefaultDisplay();
        //Prepare overlay to stream
        Point size = new Point();
        display.getSize(size);
        int streamWidth = DRTMPService.rtmpDisplay.getStreamWidth();
        int streamHeight = DRTMPService.rtmpDisplay.getStreamHeight();
        // check if there the default logo is selected
        imageObjectFilterRender = new ImageObjectFilterRender();
        // The image filter takes GL slot 0 and is installed before its bitmap is set.
        DRTMPService.rtmpDisplay.getGlInterface().setFilter(0, imageObjectFilterRender);
        // The value "screensync" selects the bundled watermark drawable; any other value is
        // decoded from the file system, where BitmapFactory.decodeFile gives null for a file it
        // cannot decode.
        if (prefs.getString("imgoverlaystreamingpath", "").equals("screensync")) {
            imageObjectFilterRender.setImage(BitmapFactory.decodeResource(getResources(), R.drawable.newvideowatermark));
        } else {
            imageObjectFilterRender.setImage(BitmapFactory.decodeFile((prefs.getString("imgoverlaystreamingpath", ""))));
        }
        // Same truncated integer percentage and 0 to 100 alpha scale as the gif overlay.
        float streamSizeX = prefs.getInt("imgoverlaystreamingwidth", 0) * 100 / (streamWidth);
        float streamSizeY = prefs.getInt("imgoverlaystreamingheight", 0) * 100 / (streamHeight);
        float alpha = prefs.getInt("imgoverlaystreamingalpha", 0) / (float) 100;

        imageObjectFilterRender.setAlpha(alpha);
        imageObjectFilterRender.setScale(streamSizeX, streamSizeY);

        String pos = prefs.getString("imgoverlaystreamingpos", "");
        // 00 01 02
        // 10 11 12
        // 20 21 22
        if (pos.equals("00")){

            imageObjectFilterRender.setPosition(TranslateTo.BOTTOM_RIGHT);
        }
        else if (pos.equals("01")){

            imageObjectFilterRender.setPosition(TranslateTo.BOTTOM);
        }
        else if (pos.equals("02")){

            imageObjectFilterRender.setPosition(TranslateTo.BOTTOM_LEFT);
        }
        else if (pos.equals("10")){

            imageObjectFilterRender.setPosition(TranslateTo.RIGHT);
        }
        else if (pos.equals("11")){

            imageObjectFilterRender.setPosition(TranslateTo.CENTER);
        }
        else if (pos.equals("12")){

            imageObjectFilterRender.setPosition(TranslateTo.LEFT);
        }
        else if (pos.equals("20")){

            imageObjectFilterRender.setPosition(TranslateTo.TOP_RIGHT);
        }
        else if (pos.equals("21")){

            imageObjectFilterRender.setPosition(TranslateTo.TOP);
        }
        else if (pos.equals("22")){

            imageObjectFilterRender.setPosition(TranslateTo.TOP_LEFT);
        }
    }

    void setTextToStream() {

        Display display = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        //Prepare overlay to stream
        Point size = new Point();
        display.getSize(size);

        // The text width is multiplied by 3 at 640 dpi and by 2 at 480 dpi; any other density uses
        // 1.
        int resolution = getResources().getDisplayMetrics().densityDpi;

        int xdpi = 1;
        if (resolution == 640){
            xdpi = 3;
        }
        else if (resolution == 480){
            xdpi = 2;
        }
        int streamWidth = DRTMPService.rtmpDisplay.getStreamWidth();
        int streamHeight = DRTMPService.rtmpDisplay.getStreamHeight();
        textObjectFilterRender = new TextObjectFilterRender();
        // The text filter takes GL slot 2, so it can sit beside an image or gif overlay.
        DRTMPService.rtmpDisplay.getGlInterface().setFilter(2, textObjectFilterRender);
        textObjectFilterRender.setText(prefs.getString("txtoverlaystreamingpath", ""), prefs.getInt("txtoverlaystreamingwidth", 0), prefs.getInt("txtoverlaystreamingheight", 0));

        // Width grows with the stored width value, the density factor and the text length. For
        // example, a value of 30 at 480 dpi with "LIVE" on a 1280-wide stream gives 30 * 2 * 4 *
        // 100 / 1280 = 18, truncated from 18.75.
        float streamSizeX = ((prefs.getInt("txtoverlaystreamingwidth", 0) * (xdpi) * prefs.getString("txtoverlaystreamingpath", "").length()) * 100) / (streamWidth);
        // Height is a fixed 75 pixels as a percentage: on a 720-high stream, 7500 / 720 = 10,
        // truncated.
        float streamSizeY = 75 * 100 / (streamHeight);

        float alpha = prefs.getInt("txtoverlaystreamingalpha", 0) / (float)100;

        textObjectFilterRender.setAlpha(alpha);
        textObjectFilterRender.setScale(streamSizeX, streamSizeY);

        // Uses the same row-column position codes as the image overlays, read from the text
        // overlay's own key.
        String pos = prefs.getString("txtoverlaystreamingpos", "");
        // 00 01 02
        // 10 11 12
        // 20 21 22
        if (pos.equals("00")){

            textObjectFilterRender.setPosition(TranslateTo.BOTTOM_RIGHT);
        }
        else if (pos.equals("01")){

            textObjectFilterRender.setPosition(TranslateTo.BOTTOM);
        }
        else if (pos.equals("02")){

            textObjectFilterRender.setPosition(TranslateTo.BOTTOM_LEFT);
        }
        else if (pos.equals("10")){

            textObjectFilterRender.setPosition(TranslateTo.RIGHT);
        }
        else if (pos.equals("11")){

            textObjectFilterRender.setPosition(TranslateTo.CENTER);
        }
        else if (pos.equals("12")){

            textObjectFilterRender.setPosition(TranslateTo.LEFT);
        }
        else if (pos.equals("20")){

            textObjectFilterRender.setPosition(TranslateTo.TOP_RIGHT);
        }
        else if (pos.equals("21")){

            textObjectFilterRender.setPosition(TranslateTo.TOP);
        }
        else if (pos.equals("22")){

            textObjectFilterRender.setPosition(TranslateTo.TOP_LEFT);
        }
    }

    @Override
    public void onClick(View v) {

        // With no stream object, the button only starts DRTMPService, as a foreground service from
        // API 26, and only after the mic test passes; a failed test unchecks the mic box and
        // nothing starts.
        if (DRTMPService.rtmpDisplay == null) {

            if (!validateMicAvailability()){
                micchk.setChecked(false);
                Toast.makeText(DisplayRtmpActivity.this, getResources().getString(R.string.micW), Toast.LENGTH_LONG).show();
            }
            else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(new Intent(DisplayRtmpActivity.this, DRTMPService.class));
                } else {
                    startService(new Intent(DisplayRtmpActivity.this, DRTMPService.class));
                }
            }

        } else {
            // Idle stream: the label switches to stop before the capture prompt, and
            // onActivityResult resets it if the user refuses.
            if (!DRTMPService.rtmpDisplay.isStreaming()) {
                button.setText(getResources().getString(R.string.stop_button));
                startActivityForResult(DRTMPService.rtmpDisplay.sendIntent(), REQUEST_CODE);
            } else {
                button.setText(getResources().getString(R.string.start_button));
                // Bandwidth sampling and the connection listener are stopped before the stream
                // itself.
                DRTMPService.uploadBandwidthSampler.stopSampling();
                DRTMPService.connectionClassManager.remove();
                //stop stream
                DRTMPService.rtmpDisplay.stopStream();
                // Clearing the shared reference sends the next click down the service-start path
                // and lets onResume post the waiting notification again.
                DRTMPService.rtmpDisplay = null;
                etUrl.setEnabled(true);
                etUrl.getText().clear();
                stopService(new Intent(getApplicationContext(), FloatingWindowService.class));
                stopService(new Intent(getApplicationContext(), DRTMPService.class));

                //init ui
                loginButton.setEnabled(true);

                btn.setEnabled(true);
                vr.setEnabled(true);
                fps.setEnabled(true);
                br.setEnabled(true);
                recchangeb.setEnabled(true);
                abit.setEnabled(true);
                sr.setEnabled(true);
                recamerachk.setEnabled(true);
                micchk.setEnabled(true);

                // conn 1 ends a Facebook session by logging out; conn 2 ends the YouTube broadcast
                // through EndEventTask with the stored broadcastId.
                if (conn == 1){
                    // facebook live logout
                    LoginManager.getInstance().logOut();
                }
                else if (conn == 2){
                    new EndEventTask().execute(broadcastId);
                }

                // Resetting conn makes the next stream plain unless a YouTube or Facebook flow
                // sets it again.
                conn = 0;
            }
        }
    }

    /**
     * Which service the current stream belongs to, as onClick and onActivityResult read it: 0
     * none, 1 Facebook, 2 YouTube.
     */
    static int conn = 0;

    public void createNotification() {

        // A fixed id makes each call replace the same notification instead of adding another.
        int notificationId = 100;
        String channelId = "my_channel_01";

        // Use RemoteViews to bind custom layouts into Notification
        RemoteViews mRemoteViewsSet = new RemoteViews(getPackageName(), R.layout.notification_widget_stream);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist from API 26; creating one that already exists leaves it as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            CharSequence name = "Channel human readable title";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
            mNotificationManager.createNotificationChannel(mChannel);

        }

        // Use NotificationCompat.Builder to set up our notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        builder.setSmallIcon(R.drawable.logo);
        // Ongoing and not auto-cancelled, so the user cannot swipe it away while it waits.
        builder.setAutoCancel(false);
        builder.setOngoing(true);

        builder.setCustomContentView(mRemoteViewsSet);
        builder.setChannelId(channelId);

        Intent notificationIntent = new Intent(this, StopStream.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(StopStream.class);

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(notificationIntent);

        // The stop button is given an intent to StopStream, but it and both other buttons are
        // hidden in this waiting state, with only the waiting text shown.
        mRemoteViewsSet.setOnClickPendingIntent(R.id.button8, PendingIntent.getActivity(this, 0, notificationIntent, 0));
        mRemoteViewsSet.setViewVisibility(R.id.button8, View.INVISIBLE);

        mRemoteViewsSet.setViewVisibility(R.id.button56, View.INVISIBLE);
        mRemoteViewsSet.setViewVisibility(R.id.button57, View.INVISIBLE);

        mRemoteViewsSet.setTextViewText(R.id.textView47, getResources().getString(R.string.waitingsetup));

        mNotificationManager.notify(notificationId, builder.build());

    }

    public void permissionask(){
        // Checks storage, audio and camera together; the rationale and settings dialogs come from
        // the permissions library.
        Permissions.check(this/*context*/, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA},
                getResources().getString(R.string.label_permissions), new Permissions.Options()
                        .setRationaleDialogTitle("Permissions needed")
                        .setSettingsDialogTitle("Warning"), new PermissionHandler() {
                    @Override
                    public void onGranted() {
                    }

                    @Override
                    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                        // permission denied, block the feature.
                        Toast.makeText(DisplayRtmpActivity.this, getResources().getString(R.string.label_permissions_not_given), Toast.LENGTH_SHORT).show();
                        // Any denial closes the activity, so the screen never runs without these
                        // permissions.
                        finish();
                    }
                });
    }

    /**
     * Called when the user is prompted to grant runtime permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // A GET_ACCOUNTS grant continues the YouTube flow just as the button does when the
        // permission already exists; a denial does nothing more.
        if (requestCode == REQUEST_GETACCOUNTS) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                credential = GoogleAccountCredential.usingOAuth2(
                        getApplicationContext(), Arrays.asList(Utils.SCOPES));
                credential.setBackOff(new ExponentialBackOff());
                chooseAccount();
            }
        }

    }

    /**
     * Opens the microphone at 44100 Hz mono and checks that the recorder is idle and can actually
     * enter the recording state. A recorder that throws on start counts as unavailable, and it is
     * always released, so the check does not keep the mic busy.
     */
    static boolean validateMicAvailability(){
        Boolean available = true;
        // The constructor is outside the try, so only failures from the state checks, start and
        // stop are caught as unavailable.
        AudioRecord recorder =
                new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_DEFAULT, 44100);
        try{
            if(recorder.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED ){
                available = false;
            }

            recorder.startRecording();
            if(recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING){
                recorder.stop();
                available = false;

            }
            recorder.stop();
        } catch (IllegalStateException e) {
            // A recorder that could not be initialized, such as with the mic busy, cannot start.
            available = false;
        } finally{
            recorder.release();

        }

        return(available);
    }

    /**
     * Ends the YouTube broadcast whose id is given as the first parameter, behind a progress
     * dialog; an empty parameter list skips the call.
     */
    private class EndEventTask extends AsyncTask<String, Void, Void> {
        // ProgressDialog class is deprecated.
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(DisplayRtmpActivity.rtmp, null, "end event", true);

        }

        @Override
        protected Void doInBackground(String... params) {
            // Each run builds its own client from the shared transport, JSON factory and
            // credential.
            YouTube youtube =
                    new YouTube.Builder(transport, jsonFactory, DisplayRtmpActivity.credential)
                            .setApplicationName(APP_NAME)
                            .build();

            try {
                if (params.length >= 1) {

                    YouTubeApi.endEvent(youtube, params[0]);
                }
            } catch (UserRecoverableAuthIOException userRecoverableException) {
                startActivityForResult(
                        userRecoverableException.getIntent(),
                        REQUEST_AUTHORIZATION);
            } catch (IOException e) {

                Log.e(APP_NAME, "", e);

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Hide progress dialog
            progressDialog.dismiss();

        }
    }

    /**
     * Starts the YouTube broadcast given as the first parameter once the RTMP stream is running;
     * params[0] is read without a length check, so a broadcast id must be passed.
     */
    private class StartEventTask extends AsyncTask<String, Void, Void> {
        // ProgressDialog class is deprecated.
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(DisplayRtmpActivity.rtmp, null, "starting event", true);

        }

        @Override
        protected Void doInBackground(String... params) {
            YouTube youtube =
                    new YouTube.Builder(transport, jsonFactory, DisplayRtmpActivity.credential)
                            .setApplicationName(APP_NAME)
                            .build();

            try {
                YouTubeApi.startEvent(youtube, params[0]);

            } catch (UserRecoverableAuthIOException userRecoverableException) {
                startActivityForResult(
                        userRecoverableException.getIntent(),
                        REQUEST_AUTHORIZATION);
            } catch (IOException e) {
                Log.e(APP_NAME, "", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Hide progress dialog
            progressDialog.dismiss();

            // The task goes to the back after the start request finishes, whether or not it
            // succeeded.
            moveTaskToBack(true);

        }
    }

    /**
     * Static task that creates a YouTube live event from yttitle, ytdescription and privacy, then
     * starts the stream. It reaches the activity through the static rtmp, rtmpActivity, etUrl and
     * button fields, because a static nested class has no outer instance.
     */
    static class CreateLiveEventTask extends AsyncTask<Void, Void, List<EventData>> {
        // ProgressDialog class is deprecated.
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(rtmp, null, "creating event", true);

        }

        @Override
        protected List<EventData> doInBackground(Void... params) {
            YouTube youtube;

            List<EventData> result = null;

            youtube =
                    new YouTube.Builder(transport, jsonFactory, DisplayRtmpActivity.credential)
                            .setApplicationName(APP_NAME)
                            .build();
            try {
                String startDateTime = new Date().toString();

                // After creating the event, the live event list is fetched; that list becomes the
                // task's result, but onPostExecute does not use it.
                YouTubeApi.createLiveEvent(youtube, yttitle, ytdescription, privacy);

                result = YouTubeApi.getLiveEvents(youtube);
            } catch (UserRecoverableAuthIOException userRecoverableException) {
                // A recoverable auth error opens the consent screen through the stored activity,
                // returning as REQUEST_AUTHORIZATION.
                rtmpActivity.startActivityForResult(
                        userRecoverableException.getIntent(),
                        REQUEST_AUTHORIZATION);
            } catch (IOException e) {

                Log.e(APP_NAME, "", e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(List<EventData> result) {

            // Hide progress dialog
            progressDialog.dismiss();

            // Copies ytlink as it stands and clicks start; if it still holds "null",
            // onActivityResult treats it as no URL and shows the YouTube setup message when conn
            // is 2.
            etUrl.setText(ytlink);
            button.performClick();

        }
    }
}
