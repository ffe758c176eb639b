/*
 * Shows and edits screenshot and screen-recording options stored in the private SharedPreferences
 * file MyPrefs. onCreate binds every view, then runs a series of restore methods that read each
 * key and set the matching checkbox, label or icon, and only after that attaches listeners that
 * write changes back with apply() or open dialog fragments for multi-choice values. Views, the
 * preference handle and several cached values are static, so they hold the widgets and values of
 * the most recently created instance, and ToolsmA tracks the live instance until onDestroy clears
 * it. Chosen directories return through onActivityResult and are saved with a trailing slash.
 */
package com.alnevio.screensyncdonation;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.alexjlockwood.floatingcamera.FloatingWindowService;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;
import net.rdrei.android.dirchooser.DirectoryChooserFragment;

public class Tools extends AppCompatActivity {
	/**
	 * Static labels; each points at a view of the latest created instance, since onCreate
	 * reassigns them all.
	 */
	static TextView videoEncText, resText, ssoundText, fpsText, bitText, vsaveText, abitText, srText, format, savep, proxyt, portt, proxyh, add, flh, recText, maxdurtext1, maxdurtext2, micText, shakeh, comboh, orientationText;
	static CheckBox micchk, shakechk, autoS, flchk, combochk, recamerachk, chk, sshotsoundchk, cDuration, cdChk, instaStorychk,fpsoverlay,magicButton,imgoverlaychk,nsChk,txtChk,intChk;
	static RelativeLayout camerachange,instaMaxDur,cMaxDur;
	Button fps, br, vr, videoPreset, vsave, recchangeb, proxyb, sr, abit,orientationButton,encoderButton,toucheschk,currentMaxDur;
	/**
	 * Cached copies of preference codes, filled by the restore methods (abit, sr, fps, bit,
	 * resolution) and by the read of "format" in onCreate; port mirrors "proxyp".
	 */
	static int port, imgformat, avbit, vsamplerate,videofps,vbit,vRes;
	static Activity ToolsmA;
	/**
	 * Read and reset in onDestroy: when true, destroying this screen starts the FloatingTB service
	 * once.
	 */
	static boolean res;
	static ImageView soundimage, imgfor;
	static SharedPreferences prefs;
	public static final String MyPREFERENCES = "MyPrefs" ;
	SharedPreferences.Editor editor;
	static String proxy;
	/**
	 * Request code matched in onRequestPermissionsResult.
	 */
	private static final int REQUEST_PERMISSIONS = 10;
	Switch videoRec;
	/**
	 * Separate request codes let onActivityResult tell the screenshot-folder chooser from the
	 * video-folder chooser.
	 */
	int REQUEST_DIRECTORY = 999, REQUEST_VIDEO_DIRECTORY = 989 ;
	private static final int WRITES = 1;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first grant result is checked; on a grant FloatingWindowService is started, and
		// a denial or an empty result array does nothing.
		switch (requestCode) {
			case REQUEST_PERMISSIONS:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startService(new Intent(this, FloatingWindowService.class));
				}
				break;
		}
	}

	private DirectoryChooserFragment mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		// Stored before anything else so ToolsmA points at this instance while it is live;
		// onDestroy clears it only if no newer instance has replaced it.
		ToolsmA = this;
		imgfor = (ImageView) findViewById(R.id.imgFor);
		format = (TextView) findViewById(R.id.formath);
		chk = (CheckBox) findViewById(R.id.checkBox);
		autoS = (CheckBox) findViewById(R.id.checkBox6);
		proxyt = (TextView) findViewById(R.id.proxyText);
		portt = (TextView) findViewById(R.id.proxypText);
		proxyh = (TextView) findViewById(R.id.proxyh);
		proxyb = (Button) findViewById(R.id.proxyb);
		add = (TextView) findViewById(R.id.textView6);
		shakechk = (CheckBox) findViewById(R.id.shakechk);
		shakeh = (TextView) findViewById(R.id.textView43);
		comboh = (TextView) findViewById(R.id.textView10);
		combochk = (CheckBox) findViewById(R.id.checkBox2);
		flh = (TextView) findViewById(R.id.textView11);
		flchk = (CheckBox) findViewById(R.id.checkBox3);

		vr = (Button) findViewById(R.id.resolutionButton);
		resText = (TextView) findViewById(R.id.textView32);
		fps = (Button) findViewById(R.id.fpsButton);
		fpsText = (TextView) findViewById(R.id.textView34);
		br = (Button) findViewById(R.id.bitrateButton);
		bitText = (TextView) findViewById(R.id.textView36);

		micText = (TextView) findViewById(R.id.textView40);
		micchk = (CheckBox) findViewById(R.id.checkBox5);
		vsave = (Button) findViewById(R.id.button24);
		vsaveText = (TextView) findViewById(R.id.textView42);
		savep = (TextView) findViewById(R.id.textView14);
		recamerachk = (CheckBox) findViewById(R.id.recamerachk);
		recchangeb = (Button) findViewById(R.id.recchangeb);
		recText = (TextView) findViewById(R.id.textView61);
		camerachange = (RelativeLayout) findViewById(R.id.recamerachange);
		sshotsoundchk = (CheckBox) findViewById(R.id.checkBox4);
		ssoundText = (TextView) findViewById(R.id.textView64);
		soundimage = (ImageView) findViewById(R.id.soundimage);
		cDuration = (CheckBox) findViewById(R.id.checkBox8);
		cMaxDur = (RelativeLayout) findViewById(R.id.cDurationSetup);
		instaMaxDur = (RelativeLayout) findViewById(R.id.instagramMode);
		currentMaxDur = (Button) findViewById(R.id.CurrentDurChangeBtn);
		maxdurtext1 = (TextView) findViewById(R.id.textView76);
		maxdurtext2 = (TextView) findViewById(R.id.textView77);
		instaStorychk = (CheckBox) findViewById(R.id.instastorychk);
		abitText = (TextView) findViewById(R.id.abitratetext);
		abit = (Button) findViewById(R.id.abitrateButton);
		srText = (TextView) findViewById(R.id.asampleratetext);
		sr = (Button) findViewById(R.id.asamplerateButton);
		toucheschk = (Button)findViewById(R.id.toucheschk);
		prefs = getApplicationContext().getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
		imgformat = prefs.getInt("format", 0);
		fpsoverlay = (CheckBox)findViewById(R.id.fpsoverlaybut);
		magicButton = (CheckBox)findViewById(R.id.magicbut);
		imgoverlaychk = (CheckBox)findViewById(R.id.imgoverlaychk);
		orientationText = (TextView) findViewById(R.id.orientationSelection);
		orientationButton = (Button) findViewById(R.id.orientationButton);
		nsChk = (CheckBox)findViewById(R.id.nsChk);
		videoRec = (Switch)findViewById(R.id.switch3);
		txtChk = (CheckBox)findViewById(R.id.txtoverlaychk);
		intChk = (CheckBox)findViewById(R.id.internalsChk);
		cdChk = (CheckBox)findViewById(R.id.countdownbut);
		videoPreset = (Button) findViewById(R.id.presetButton);
		encoderButton = (Button)findViewById(R.id.encoderButton);
		videoEncText = (TextView) findViewById(R.id.textView532);
		// The restore calls come before any listener is registered. setChecked on a box with a
		// listener would fire it, so moving them later would rewrite the same values and, for
		// intChk, txtChk, imgoverlaychk and chk, open a dialog on every launch.
		imgformatch(imgformat);
		proxy();
		scconf();
		combo();
		fl();
		savep();
		vsavep();
		autos();
		resolution();
		fps();
		bit();
		mic();
		recamera();
		recameraswap();
		sshotsound();
		// cDurationr writes the normal duration text first, and instaStory runs next so that with
		// "instastory" = 1 its Instagram text replaces it; swapping the two calls would show the
		// plain seconds instead.
		cDurationr();
		instaStory();
		abit();
		sr();
		fpsOverlay();
		magicb();
		imgoverlayresolution();
		orientation();
		noiseSupp();
		videoRec();
		txtOverlay();
		internalSound();
		countDown();
		videoEncoder();
		encoderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows a dialog to pick the encoder; this screen writes no "videoencoder" value
				// itself, and videoEncoder() only reads it.
				DialogFragment dialog = new VideoEncoderChooserDialog();
				dialog.show(getFragmentManager(), "missiles");
			}
		});
		videoPreset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFragment dialog = new PresetDialog();
				// Not cancelable, so a tap outside or the back key does not dismiss the preset
				// dialog.
				dialog.setCancelable(false);
				dialog.show(getFragmentManager(), "missiles");
			}
		});
		cdChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton btn, boolean checked) {
				// Stored as 1 when checked and 0 when not, matching countDown(), which treats only
				// 1 as on.
				SharedPreferences.Editor ed = prefs.edit();
				if (checked) {
					ed.putInt("countdownrecord", 1);
					ed.apply();
				} else {
					ed.putInt("countdownrecord", 0);
					ed.apply();
				}
			}
		});
		intChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton btn, boolean checked) {
				if (checked) {
					// Checking writes no preference here: it sets the dialog's static recording
					// field to 0 and opens a non-cancelable dialog. Only unchecking stores 0
					// directly.
					InternalSoundExtraMessageDialog.recording = 0;
					DialogFragment dialog = new InternalSoundExtraMessageDialog();
					dialog.setCancelable(false);
					dialog.show(getFragmentManager(), "missiles");
				} else {
					SharedPreferences.Editor ed = prefs.edit();
							ed.putInt("internalsoundrecording", 0);
							ed.apply();
			}
			}
		});
		txtChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton btn, boolean checked) {
				SharedPreferences.Editor ed = prefs.edit();
				if (checked) {
					// As with the internal-sound box, checking only opens TextOverlayDialog with
					// recorder set to 0; unchecking clears "txtoverlayrecorderpathenabled".
					TextOverlayDialog.recorder = 0;
					DialogFragment dialog = new TextOverlayDialog();
					dialog.show(getFragmentManager(), "missiles");
				} else {
					ed.putInt("txtoverlayrecorderpathenabled", 0);
					ed.apply();
				}
			}
		});
		// "videoEnabled" is stored inverted: 0 means recording with video is on
		videoRec.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton btn, boolean checked) {
				SharedPreferences.Editor ed = prefs.edit();
				if (checked) {
					ed.putInt("videoEnabled", 0);
					ed.apply();
				} else {
					ed.putInt("videoEnabled", 1);
					ed.apply();
				}
			}
		});
		nsChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton btn, boolean checked) {
				SharedPreferences.Editor ed = prefs.edit();
				if (checked) {
					// 1 means noise suppression on, the same polarity noiseSupp() reads back.
					ed.putInt("noiseSupp", 1);
					ed.apply();
				} else {
					ed.putInt("noiseSupp", 0);
					ed.apply();
				}
			}
		});
		orientationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFragment dialog = new VideoRecordOrientationDialog();
				dialog.show(getFragmentManager(),"missiles");
			}
		});
		imgoverlaychk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton btn, boolean checked) {
				SharedPreferences.Editor ed = prefs.edit();
				if (checked) {
					// Checking opens ImageOverlayDialog with recorder set to 0 and stores nothing
					// here; unchecking writes 0, which imgoverlayresolution() maps to unchecked.
					ImageOverlayDialog.recorder = 0;
					DialogFragment dialog = new ImageOverlayDialog();
					dialog.show(getFragmentManager(), "missiles");
				} else {
					ed.putInt("imgoverlayrecorderpathenabled", 0);
					ed.apply();
				}
			}
		});
		magicButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton btn, boolean checked) {
				SharedPreferences.Editor ed = prefs.edit();
				if (checked) {
					ed.putInt("magicbutton", 1);
					ed.apply();
				} else {
					ed.putInt("magicbutton", 0);
					ed.apply();
				}
			}
		});
		fpsoverlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton btn, boolean checked) {
				SharedPreferences.Editor ed = prefs.edit();
				if (checked) {
					ed.putInt("fpsoverlay", 1);
					ed.apply();
				} else {
					ed.putInt("fpsoverlay", 0);
					ed.apply();
				}
			}
		});
		toucheschk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFragment dialog = new ShowTouchesExplain();
				dialog.show(getFragmentManager(),"missiles");
			}
		});
		sr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The static toolsorrtmp field is set to 0 right after show() is called; the same
				// pattern is used for the audio bitrate dialog below.
				DialogFragment dialog = new ASampleRateDialog();
				dialog.show(getFragmentManager(),"missiles");
				ASampleRateDialog.toolsorrtmp = 0;
			}
		});
		abit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFragment dialog = new ABitRateDialog();
				dialog.show(getFragmentManager(),"missiles");
				ABitRateDialog.toolsorrtmp = 0;
			}
		});
		vsave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The chooser starts in the folder currently shown in vsaveText, either the saved
				// "vspath" or the default from vsavep(), and replies with REQUEST_VIDEO_DIRECTORY.
				final Intent chooserIntent = new Intent(Tools.this, DirectoryChooserActivity.class);

				final DirectoryChooserConfig config = DirectoryChooserConfig.builder()
						.newDirectoryName("Folder")
						.allowReadOnlyDirectory(true)
						.allowNewDirectoryNameModification(true)
						.initialDirectory(vsaveText.getText().toString())
						.build();
				chooserIntent.putExtra(DirectoryChooserActivity.EXTRA_CONFIG, config);

				startActivityForResult(chooserIntent, REQUEST_VIDEO_DIRECTORY);
			}
		});
		chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton btn, boolean checked) {
				SharedPreferences.Editor ed = prefs.edit();
				// Checking does not store "penabled" here; it only opens ProxyDialog. Unchecking
				// hides the proxy host, port and address views, resets prEna and stores false.
				if (chk.isChecked()) {
					DialogFragment dialog = new ProxyDialog();
					dialog.show(getFragmentManager(),"missiles");
				} else {
					proxyh.setText("Proxy : " + getResources().getString(R.string.disabled));
					proxyt.setVisibility(View.INVISIBLE);
					portt.setVisibility(View.INVISIBLE);
					add.setVisibility(View.INVISIBLE);
					prEna = false;
					ed.putBoolean("penabled", false);
					ed.apply();
				}
			}
		});
		proxyb.setOnClickListener( new View.OnClickListener(){
			public void onClick(View v) {
				// Both branches end at ProxyDialog: when the box is off, setChecked(true) fires
				// the chk listener above, which shows the dialog.
				if (chk.isChecked()) {
					DialogFragment dialog = new ProxyDialog();
					dialog.show(getFragmentManager(), "missiles");
				} else {
					chk.setChecked(true);
				}
			}
		});
		shakechk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton btn, boolean checked) {
				SharedPreferences.Editor ed = prefs.edit();
				// The shake key is inverted: 0 stores enabled and 1 disabled, matching scconf().
				if (shakechk.isChecked()) {
					shakeh.setText(getResources().getString(R.string.enabled));
					ed.putInt("shake", 0);
					ed.apply();
				} else {
					shakeh.setText(getResources().getString(R.string.disabled));
					ed.putInt("shake", 1);
					ed.apply();
				}
			}
		});

		combochk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton btn, boolean checked) {
				SharedPreferences.Editor ed = prefs.edit();
				// "combo" uses the same inverted scheme, with 0 meaning the key-combo screenshot
				// is enabled.
				if (combochk.isChecked()) {
					comboh.setText("Key Combo SShot:\n" + getResources().getString(R.string.enabled));
					ed.putInt("combo", 0);
					ed.apply();

				} else {
					comboh.setText("Key Combo SShot:\n" + getResources().getString(R.string.disabled));
					ed.putInt("combo", 1);
					ed.apply();
				}
			}
		});
		sshotsoundchk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton btn, boolean checked) {
				SharedPreferences.Editor ed = prefs.edit();
				// "ssound" is inverted as well: 0 plays the screenshot sound and shows the sound
				// icon, while 1 shows the nosound icon.
				if (sshotsoundchk.isChecked()) {
					soundimage.setImageResource(R.drawable.sound);
					ssoundText.setText(getResources().getString(R.string.enabled));
					ed.putInt("ssound", 0);
					ed.apply();
				} else {
					ssoundText.setText(getResources().getString(R.string.disabled));
					soundimage.setImageResource(R.drawable.nosound);
					ed.putInt("ssound", 1);
					ed.apply();
				}
			}
		});
		flchk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton btn, boolean checked) {
				SharedPreferences.Editor ed = prefs.edit();
				// "fl" is inverted: 0 means the floating toolbar is enabled.
				if (flchk.isChecked()) {
					flh.setText("Floating Toolbar:\n" + getResources().getString(R.string.enabled));
					ed.putInt("fl", 0);
					ed.apply();
				} else {
					flh.setText("Floating Toolbar:\n" + getResources().getString(R.string.disabled));
					ed.putInt("fl", 1);
					ed.apply();
				}
			}
		});
		autoS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton btn, boolean checked) {
				SharedPreferences.Editor ed = prefs.edit();
				if (autoS.isChecked()) {
					// "autos" is not inverted: 1 means checked.
					ed.putInt("autos", 1);
					ed.apply();
				} else {
					ed.putInt("autos", 0);
					ed.apply();
				}
			}
		});
		cDuration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton btn, boolean checked) {
				SharedPreferences.Editor ed = prefs.edit();
				// When "duration" is 1, the two duration layouts are shown; when it is 0 they are
				// GONE, so they take no space.
				if (cDuration.isChecked()) {
					ed.putInt("duration", 1);
					ed.apply();
					cMaxDur.setVisibility(View.VISIBLE);
					instaMaxDur.setVisibility(View.VISIBLE);
				} else {
					ed.putInt("duration", 0);
					ed.apply();
					cMaxDur.setVisibility(View.GONE);
					instaMaxDur.setVisibility(View.GONE);
				}
			}
		});
		currentMaxDur.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DialogFragment dialog = new MaxDurationDialog();
				dialog.show(getFragmentManager(), "missiles");
			}
		});
		instaStorychk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton btn, boolean checked) {
				SharedPreferences.Editor ed = prefs.edit();
				if (instaStorychk.isChecked()) {
					ed.putInt("instastory", 1);
					ed.apply();
					// Instagram mode locks the duration: the change button is disabled and the
					// label shows a fixed 15 seconds.
					currentMaxDur.setEnabled(false);
					// Grey marks the duration controls as disabled.
					maxdurtext1.setTextColor(Color.GRAY);
					maxdurtext2.setTextColor(Color.GRAY);
					maxdurtext2.setText(getString(R.string.CurrentcDuration) + " Instagram mode enabled (15 seconds)");
				} else {
					// "seconds" is read before the editor is applied. A stored 0 means unset and
					// is shown as 60; for example, 30 shows the CurrentcDuration text followed by
					// " 30 " and the seconds string.
					int seconds = prefs.getInt("seconds", 0);
					ed.putInt("instastory", 0);
					ed.apply();
					currentMaxDur.setEnabled(true);
					maxdurtext1.setTextColor(Color.WHITE);
					maxdurtext2.setTextColor(Color.WHITE);
					if(seconds == 0) {
						maxdurtext2.setText(getString(R.string.CurrentcDuration) + " 60 " + getString(R.string.seconds));
					} else {
						maxdurtext2.setText(getString(R.string.CurrentcDuration) + " " + seconds + " " + getString(R.string.seconds));
					}
				}
			}
		});
		recamerachk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton btn, boolean checked) {
				SharedPreferences.Editor ed = prefs.edit();
				// Checking shows the camerachange layout and unchecking sets it to GONE, matching
				// recamera().
				if (recamerachk.isChecked()) {
					ed.putInt("recamera", 1);
					ed.apply();
					camerachange.setVisibility(View.VISIBLE);
				} else {
					ed.putInt("recamera", 0);
					ed.apply();
					camerachange.setVisibility(View.GONE);
				}
			}
		});
		micchk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton btn, boolean checked) {
				SharedPreferences.Editor ed = prefs.edit();
				// "mic" is inverted: 0 means the microphone is enabled.
				if (micchk.isChecked()) {
					micText.setText(getResources().getString(R.string.enabled));
					ed.putInt("mic", 0);
					ed.apply();
				} else {
					micText.setText(getResources().getString(R.string.disabled));
					ed.putInt("mic", 1);
					ed.apply();
				}
			}
		});

		vr.setOnClickListener( new View.OnClickListener(){
			public void onClick(View v) {
				DialogFragment dialog = new ResolutionDialog();
				dialog.show(getFragmentManager(), "missiles");
			}
		});

		fps.setOnClickListener( new View.OnClickListener(){
			public void onClick(View v) {
				DialogFragment dialog = new FPSDialog();
				dialog.show(getFragmentManager(), "missiles");
			}
		});

		br.setOnClickListener( new View.OnClickListener(){
			public void onClick(View v) {
				DialogFragment dialog = new BitRateDialog();
				dialog.show(getFragmentManager(), "missiles");
			}
		});

		recchangeb.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				SharedPreferences.Editor ed = prefs.edit();
				// Flips "recchange" between 0 and 1 and swaps recText to the matching info string.
				// A missing key counts as 0, so the first press stores 1.
				if(prefs.getInt("recchange", 0) == 0){
					recText.setText(getResources().getString(R.string.recamerachangeinfoback));
					ed.putInt("recchange", 1);
					ed.apply();
				} else {
					recText.setText(getResources().getString(R.string.recamerachangeinfo));
					ed.putInt("recchange", 0);
					ed.apply();
				}
			}
		});

		// Performs the same flip as recchangeb, reading the stored value each time. Returning
		// false leaves the touch event unconsumed, so the view's other handling still runs.
		recText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				SharedPreferences.Editor ed = prefs.edit();
				if(prefs.getInt("recchange", 0) == 0){
					recText.setText(getResources().getString(R.string.recamerachangeinfoback));
					ed.putInt("recchange", 1);
					ed.apply();
				} else {
					recText.setText(getResources().getString(R.string.recamerachangeinfo));
					ed.putInt("recchange", 0);
					ed.apply();
				}
				return false;
			}
		});

		Button formatButton = (Button) findViewById(R.id.imgformat);
		formatButton.setOnClickListener( new View.OnClickListener(){
			public void onClick(View v) {
				DialogFragment dialog = new FormatDialog();
				dialog.show(getFragmentManager(), "missiles");
			}
		});
		Button pathButton = (Button) findViewById(R.id.button4);
		pathButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Same chooser setup as the video folder, but it starts from the screenshot path
				// in savep and replies with REQUEST_DIRECTORY.
				final Intent chooserIntent = new Intent(Tools.this, DirectoryChooserActivity.class);

				final DirectoryChooserConfig config = DirectoryChooserConfig.builder()
						.newDirectoryName("Folder")
						.allowReadOnlyDirectory(true)
						.allowNewDirectoryNameModification(true)
						.initialDirectory(savep.getText().toString())
						.build();
				chooserIntent.putExtra(DirectoryChooserActivity.EXTRA_CONFIG, config);

				startActivityForResult(chooserIntent, REQUEST_DIRECTORY);
			}
		});
	}
	public void videoEncoder() {
		// 0, which is also the default when the key is missing, shows H264; any other value shows
		// H265.
		if (prefs.getInt("videoencoder", 0) == 0) {
			videoEncText.setText("H264");
		} else {
			videoEncText.setText("(HEVC) H265");
		}
	}

	public void countDown() {
		if (prefs.getInt("countdownrecord", 0) == 1) {
			cdChk.setChecked(true);
		} else {
			cdChk.setChecked(false);
		}
	}
	public void internalSound() {
		if(prefs.getInt("internalsoundrecording", 0) == 1) {
			intChk.setChecked(true);
		} else {
			intChk.setChecked(false);
		}
	}
	public void txtOverlay() {
		if(prefs.getInt("txtoverlayrecorderpathenabled", 0) == 1) {
			txtChk.setChecked(true);
		} else {
			txtChk.setChecked(false);
		}
	}
	public void videoRec() {
		// Inverted, as the listener notes: a stored 0 or a missing key turns the switch on.
		if (prefs.getInt("videoEnabled", 0) == 0) {
			videoRec.setChecked(true);
		} else {
			videoRec.setChecked(false);
		}
	}
	public void noiseSupp() {
		if(prefs.getInt("noiseSupp", 0) == 1) {
			nsChk.setChecked(true);
		} else {
			nsChk.setChecked(false);
		}
	}
	public void orientation() {
		// 0 shows auto and 1 shows landscape; any other value, not only 2, falls through to
		// portrait.
		int recorderorientation = prefs.getInt("orientation", 0);
		if (recorderorientation == 0) {
			orientationText.setText(getResources().getString(R.string.auto));
		} else if (recorderorientation == 1) {
			orientationText.setText(getResources().getString(R.string.landscape));
		} else {
			orientationText.setText(getResources().getString(R.string.portrait));
		}
	}
	public void imgoverlayresolution() {
		// 0 or a missing key leaves the box unchecked; any non-zero value checks it.
		if(prefs.getInt("imgoverlayrecorderpathenabled", 0) == 0) {
			imgoverlaychk.setChecked(false);
		} else {
			imgoverlaychk.setChecked(true);
		}
	}
	public void magicb() {
		if(prefs.getInt("magicbutton", 0) == 0) {
			magicButton.setChecked(false);
		} else {
			magicButton.setChecked(true);
		}
	}
	public void fpsOverlay() {
		if(prefs.getInt("fpsoverlay", 0) == 0) {
			fpsoverlay.setChecked(false);
		} else {
			fpsoverlay.setChecked(true);
		}
	}
	public void sr() {
		// Maps codes 0–6 to sample-rate labels, with 0 (44100 Hz) as the default. A code outside
		// 0–6 leaves srText unchanged but is still cached in vsamplerate.
		vsamplerate = prefs.getInt("samplerate", 0);
		if (vsamplerate == 0) {
			srText.setText("44100 Hz");
		} else if (vsamplerate == 1) {
			srText.setText("48 kHz");
		} else if (vsamplerate == 2) {
			srText.setText("96 kHz");
		} else if (vsamplerate == 3) {
			srText.setText("22050 Hz");
		} else if (vsamplerate == 4) {
			srText.setText("16 kHz");
		} else if (vsamplerate == 5) {
			srText.setText("11025 Hz");
		} else if (vsamplerate == 6) {
			srText.setText("8 kHz");
		}
	}
	public void abit() {
		// Codes 0–4 map to audio bitrate labels, with 128 Kbits as the default for a missing key;
		// other codes leave abitText as it was.
		avbit = prefs.getInt("abitrate", 0);
		if (avbit == 0) {
			abitText.setText("128 Kbits");
		} else if (avbit == 1) {
			abitText.setText("160 Kbits");
		} else if (avbit == 2) {
			abitText.setText("96 Kbits");
		} else if (avbit == 3) {
			abitText.setText("64 Kbits");
		} else if (avbit == 4) {
			abitText.setText("32 Kbits");
		} 
	}
	/**
	 * Shows the name and icon for format codes 0–2 only; any other code leaves both views
	 * unchanged.
	 */
	public void imgformatch(int imageFormat) {
		if(imageFormat==0){
			format.setText("JPEG");
			imgfor.setImageResource(R.drawable.jpg);
		} else if (imageFormat==1){
			format.setText("PNG");
			imgfor.setImageResource(R.drawable.png);
		} else if (imageFormat==2){ 
			format.setText("WEBP");
			imgfor.setImageResource(R.drawable.webp);
		}
	}
	/**
	 * Mirrors the stored "penabled" flag; proxy() loads it and the chk listener clears it.
	 */
	static Boolean prEna = false;
	public void proxy() {
		// Host defaults to an empty string and port to 0 when unset.
		proxy = prefs.getString("proxy","");
		port = prefs.getInt("proxyp", 0);
		prEna = prefs.getBoolean("penabled", false);
		// Only the enabled case changes views. When proxy is off, the host, port and address views
		// keep their visibility from the layout, and chk stays unchecked.
		if(prEna) {
			add.setVisibility(View.VISIBLE);
			chk.setChecked(true);
			proxyh.setText("Proxy : "+getResources().getString(R.string.enabled));
			proxyt.setVisibility(View.VISIBLE);
			proxyt.setText(proxy);
			portt.setVisibility(View.VISIBLE);
			portt.setText(String.valueOf(port));
		}
	}
	public void scconf() {
		// Codes 0 and 1 each set both the label and the box; any other value leaves both as the
		// layout defines them. mic(), combo() and fl() follow the same pattern.
		int shake = prefs.getInt("shake", 0);
		if (shake == 0) {
			shakeh.setText(getResources().getString(R.string.enabled));
			shakechk.setChecked(true);
		} else if (shake == 1) {
			shakeh.setText(getResources().getString(R.string.disabled));
			shakechk.setChecked(false);
		}
	}
	public void mic() {
		int mic = prefs.getInt("mic", 0);
		if (mic == 0) {
			micText.setText(getResources().getString(R.string.enabled));
			micchk.setChecked(true);

		} else if (mic == 1) {
			micText.setText(getResources().getString(R.string.disabled));
			micchk.setChecked(false);
		}
	}
	public void recamera() {
		int recamera = prefs.getInt("recamera", 0);
		// 0 hides the camera-change row with GONE, and 1 shows it and checks the box.
		if (recamera == 0) {
			recamerachk.setChecked(false);
			camerachange.setVisibility(View.GONE);
		} else if (recamera == 1) {
			recamerachk.setChecked(true);
			camerachange.setVisibility(View.VISIBLE);

		}
	}
	public void recameraswap() {
		int recchange = prefs.getInt("recchange", 0);
		// Only sets the label; the stored value is flipped by recchangeb and the recText touch
		// listener.
		if(recchange == 0){
			recText.setText(getResources().getString(R.string.recamerachangeinfo));
		} else if (recchange == 1){
			recText.setText(getResources().getString(R.string.recamerachangeinfoback));
		}
	}
	public void sshotsound() {
		int ssound = prefs.getInt("ssound", 0) ;

		// Restores the box, label and icon together, so all three agree after launch.
		if(ssound == 0){
			sshotsoundchk.setChecked(true);
			ssoundText.setText(getResources().getString(R.string.enabled));
			soundimage.setImageResource(R.drawable.sound);
		} else if (ssound == 1){
			sshotsoundchk.setChecked(false);
			ssoundText.setText(getResources().getString(R.string.disabled));
			soundimage.setImageResource(R.drawable.nosound);
		}
	}
	public void resolution() {
		// Code 5 is a custom size whose label comes from the "cRes" string, which is empty if
		// unset. Codes outside 0–6 leave resText unchanged. vRes keeps the raw code.
		int resolution = prefs.getInt("resolution", 0);
		vRes = resolution;
		if(resolution==0){
			resText.setText("1280x720 (HD)");
		} else if (resolution==1) {
			resText.setText("1920x1080 (FHD)");
		} else if (resolution==2) {
			resText.setText("854x480");
		} else if (resolution==3) {
			resText.setText("640x360");
		} else if (resolution==4) {
			resText.setText("426x240");
		} else if (resolution==5) {
			resText.setText(prefs.getString("cRes",""));
		} else if (resolution==6) {
			resText.setText("2560x1440 (2K)");
		}
	}
	public void fps() {
		// 0 (30 FPS) is the default. Codes are not in rate order; for example, 2 is 50 FPS and 3
		// is 45.
		videofps = prefs.getInt("fps", 0);
		if(videofps==0){
			fpsText.setText("30 FPS");
		} else if(videofps==1){
			fpsText.setText("60 FPS");
		} else if(videofps==2){
			fpsText.setText("50 FPS");
		} else if(videofps==3){
			fpsText.setText("45 FPS");
		} else if(videofps==4){
			fpsText.setText("25 FPS");
		} else if(videofps==5){
			fpsText.setText("20 FPS");
		}
	}
	public void bit() {
		// 0 means unset and shows 4000 Kbps. Any other value is divided by 1024 with integer
		// division, so 8192000 shows 8000 Kbps and 5000000 shows 4882 Kbps.
		vbit = prefs.getInt("bitvalue", 0);
		if(vbit==0) {
			bitText.setText("4000 Kbps");
		} else {
			bitText.setText(String.valueOf(vbit/1024)+" Kbps");
		}
	}
	public void cDurationr() {
		int duration = prefs.getInt("duration", 0);
		int seconds = prefs.getInt("seconds", 0);
		// Visibility follows "duration" for 0 and 1 only. The seconds label below is written
		// whatever the duration state is.
		if (duration == 0) {
			cDuration.setChecked(false);
			cMaxDur.setVisibility(View.GONE);
			instaMaxDur.setVisibility(View.GONE);
		} else if (duration == 1) {
			cDuration.setChecked(true);
			cMaxDur.setVisibility(View.VISIBLE);
			instaMaxDur.setVisibility(View.VISIBLE);
		}
		// A stored 0 is shown as 60 seconds, the same default the instaStorychk listener uses.
		if(seconds == 0){
			maxdurtext2.setText(getString(R.string.CurrentcDuration) + " 60 " + getString(R.string.seconds));
		} else {
			maxdurtext2.setText(getString(R.string.CurrentcDuration) + " " + seconds + " " + getString(R.string.seconds));
		}
	}
	public void instaStory() {
		int instas = prefs.getInt("instastory", 0);
		// Values other than 0 and 1 leave the box, button and colours untouched.
		if(instas == 0){
			instaStorychk.setChecked(false);
			currentMaxDur.setEnabled(true);
			maxdurtext1.setTextColor(Color.WHITE);
			maxdurtext2.setTextColor(Color.WHITE);
		} else if(instas == 1){
			instaStorychk.setChecked(true);
			currentMaxDur.setEnabled(false);
			maxdurtext1.setTextColor(Color.GRAY);
			maxdurtext2.setTextColor(Color.GRAY);
			maxdurtext2.setText(getString(R.string.CurrentcDuration) + " Instagram mode enabled (15 seconds)");
		}
	}
	public void combo() {
		int combo = prefs.getInt("combo", 0);
		if (combo == 0) {
			comboh.setText("Key Combo SShot:\n"+getResources().getString(R.string.enabled));
			combochk.setChecked(true);
		} else if (combo == 1) {
			comboh.setText("Key Combo SShot:\n"+getResources().getString(R.string.disabled));
			combochk.setChecked(false);
		}
	}
	public void fl() {
		int floating = prefs.getInt("fl", 0);
		if (floating == 0) {
			flh.setText("Floating Toolbar:\n"+getResources().getString(R.string.enabled));
			flchk.setChecked(true);
		} else if (floating == 1) {
			flh.setText("Floating Toolbar:\n"+getResources().getString(R.string.disabled));
			flchk.setChecked(false);
		}
	}
	public void savep(){
		String savep2 = prefs.getString("spath", "");
		// An empty stored path displays the default folder. The default is not written back, so
		// "spath" stays empty until a folder is chosen.
		if (savep2.equals("")){
			savep.setText("/sdcard/ScreenSync/Screenshots/");
		}else {
			savep.setText(savep2);
		}
	}
	public void vsavep(){
		String vsavep2 = prefs.getString("vspath", "");
		// Same as savep() for videos: an empty "vspath" shows the default, which is also where the
		// video chooser starts.
		if (vsavep2.equals("")){
			vsaveText.setText("/sdcard/ScreenSync/Videos/");
		}else {
			vsaveText.setText(vsavep2);
		}
	}
	public void autos(){
		int autos = prefs.getInt("autos", 0);
		if (autos == 0) {
			autoS.setChecked(false);
		} else {
			autoS.setChecked(true);
		}
	}
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled chooser returns a different result code, so the current path is left
		// unchanged.
		if (requestCode == REQUEST_DIRECTORY)
		{
			if (resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED)
			{
				handleDirectoryChoice(data.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR));
			}
		}  else
		if (requestCode == REQUEST_VIDEO_DIRECTORY)
		{
			if (resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED)
			{
				handleVideoDirectoryChoice(data.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR));
			}
		}
	}

	public void handleDirectoryChoice(final String directory)
	{
		// The trailing slash is added for the label, MainActivity's static path and the stored
		// "spath" alike; for example, choosing "/storage/x" stores "/storage/x/".
		savep.setText(directory+"/");
		MainActivity.spath = directory+"/";
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString("spath", directory+"/");
		ed.apply();
	}
	public void handleVideoDirectoryChoice(final String directory)
	{
		// Same as handleDirectoryChoice, but for "vspath" and MainActivity.vspath.
		vsaveText.setText(directory+"/");
		MainActivity.vspath = directory+"/";
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString("vspath", directory+"/");
		ed.apply();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();

			// res is reset right after the service starts, so a later destroy does not start it
			// again unless res is set to true once more.
			if(res) {
				final Intent intent = new Intent(this, FloatingTB.class);

				startService(intent);
				res = false;
			}
			// Compared first so that an older instance destroyed after a newer one was created
			// does not wipe the newer reference.
			if(ToolsmA == this) {
				ToolsmA = null;
			}

	}

	@Override
	protected void onResume() {
		super.onResume();
}}
