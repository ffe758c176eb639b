/*
 * Lets the user pick a region for an upload speed test, runs the test, and hands the measured rate
 * to DialogAutoCalibration. Each of the five region radio buttons sets the server field and
 * unchecks the other four. The confirm button checks connectivity, shows a non-cancellable
 * progress dialog and starts SpeedTestTask. The task's listener stores each progress report in
 * speedtestRep; changeMessage turns it into the progress text, and onCompletion turns it into
 * DialogAutoCalibration.uploadSpeed before the calibration dialog opens. progressDialog and
 * speedtestRep are shared by the click handler, the listener and changeMessage, so the progress
 * dialog must exist before the task starts.
 */
package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.SpeedTestSocket;
import fr.bmartel.speedtest.inter.ISpeedTestListener;
import fr.bmartel.speedtest.model.SpeedTestError;

public class UploadServerChooseDialog extends DialogFragment{
    ProgressDialog progressDialog;
    SpeedTestReport speedtestRep;

    /**
     * Upload endpoint for the test. Its starting value matches the first region's handler, so
     * confirming without touching a region uses that server.
     */
    String server="http://speedtest.pilotfiber.com:8080/speedtest/upload.php";
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.uploadserver_dialog, null);
        builder.setView(view);
        // These locals are captured by the click listeners below, which works because they are
        // never reassigned.
        RadioButton northAmerica = (RadioButton)view.findViewById(R.id.radioButton48);
        RadioButton southAmerica = (RadioButton)view.findViewById(R.id.radioButton49);
        RadioButton europe = (RadioButton)view.findViewById(R.id.radioButton50);
        RadioButton asia = (RadioButton)view.findViewById(R.id.radioButton51);
        RadioButton africa = (RadioButton)view.findViewById(R.id.radioButton52);
        Button no = (Button)view.findViewById(R.id.button88);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        Button yes = (Button)view.findViewById(R.id.button87);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without an active, connected network, only a short toast appears and nothing
                // else changes.
                if(isNetworkAvailable()) {
                    progressDialog = new ProgressDialog(getActivity(), R.style.HorizontalProgressBar);
                    progressDialog.setTitle(null);
                    progressDialog.setMessage("Setting up according to upload Bandwidth...");
                    // The bar runs from 0 to 100 to match the percent the listener reports.
                    progressDialog.setMax(100);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setProgress(0);
                    // Not cancellable, so it stays up until onCompletion or onError dismisses it.
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // A new task object is created per click, because an AsyncTask instance can
                    // run only once.
                    new SpeedTestTask().execute();
                }else{
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Each region handler sets server and clears the other four buttons by hand, keeping one
        // region checked at a time. The server is only read when the next test starts.
        northAmerica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                server = "http://speedtest.pilotfiber.com:8080/speedtest/upload.php";
                southAmerica.setChecked(false);
                europe.setChecked(false);
                asia.setChecked(false);
                africa.setChecked(false);
            }
        });
        southAmerica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                server = "http://ookla.hdturbonet.net.br/speedtest/upload.php";
                northAmerica.setChecked(false);
                europe.setChecked(false);
                asia.setChecked(false);
                africa.setChecked(false);
            }
        });
        europe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                server = "http://speedtest.schleswiger-stadtwerke.de/speedtest/upload.php";
                southAmerica.setChecked(false);
                northAmerica.setChecked(false);
                asia.setChecked(false);
                africa.setChecked(false);
            }
        });
        asia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                server = "http://speedtest.qh.chinamobile.com/qhydspeedtest/upload.php";
                southAmerica.setChecked(false);
                europe.setChecked(false);
                northAmerica.setChecked(false);
                africa.setChecked(false);
            }
        });
        africa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                server = "http://speedtest1.bcnnigeria.net:8080/speedtest/upload.php";
                southAmerica.setChecked(false);
                europe.setChecked(false);
                asia.setChecked(false);
                northAmerica.setChecked(false);
            }
        });
        return builder.create();
    }
   /**
    * Returns false when there is no active network or it is not yet connected, for example while
    * it is still connecting.
    */
   private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    /**
     * The upload runs on the background thread; listener callbacks may arrive off the UI thread,
     * which is why the message update and the error are posted to the main looper.
     */
    public class SpeedTestTask extends AsyncTask<Void,Void,String> {
        /**
         * Registers the listener, then starts a 10,000,000-octet upload to the chosen server. It
         * always returns null.
         */
        protected String doInBackground(Void... voids) {

            SpeedTestSocket speedTestSocket = new SpeedTestSocket();

            // add a listener to wait for speedtest completion and progress
            speedTestSocket.addSpeedTestListener(new ISpeedTestListener() {

                @Override
                public void onCompletion(SpeedTestReport report) {
                    // called when download/upload is complete
                    Log.v("speedtest", "[COMPLETED] rate in octet/s : " + report.getTransferRateOctet());
                    Log.v("speedtest", "[COMPLETED] rate in bit/s   : " + String.valueOf(report.getTransferRateBit().doubleValue()/1024/1024));
                    // The rate comes from the last progress report in speedtestRep rather than
                    // from report. Bits per second times 0.125 gives bytes per second, and
                    // dividing by 1024 gives the stored integer: for example, 8,192,000 bit/s
                    // becomes 1,024,000 bytes/s and then 1000.
                    DialogAutoCalibration.uploadSpeed = (int) (speedtestRep.getTransferRateBit().doubleValue()*0.125/1024);
                    // Both dialogs close before DialogAutoCalibration is shown. uploadSpeed is a
                    // static field assigned before that dialog is created.
                    progressDialog.dismiss();
                    dismiss();
                    DialogAutoCalibration dialog = new DialogAutoCalibration();
                    dialog.show(getFragmentManager(), "missiles");
                }

                @Override
                public void onError(SpeedTestError speedTestError, final String errorMessage) {
                    // called when a download/upload error occur: the progress closes and the
                    // error is shown
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the progress dialog closes, so this dialog stays open and
                            // another region can be tried.
                            progressDialog.dismiss();
                            Toast.makeText(progressDialog.getContext(), errorMessage, Toast.LENGTH_LONG).show();
                        }
                    });
                }

                // Each report is kept in speedtestRep for changeMessage and onCompletion. The
                // float percent is truncated for the bar, so 42.9 shows as 42.
                @Override
                public void onProgress(float percent, SpeedTestReport report) {
                    // called to notify download/upload progress
                    speedtestRep = report;
                    // Posted to the main looper, which stays there if the fragment has been
                    // detached during the test.
                    new Handler(Looper.getMainLooper()).post(changeMessage);
                    progressDialog.setProgress((int) percent);
                    Log.v("speedtest", "[PROGRESS] progress : " + percent + "%");
                    Log.v("speedtest", "[PROGRESS] rate in octet/s : " + report.getTransferRateOctet());
                    Log.v("speedtest", "[PROGRESS] rate in bit/s   : " + String.valueOf(report.getTransferRateBit().doubleValue()));
                }
            });
            speedTestSocket.startUpload(server, 10000000);
            return null;
        }
    }
    /**
     * Rewrites the progress message with the latest rate from speedtestRep, using the same formula
     * as uploadSpeed, so 8,192,000 bit/s appears as 1000 Kbps.
     */
    private Runnable changeMessage = new Runnable() {

        @Override
        public void run() {
            progressDialog.setMessage("Setting up according to upload Bandwidth...\n"+String.valueOf((int)(speedtestRep.getTransferRateBit().doubleValue()*0.125/1024))+" Kbps");
        }

    };

}
