/*
 * Lists the .mp4 recordings in the video folder and builds, for each file, display strings in
 * parallel static arrays that the list adapter reads by index. load() rebuilds every array
 * together, so index i always refers to the same file, and then installs a fresh adapter. A click
 * on the hidden view acts on sharePath according to pressed. A value of 0 shares the file. Any
 * other value deletes the file and its media-index row, then reloads. share() wraps a path in a
 * FileProvider content URI and offers it through the system chooser.
 */
package com.alnevio.screensyncdonation;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * The recorded videos: a list through VideoAdapter of the .mp4 files in the video folder, newest
 * first, with their length, size and resolution.
 */
public class VideoGallery extends AppCompatActivity {
    /**
     * Starts empty, so readers see zero videos before the first load().
     */
    static File[] videoList = new File[0];
    /**
     * Each array is sized to videoList and filled at the same index in load().
     */
    static String[] videoListName, videoTime, videoSize, videoRes, videoListPath;
    /** Each video's length in seconds. */
    static int[] videoDuration;
    static int shareDuration;
    /**
     * Absolute path that a click on hidden shares or deletes.
     */
    static String sharePath;
    /** What a click on hidden does with sharePath: 0 share, 1 delete. */
    static int pressed;
    static View hidden;
    /**
     * Screen width in pixels, read in onCreate.
     */
    static int realx;

    ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_gallery);
        realx = getResources().getDisplayMetrics().widthPixels;
        list = findViewById(R.id.videoList);
        hidden = findViewById(R.id.hidden);
        hidden.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any nonzero value takes the delete branch, not only 1.
                if (pressed == 0) {
                    share(VideoGallery.this, sharePath);
                } else {
                    File file = new File(sharePath);
                    file.delete();
                    // Removes the MediaStore row whose DATA column equals the path, so the media
                    // index stops listing the deleted file; load() then rebuilds the arrays.
                    getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Video.Media.DATA + "=?", new String[]{file.getPath()});
                    load();
                }
            }
        });
        load();
    }

    /** Reads the video folder into the static lists, newest first. */
    void load() {
        videoList = Gallery.newestFirst(Gallery.folder(this, "vspath", "Videos"), new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Lower-casing with Locale.ROOT also matches ".MP4" and avoids locale-specific
                // case rules.
                return file.getName().toLowerCase(Locale.ROOT).endsWith(".mp4");
            }
        });
        int count = videoList.length;
        videoListName = new String[count];
        videoTime = new String[count];
        videoSize = new String[count];
        videoRes = new String[count];
        videoListPath = new String[count];
        videoDuration = new int[count];
        // One retriever serves every file; each setDataSource call replaces the previous source.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        for (int i = 0; i < count; i++) {
            File file = videoList[i];
            videoListName[i] = file.getName();
            videoListPath[i] = file.getAbsolutePath();
            // Locale.US keeps a dot as the decimal separator; 5,242,880 bytes / 1,048,576 gives
            // "5.00 MB".
            videoSize[i] = String.format(Locale.US, "%.2f MB", file.length() / (1024f * 1024f));
            try {
                retriever.setDataSource(file.getAbsolutePath());
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // The duration metadata is in milliseconds and integer division truncates, so
                // 125,900 ms becomes 125 s; missing metadata gives 0.
                videoDuration[i] = duration == null ? 0 : (int) (Long.parseLong(duration) / 1000);
                videoRes[i] = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) + "x"
                        + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            } catch (RuntimeException e) {
                // Catches unreadable sources and NumberFormatException; the duration keeps the
                // array default 0 unless it was already parsed.
                videoRes[i] = "";
            }
            // 125 s becomes "2:05": 125 / 60 = 2 minutes, 125 % 60 = 5 seconds, padded to two
            // digits.
            videoTime[i] = String.format(Locale.US, "%d:%02d", videoDuration[i] / 60, videoDuration[i] % 60);
        }
        list.setAdapter(new VideoAdapter(this));
    }

    /** Shares a video through the system share sheet. */
    static void share(Context context, String path) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
                "com.alnevio.screensyncdonation.fileprovider", new File(path)));
        sharingIntent.setType("video/*");
        // Lets the receiving app read the content URI without storage permission.
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.share)));
    }
}
