package com.alnevio.screensyncdonation;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the system picker for an image; the answer comes back under request code 1.
 */
public class ImagePickUpUtil {

    public static void openMediaSelector(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The chooser asks for the app every time; the picked image reaches the activity's
        // onActivityResult with request code 1.
        activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.chooseimage)), 1);
    }
}
