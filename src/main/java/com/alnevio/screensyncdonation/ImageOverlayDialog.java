/*
 * Shows a non-cancelable dialog where the user picks an image overlay, either the bundled
 * screensync watermark or a chosen jpg, png or gif file, and sets its size, position and opacity.
 * It saves these settings into one of four shared preference stores. The static recorder value,
 * set before the dialog is shown, decides which store and key family are used and which checkbox
 * Remove clears. OK saves the settings and, in modes 2 and 3, builds an image or gif filter and
 * installs it on a live RTMP display. Restart saves the settings and restarts the watermark
 * service. Width and height are checked against the screen size as they are typed, and every
 * dismissal stops the watermark service.
 */
package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.appyvet.materialrangebar.RangeBar;
import com.obsez.android.lib.filechooser.ChooserDialog;
import com.pedro.encoder.input.gl.render.filters.object.GifObjectFilterRender;
import com.pedro.encoder.input.gl.render.filters.object.ImageObjectFilterRender;
import com.pedro.encoder.utils.gl.TranslateTo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * All state lives in fields set up by onCreateDialog, so the click handlers and the two
 * set*ToStream methods share the chosen key names, the preference store and the position digits.
 */
public class ImageOverlayDialog extends DialogFragment {
    /**
     * Mode selector shared by every instance, because it is static. Modes 0 and 2 use the recorder
     * keys, and 1, 3 or any other value use the streaming keys. Mode 0 reads Tools.prefs, 1 reads
     * DisplayRtmpActivity.prefs, 2 reads OnRecordingSettingsDialog.prefs and any other value reads
     * OnStreamingSettingsDialog.prefs. OK and Remove reset it to 0, so callers must set it before
     * each show.
     */
    static int recorder;
    SharedPreferences prefs;
    private ArrayAdapter<String> SpinnerAdapter;
    RangeBar rangeBar;
    Spinner verticalPos,horizontalPos;
    EditText width,height;
    /**
     * Screen size in pixels from the default display, used as the upper bound for the width and
     * height fields.
     */
    int realx, realy;

    /**
     * Preference key names, filled in onCreateDialog from the recorder mode. OK and Restart write
     * through these names.
     */
    String recorderprefs = "";
    String recorderprefsenabled = "";
    String customPath = "";
    String widthPrefs = "";
    String heightPrefs = "";
    String overlayPos = "";
    String alphaPrefs = "";
    /**
     * Becomes true only when the screensync option is clicked or a custom file is actually chosen.
     * OK and Restart refuse to save while it is false and show the resolution warning instead. OK
     * sets it back to false after saving.
     */
    boolean flag = false;


