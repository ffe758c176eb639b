/*
 * Shows a trimming screen for one local video, taking its path and length in seconds either from
 * the "videostring" intent extra or from VideoGallery's shared fields. The length in whole
 * seconds, plus one, caps the trimmer. A finished trim stores the output Uri and opens a
 * TrimSaveDialog. When the activity is destroyed, that trimmed file is deleted from disk and from
 * the media store.
 */
package com.alnevio.screensyncdonation;

import android.app.Activity;
import android.app.DialogFragment;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

public class VideoTrim extends AppCompatActivity implements OnTrimVideoListener {
    static String path = "";
    K4LVideoTrimmer mVideoTrimmer;
    static Uri telikouri;
    /**
     * Set to the current instance on each onCreate.
     */
    static Activity trim;
    Uri proxeiro;
    int time= 0;
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trim);
        String videoString = getIntent().getStringExtra("videostring");
        trim = this;
        // A missing or empty extra falls back to VideoGallery's values, which must already be set.
        if(videoString != null && !videoString.equals("")){
            path = videoString;
            retriever.setDataSource(this, Uri.fromFile(new File(path)));
            String timee = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Duration is in milliseconds; if the metadata is absent, parseLong gets null and
            // throws NumberFormatException.
            long duration = Long.parseLong(timee);
            try {
                retriever.release();
            } catch (IOException e) {
            }
            // Integer division truncates, for example 65432 ms becomes 65 seconds.
            long seconds = duration / 1000;
            time = (int) seconds;

        }
        else{
            path = VideoGallery.sharePath;
            time = VideoGallery.shareDuration;

        }
        mVideoTrimmer = findViewById(R.id.timeLine);
        if (mVideoTrimmer != null) {
            mVideoTrimmer.setOnTrimVideoListener(this);
            // The extra second covers the fraction dropped by truncation, so a 65.4 s clip gets a
            // 66 s cap.
            mVideoTrimmer.setMaxDuration(time+1);
            mVideoTrimmer.setVideoURI(Uri.parse(path));
        }
    }

    @Override
    public void getResult(Uri uri) {
        proxeiro = uri;
        telikouri = uri;
        DialogFragment newFragment = new TrimSaveDialog();
        newFragment.show(getFragmentManager(), "missiles");

    }

    @Override
    public void cancelAction() {
      finish();
    }
    public void onDestroy(){
        super.onDestroy();
        // proxeiro is only set by getResult, so a cancelled trim deletes nothing.
        if(proxeiro != null) {
            File fdel=new File(proxeiro.getPath());
            if (fdel.exists()) {
                fdel.delete();
                getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,MediaStore.Video.Media.DATA+"=?",new String[]{fdel.toString()});
            }
        }
    }
}
