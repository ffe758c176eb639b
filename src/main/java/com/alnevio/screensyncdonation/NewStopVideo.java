/*
 * Ends a screen recording. It stops the floating camera and MagicButton services, stops the
 * recorder, and brings back ChatHeadService. It then shows the non-cancelable completion dialog
 * and stops the capture service. The activity keeps itself in the static stop field and the output
 * path in path, so other classes can reach both.
 */
package com.alnevio.screensyncdonation;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.alexjlockwood.floatingcamera.FloatingWindowService;

import jp.wasabeef.takt.Takt;

public class NewStopVideo extends AppCompatActivity {
    ProgressDialog progressDialog;
    static String path = "";
    static Activity stop;

    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.notif_hide);

        stop = this;
        stopService(new Intent(this, FloatingWindowService.class));
        stopService(new Intent(this, MagicButton.class));

        // If stopRecord throws, a toast is shown, the activity finishes, the chat head returns and
        // the capture service stops. path then keeps its previous value.
        try {
            NewScreenVideoCapture.rtmpDisplay.stopRecord();

        }catch(Exception e){
            Toast.makeText(this,"Something went wrong.",Toast.LENGTH_LONG).show();
            finish();
            startService(new Intent(this,ChatHeadService.class));
            stopService(new Intent(getApplicationContext(), NewScreenVideoCapture.class));
            return;
        }

        // The output path is copied only after a successful stop.
        path = NewScreenVideoCapture.teliko;

        // Takt.finish removes the FPS overlay; its exceptions are ignored since the overlay may
        // never have started.
        try {
            Takt.finish();
        }catch(Exception e) {

        }
        if(VideoRecordHelper.videoRecordHelper!=null) {
            VideoRecordHelper.videoRecordHelper.finish();
        }

        this.progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        this.progressDialog.setTitle(null);
        this.progressDialog.setCancelable(false);


        this.progressDialog.setMessage("Processing");
        this.progressDialog.show();
        this.progressDialog.setIndeterminate(true);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progressbar));
        startService(new Intent(getApplicationContext(),ChatHeadService.class));
        this.progressDialog.dismiss();
        DialogFragment newFragment = new VideoCompDialog();
        newFragment.setCancelable(false);
        newFragment.show(getFragmentManager(), "missiles");
        stopService(new Intent(getApplicationContext(), NewScreenVideoCapture.class));

    }

}
