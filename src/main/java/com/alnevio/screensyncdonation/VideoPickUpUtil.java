package com.alnevio.screensyncdonation;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the system picker for a video; the answer comes back to the activity under
 * REQUEST_CODE.
 */
public class VideoPickUpUtil {
    /**
     * The picked video comes back in onActivityResult with this code. It must differ from other
     * request codes the activity uses.
     */
    static final int REQUEST_CODE = 2;

    public static void openMediaSelector(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.choosevideo)), REQUEST_CODE);
    }
}
