/*
 * Plays one video with a standard MediaController. The static gallery flag picks the source: when
 * set, the intent's "position" indexes VideoGallery.videoListPath; otherwise "videostring" carries
 * the path.
 */
package com.alnevio.screensyncdonation;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays one video: the one at "position" in VideoGallery when gallery is set, else the file in
 * "videostring".
 */
public class VideoPreview extends AppCompatActivity {
    static boolean gallery;
    static String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        if (gallery) {
            path = VideoGallery.videoListPath[getIntent().getIntExtra("position", 0)];
            // Cleared after one use, so the next launch without the flag reads "videostring".
            gallery = false;
        } else {
            path = getIntent().getStringExtra("videostring");
        }
        VideoView videoView = findViewById(R.id.videoView);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoPath(path);
        videoView.start();
    }
}