    /**
     * Spinner indices stored as single digits. When saving, the vertical digit comes first and the
     * horizontal digit second, forming the two-character position code.
     */
    String verticalNum = "0";
    String horizontalNum = "0";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_imageoverlay, null);

        builder.setView(v);
        setCancelable(false);
        rangeBar = v.findViewById(R.id.rangebar);
        final Button remove = v.findViewById(R.id.button45);
        final Button ok = v.findViewById(R.id.button44);
        final Button restart = v.findViewById(R.id.button55);
        final RadioButton screensyncoverlay = v.findViewById(R.id.radioButton24);
        final RadioButton custom = v.findViewById(R.id.radioButton27);
        width = v.findViewById(R.id.editText12);
        height = v.findViewById(R.id.editText13);
        final TextView warning = v.findViewById(R.id.warning);

        verticalPos = v.findViewById(R.id.spinner10);
        horizontalPos = v.findViewById(R.id.spinner12);

        final RelativeLayout position = v.findViewById(R.id.position);

        // The order here defines the digit meanings: index 0 is bottom and right, 1 is center for
        // both, 2 is top and left. The position decoding in setImageToStream and setGifToStream
        // depends on this order.
        String[] vertical = new String[] { getResources().getString(R.string.bottom),getResources().getString(R.string.center),getResources().getString(R.string.top)};
        String[] horizontal = new String[] { getResources().getString(R.string.right),getResources().getString(R.string.center),getResources().getString(R.string.left)};

        ArrayList<String> VerticalArray = new ArrayList<String> ();
        VerticalArray.addAll(Arrays.asList(vertical));

        // The same field is reused for the horizontal adapter further down. Each spinner keeps the
        // adapter it was given in setAdapter.
        SpinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.listrow, VerticalArray);
        verticalPos.setAdapter(SpinnerAdapter);

        verticalPos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                // Maps the selected index 0, 1 or 2 to "0", "1" or "2". Any other index leaves the
                // previous digit unchanged.
                if (verticalPos.getSelectedItemPosition() == 0){

                    verticalNum = "0";


                }else if (verticalPos.getSelectedItemPosition() == 1){

                    verticalNum = "1";

                }else if (verticalPos.getSelectedItemPosition() == 2){

                    verticalNum = "2";

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        ArrayList<String> HorizontalArray = new ArrayList<String> ();
        HorizontalArray.addAll(Arrays.asList(horizontal));

        SpinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.listrow, HorizontalArray);
        horizontalPos.setAdapter(SpinnerAdapter);

        horizontalPos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                if (horizontalPos.getSelectedItemPosition() == 0){

                    horizontalNum = "0";

                }else if (horizontalPos.getSelectedItemPosition() == 1){

                    horizontalNum = "1";

                }else if (horizontalPos.getSelectedItemPosition() == 2){

                    horizontalNum = "2";

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Screen dimensions read once when the dialog is created. Later size checks compare
        // against these values.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        realx = size.x;
        realy = size.y;


        // Picks the key family and the preference store for the mode. Modes 0 and 2 share key
        // names but write to different stores, and the same holds for 1 and 3.
        if (recorder == 0) {

            recorderprefs = "imgoverlayrecorderpath";
            recorderprefsenabled = "imgoverlayrecorderpathenabled";
            alphaPrefs = "imgoverlayrecorderalpha";
            widthPrefs = "imgoverlayrecorderwidth";
            heightPrefs = "imgoverlayrecorderheight";
            overlayPos = "imgoverlayrecorderpos";

            prefs = Tools.prefs;

        }else if (recorder == 1){


            recorderprefs = "imgoverlaystreamingpath";
            recorderprefsenabled = "imgoverlaystreamingpathenabled";
            alphaPrefs = "imgoverlaystreamingalpha";
            widthPrefs = "imgoverlaystreamingwidth";
            heightPrefs = "imgoverlaystreamingheight";
            overlayPos = "imgoverlaystreamingpos";

            prefs = DisplayRtmpActivity.prefs;


        }else if (recorder == 2){

            recorderprefs = "imgoverlayrecorderpath";
            recorderprefsenabled = "imgoverlayrecorderpathenabled";
            alphaPrefs = "imgoverlayrecorderalpha";
            widthPrefs = "imgoverlayrecorderwidth";
            heightPrefs = "imgoverlayrecorderheight";
            overlayPos = "imgoverlayrecorderpos";

            prefs = OnRecordingSettingsDialog.prefs;

        }else {


            recorderprefs = "imgoverlaystreamingpath";
            recorderprefsenabled = "imgoverlaystreamingpathenabled";
            alphaPrefs = "imgoverlaystreamingalpha";
            widthPrefs = "imgoverlaystreamingwidth";
            heightPrefs = "imgoverlaystreamingheight";
            overlayPos = "imgoverlaystreamingpos";

            prefs = OnStreamingSettingsDialog.prefs;

        }

        // Prefills the saved size. A store that has never been written shows 0 in both fields.
        width.setText(String.valueOf(prefs.getInt(widthPrefs,0)));
        height.setText(String.valueOf(prefs.getInt(heightPrefs,0)));

        screensyncoverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Fixed size used for the bundled watermark. Setting the text runs the text
                // watchers, so a screen narrower than 350 pixels or shorter than 125 pixels
                // disables OK right away.
                width.setText("350");
                height.setText("125");

                // Unchecks the other option so that the checks in the OK and Restart handlers see
                // only this choice as checked.
                custom.setChecked(false);

                flag = true;

            }
        });

        custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                screensyncoverlay.setChecked(false);

                // Opens a file picker limited to jpg, jpeg, png and gif files, starting in
                // /sdcard/. The path arrives through the chosen listener.
                new ChooserDialog().with(getActivity())
                        .withFilter(false, false, "jpg","jpeg","png","gif")
                        .withStartFile("/sdcard/")
                        .withResources(R.string.choose_file, R.string.title_choose, R.string.dialog_cancel)
                        .withChosenListener(new ChooserDialog.Result() {
                            @Override
                            public void onChoosePath(String path, File pathFile) {
                                // Runs only when a file is picked. Cancelling the picker leaves
                                // flag and customPath as they were.
                                flag  = true;
                                customPath = path;


                                // Read only the image bounds to prefill the size fields
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // Decodes only the header, so outWidth and outHeight are filled in
                                // without allocating pixels. If the file cannot be decoded, both
                                // are -1.
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(pathFile.getAbsolutePath(), options);

                                int imageHeight = options.outHeight;
                                int imageWidth = options.outWidth;

                                // Prefills the fields with the image's own size. The watchers then
                                // run, so an image larger than the screen disables OK and shows
                                // the limit.
                                width.setText(String.valueOf(imageWidth));
                                height.setText(String.valueOf(imageHeight));

                            }
                        })
                        .build()
                        .show();




            }
        });



        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The editor is created on every click, but nothing is written unless the checks
                // below pass.
                SharedPreferences.Editor ed = prefs.edit();

                // Saving needs both fields to be non-empty and an option to have been chosen.
                // Otherwise the resolution warning is shown.
                if (!width.getText().toString().equals("") && !height.getText().toString().equals("") && flag) {

                    // Builds the position code from the two digits. For example, top (2) with left
                    // (2) gives "22", which later maps to TOP_LEFT, and bottom (0) with center (1)
                    // gives "01", which maps to BOTTOM.
                    ed.putString(overlayPos, verticalNum+horizontalNum);

                    if (screensyncoverlay.isChecked()) {

                        // "screensync" is a sentinel path. setImageToStream loads the bundled
                        // drawable when the stored path equals it.
                        ed.putString(recorderprefs, "screensync");
                        ed.putInt(recorderprefsenabled, 1);
                        ed.putInt(widthPrefs, Integer.valueOf(width.getText().toString()));
                        ed.putInt(heightPrefs, Integer.valueOf(height.getText().toString()));
                        // Stores the range bar's right index as the opacity. It is later divided
                        // by 100, so an index of 75 becomes an alpha of 0.75.
                        ed.putInt(alphaPrefs, rangeBar.getRightIndex());
                        // apply updates the in-memory preferences at once, so the reads of the
                        // same store just below already see the new path and size.
                        ed.apply();


                    }else if (custom.isChecked()){

                        ed.putString(recorderprefs, customPath);
                        ed.putInt(recorderprefsenabled,1);
                        ed.putInt(widthPrefs,Integer.valueOf(width.getText().toString()));
                        ed.putInt(heightPrefs,Integer.valueOf(height.getText().toString()));
                        ed.putInt(alphaPrefs, rangeBar.getRightIndex());
                        ed.apply();


                    }

                    // Only modes 2 and 3 push the overlay onto a running stream now. Modes 0 and 1
                    // only save the settings.
                    if (recorder == 2){


                        // The file extension decides between the animated gif filter and the still
                        // image filter. The "screensync" sentinel has no .gif suffix, so it always
                        // takes the image path.
                        if(OnRecordingSettingsDialog.prefs.getString("imgoverlayrecorderpath","").endsWith(".gif")) {



                            setGifToStream();


                        }else{


                            setImageToStream();


                        }

                    }else if (recorder == 3){

                        if(OnStreamingSettingsDialog.prefs.getString("imgoverlaystreamingpath","").endsWith(".gif")) {



                            setGifToStream();


                        }else{


                            setImageToStream();


                        }

                    }


                    // Dismissing also runs onDismiss, which stops StreamWaterMarkService.
                    dismiss();

                    flag = false;

                    // Resets the shared mode so that a later show without an explicit mode uses
                    // Tools.prefs.
                    recorder = 0;



                }else {

                    // Shown when either field is empty or no overlay option has been chosen yet.
                    warning.setText(getResources().getString(R.string.resolutionwarning));
                    warning.setVisibility(View.VISIBLE);

                }
            }
        });

        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unchecks the overlay checkbox held by the class that matches the mode. Mode 3
                // and any unknown value fall through to the streaming settings dialog.
                if(recorder == 0){

                    Tools.imgoverlaychk.setChecked(false);

                }else if(recorder == 1){

                    DisplayRtmpActivity.imgoverlaychk.setChecked(false);


                }else if (recorder == 2){

                    OnRecordingSettingsDialog.imageOverlay.setChecked(false);


                }else {

                    OnStreamingSettingsDialog.imageOverlay.setChecked(false);


                }

                recorder = 0;

                dismiss();



            }
        });



        restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Saves the same values as OK except the enabled flag. It then restarts the
                // watermark service and keeps the dialog open.
                SharedPreferences.Editor ed = prefs.edit();

                if (!width.getText().toString().equals("") && !height.getText().toString().equals("") && flag) {

                    ed.putString(overlayPos, verticalNum+horizontalNum);

                    if (screensyncoverlay.isChecked()) {

                        ed.putString(recorderprefs, "screensync");
                        ed.putInt(widthPrefs, Integer.valueOf(width.getText().toString()));
                        ed.putInt(heightPrefs, Integer.valueOf(height.getText().toString()));
                        ed.putInt(alphaPrefs, rangeBar.getRightIndex());
                        ed.apply();


                    }else if (custom.isChecked()){

                        ed.putString(recorderprefs, customPath);
                        ed.putInt(widthPrefs,Integer.valueOf(width.getText().toString()));
                        ed.putInt(heightPrefs,Integer.valueOf(height.getText().toString()));
                        ed.putInt(alphaPrefs, rangeBar.getRightIndex());
                        ed.apply();


                    }

                    // Stops the service, sets its static mode, then starts it again. Modes 0 and 2
                    // map to 0, 1 and 3 map to 1, and any other value leaves the service's mode
                    // unchanged.
                    getActivity().stopService(new Intent(getActivity(), StreamWaterMarkService.class));

                    if (recorder == 0 || recorder == 2){

                        StreamWaterMarkService.recorder=0;

                    }else if (recorder == 1 || recorder == 3 ){

                        StreamWaterMarkService.recorder=1;

                    }

                    getActivity().startService(new Intent(getActivity(), StreamWaterMarkService.class));

                }else {

                    warning.setText(getResources().getString(R.string.resolutionwarning));
                    warning.setVisibility(View.VISIBLE);

                }


            }
        });






        height.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Disables OK while the height is empty or taller than the screen. For example,
                // with realy 1920 and "2000" typed, OK is disabled and the warning ends with "
                // 1920". A height of 1920 itself is allowed.
                if (editable.length() == 0) {

                    ok.setEnabled(false);

                    warning.setText(getResources().getString(R.string.resolutionheightempty));
                    warning.setVisibility(View.VISIBLE);
                }else if (Integer.valueOf(editable.toString()) > realy) {

                    ok.setEnabled(false);

                    warning.setText(getResources().getString(R.string.resolutionheightover)+" "+String.valueOf(realy));
                    warning.setVisibility(View.VISIBLE);
                }else{

                    ok.setEnabled(true);

                    // INVISIBLE hides the warning but keeps its space in the layout, so the dialog
                    // does not change size while typing.
                    warning.setVisibility(View.INVISIBLE);

                }
            }
        });

        width.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {



            }

            @Override
            public void afterTextChanged(Editable editable) {


                // Same checks as the height watcher, but against realx and with the width
                // messages.
                if (editable.length() == 0) {

                    ok.setEnabled(false);

                    warning.setText(getResources().getString(R.string.resolutionwidthempty));
                    warning.setVisibility(View.VISIBLE);
                }else if (Integer.valueOf(editable.toString()) > realx) {

                    ok.setEnabled(false);

                    warning.setText(getResources().getString(R.string.resolutionwidthover) + " " + String.valueOf(realx));
                    warning.setVisibility(View.VISIBLE);
                }else{

                    ok.setEnabled(true);

                    warning.setVisibility(View.INVISIBLE);

                }
            }
        });


        return builder.create();
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {

        // Runs on every dismissal, including after OK and Remove, so a service started by Restart
        // is stopped when the dialog closes.
        getActivity().stopService(new Intent(getActivity(), StreamWaterMarkService.class));
    }

    /**
     * Applies the saved image overlay (custom file or screensync watermark) to the active stream.
     */
    private void setImageToStream() {

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);

        // Mode 2 targets the RTMP display held by NewScreenVideoCapture, and mode 3 targets the
        // one held by DRTMPService. Any other mode does nothing.
        if (recorder == 2) {

            ImageObjectFilterRender imageObjectFilterRender = new ImageObjectFilterRender();
            int width = NewScreenVideoCapture.rtmpDisplay.getStreamWidth();
            int height = NewScreenVideoCapture.rtmpDisplay.getStreamHeight();
            // Puts the still image filter at filter position 0. The gif overlay uses position 1.
            NewScreenVideoCapture.rtmpDisplay.getGlInterface().setFilter(0, imageObjectFilterRender);
            // Reads the fixed recorder key names rather than the fields. For mode 2 they match the
            // keys just written by OK.
            if (prefs.getString("imgoverlayrecorderpath","").equals("screensync")) {
                imageObjectFilterRender.setImage(BitmapFactory.decodeResource(getResources(), R.drawable.newvideowatermark));
            }else{

                imageObjectFilterRender.setImage(BitmapFactory.decodeFile(prefs.getString("imgoverlayrecorderpath", "")));

            }

            // The overlay size as a percentage of the stream size, computed in integer arithmetic
            // before conversion to float. For example, 350 × 100 / 1280 = 27, giving 27.0, and 125
            // × 100 / 720 = 17, giving 17.0.
            float scaleX = prefs.getInt("imgoverlayrecorderwidth", 0) * 100 / width;
            float scaleY = prefs.getInt("imgoverlayrecorderheight", 0) * 100 / height;

            // Converts the stored 0–100 index to a 0–1 alpha. The float cast runs before the
            // division, so 40 becomes 0.4.
            imageObjectFilterRender.setAlpha((float) prefs.getInt("imgoverlayrecorderalpha", 0) / 100);
            imageObjectFilterRender.setScale(scaleX, scaleY);

            String posVal = prefs.getString("imgoverlayrecorderpos", "");


            // Decodes the vertical-then-horizontal code. In the first digit, 0 is bottom, 1 is the
            // middle row and 2 is top. In the second digit, 0 is right, 1 is center and 2 is left.
            // For example, "12" gives LEFT. An empty or unknown code leaves the filter's default
            // position.
            if (posVal.equals("00")) {

                imageObjectFilterRender.setPosition(TranslateTo.BOTTOM_RIGHT);


            }else if (posVal.equals("01")){

                imageObjectFilterRender.setPosition(TranslateTo.BOTTOM);


            }else if (posVal.equals("02")){

                imageObjectFilterRender.setPosition(TranslateTo.BOTTOM_LEFT);


            }else if (posVal.equals("10")){

                imageObjectFilterRender.setPosition(TranslateTo.RIGHT);


            }else if (posVal.equals("11")){

                imageObjectFilterRender.setPosition(TranslateTo.CENTER);


            }else if (posVal.equals("12")){

                imageObjectFilterRender.setPosition(TranslateTo.LEFT);


            }else if (posVal.equals("20")){

                imageObjectFilterRender.setPosition(TranslateTo.TOP_RIGHT);


            }else if (posVal.equals("21")){

                imageObjectFilterRender.setPosition(TranslateTo.TOP);


            }else if (posVal.equals("22")){

                imageObjectFilterRender.setPosition(TranslateTo.TOP_LEFT);


            }



        }else if(recorder == 3) {

            // The streaming branch repeats the same steps on DRTMPService's display, using the
            // streaming keys.
            int width = DRTMPService.rtmpDisplay.getStreamWidth();
            int height = DRTMPService.rtmpDisplay.getStreamHeight();
            ImageObjectFilterRender imageObjectFilterRender = new ImageObjectFilterRender();
            DRTMPService.rtmpDisplay.getGlInterface().setFilter(0, imageObjectFilterRender);
            if (prefs.getString("imgoverlaystreamingpath","").equals("screensync")) {
                imageObjectFilterRender.setImage(BitmapFactory.decodeResource(getResources(), R.drawable.newvideowatermark));
            }else{

                imageObjectFilterRender.setImage(BitmapFactory.decodeFile(prefs.getString("imgoverlaystreamingpath", "")));

            }

            // Same percentage scaling as above, taken against the DRTMPService stream size.
            float scaleX = prefs.getInt("imgoverlaystreamingwidth", 0) * 100 / width;
            float scaleY = prefs.getInt("imgoverlaystreamingheight", 0) * 100 / height;

            imageObjectFilterRender.setAlpha((float) prefs.getInt("imgoverlaystreamingalpha", 0) / 100);
            imageObjectFilterRender.setScale(scaleX, scaleY);

            String posVal = prefs.getString("imgoverlaystreamingpos", "");


            if (posVal.equals("00")) {

                imageObjectFilterRender.setPosition(TranslateTo.BOTTOM_RIGHT);


            }else if (posVal.equals("01")){

                imageObjectFilterRender.setPosition(TranslateTo.BOTTOM);


            }else if (posVal.equals("02")){

                imageObjectFilterRender.setPosition(TranslateTo.BOTTOM_LEFT);


            }else if (posVal.equals("10")){

                imageObjectFilterRender.setPosition(TranslateTo.RIGHT);


            }else if (posVal.equals("11")){

                imageObjectFilterRender.setPosition(TranslateTo.CENTER);


            }else if (posVal.equals("12")){

                imageObjectFilterRender.setPosition(TranslateTo.LEFT);


            }else if (posVal.equals("20")){

                imageObjectFilterRender.setPosition(TranslateTo.TOP_RIGHT);


            }else if (posVal.equals("21")){

                imageObjectFilterRender.setPosition(TranslateTo.TOP);


            }else if (posVal.equals("22")){

                imageObjectFilterRender.setPosition(TranslateTo.TOP_LEFT);


            }





        }


    }

    /**
     * Applies the saved gif overlay to the active stream.
     */
    private void setGifToStream(){


        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);

        // Modes 2 and 3 pick the display and key family as in setImageToStream. Any other mode
        // does nothing.
        if (recorder == 2) {

            int width = NewScreenVideoCapture.rtmpDisplay.getStreamWidth();
            int height = NewScreenVideoCapture.rtmpDisplay.getStreamHeight();

            try {

                // The path comes from the recorder key. A missing file raises
                // FileNotFoundException, which is an IOException, so it is reported through the
                // toast below.
                File file = new File(prefs.getString("imgoverlayrecorderpath", ""));
                InputStream inputStream = new FileInputStream(file);

                GifObjectFilterRender gifObjectFilterRender = new GifObjectFilterRender();
                // The gif filter goes to position 1, not position 0 where the still image filter
                // sits.
                NewScreenVideoCapture.rtmpDisplay.getGlInterface().setFilter(1,gifObjectFilterRender);
                // Hands the open stream to the filter, which reads the gif frames from it.
                gifObjectFilterRender.setGif(inputStream);
                // Same integer percentage scaling as the image overlay. For example, 200 × 100 /
                // 1920 = 10.
                float scaleX = prefs.getInt("imgoverlayrecorderwidth", 0) * 100 / width;
                float scaleY = prefs.getInt("imgoverlayrecorderheight", 0) * 100 / height;

                gifObjectFilterRender.setAlpha((float) prefs.getInt("imgoverlayrecorderalpha", 0) / 100);
                gifObjectFilterRender.setScale(scaleX, scaleY);

                String posVal = prefs.getString("imgoverlayrecorderpos", "");


                // Uses the same two-digit position table as the image overlay. For example, "20"
                // gives TOP_RIGHT.
                if (posVal.equals("00")) {

                    gifObjectFilterRender.setPosition(TranslateTo.BOTTOM_RIGHT);


                }else if (posVal.equals("01")){

                    gifObjectFilterRender.setPosition(TranslateTo.BOTTOM);


                }else if (posVal.equals("02")){

                    gifObjectFilterRender.setPosition(TranslateTo.BOTTOM_LEFT);


                }else if (posVal.equals("10")){

                    gifObjectFilterRender.setPosition(TranslateTo.RIGHT);


                }else if (posVal.equals("11")){

                    gifObjectFilterRender.setPosition(TranslateTo.CENTER);


                }else if (posVal.equals("12")){

                    gifObjectFilterRender.setPosition(TranslateTo.LEFT);


                }else if (posVal.equals("20")){

                    gifObjectFilterRender.setPosition(TranslateTo.TOP_RIGHT);


                }else if (posVal.equals("21")){

                    gifObjectFilterRender.setPosition(TranslateTo.TOP);


                }else if (posVal.equals("22")){

                    gifObjectFilterRender.setPosition(TranslateTo.TOP_LEFT);


                }





            }catch (IOException ex){

                // Shows the exception message briefly. No filter settings are applied after a read
                // failure.
                Toast.makeText(getActivity(),ex.getMessage(),Toast.LENGTH_SHORT).show();

            }

        }else if (recorder == 3){

            int width = DRTMPService.rtmpDisplay.getStreamWidth();
            int height = DRTMPService.rtmpDisplay.getStreamHeight();

            try {

                // Streaming counterpart, reading the gif path from the streaming key in the
                // current store.
                File file = new File(prefs.getString("imgoverlaystreamingpath", ""));
                InputStream inputStream = new FileInputStream(file);

                GifObjectFilterRender gifObjectFilterRender = new GifObjectFilterRender();
                // Installs the gif filter at position 1 of DRTMPService's display.
                DRTMPService.rtmpDisplay.getGlInterface().setFilter(1,gifObjectFilterRender);
                gifObjectFilterRender.setGif(inputStream);
                float scaleX = prefs.getInt("imgoverlaystreamingwidth", 0) * 100 / width;
                float scaleY = prefs.getInt("imgoverlaystreamingheight", 0) * 100 / height;

                gifObjectFilterRender.setAlpha((float) prefs.getInt("imgoverlaystreamingalpha", 0) / 100);
                gifObjectFilterRender.setScale(scaleX, scaleY);

                String posVal = prefs.getString("imgoverlaystreamingpos", "");


                if (posVal.equals("00")) {

                    gifObjectFilterRender.setPosition(TranslateTo.BOTTOM_RIGHT);


                }else if (posVal.equals("01")){

                    gifObjectFilterRender.setPosition(TranslateTo.BOTTOM);


                }else if (posVal.equals("02")){

                    gifObjectFilterRender.setPosition(TranslateTo.BOTTOM_LEFT);


                }else if (posVal.equals("10")){

                    gifObjectFilterRender.setPosition(TranslateTo.RIGHT);


                }else if (posVal.equals("11")){

                    gifObjectFilterRender.setPosition(TranslateTo.CENTER);


                }else if (posVal.equals("12")){

                    gifObjectFilterRender.setPosition(TranslateTo.LEFT);


                }else if (posVal.equals("20")){

                    gifObjectFilterRender.setPosition(TranslateTo.TOP_RIGHT);


                }else if (posVal.equals("21")){

                    gifObjectFilterRender.setPosition(TranslateTo.TOP);


                }else if (posVal.equals("22")){

                    gifObjectFilterRender.setPosition(TranslateTo.TOP_LEFT);


                }




            }catch (IOException ex){

                // Same error reporting as the recorder branch.
                Toast.makeText(getActivity(),ex.getMessage(),Toast.LENGTH_SHORT).show();

            }

        }


    }


}
