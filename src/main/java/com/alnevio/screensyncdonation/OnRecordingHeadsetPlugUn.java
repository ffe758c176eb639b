/*
 * Passes headset plug changes to the recorder's changeOutput during screen recording. Nothing
 * happens unless NewScreenVideoCapture.videoRecord is set and rtmpDisplay reports that it is
 * recording.
 */
package com.alnevio.screensyncdonation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class OnRecordingHeadsetPlugUn extends BroadcastReceiver {

    String TAG = "akoustikaon/off";

    @Override
    public void onReceive(Context context, Intent intent) {
         Log.d(TAG, "mpikaa");
        if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG) && NewScreenVideoCapture.videoRecord != null) {
            if(NewScreenVideoCapture.rtmpDisplay.isRecording()) {
                // The state extra is 0 when unplugged and 1 when plugged; a missing extra defaults
                // to -1 and is only logged.
                switch (intent.getIntExtra("state", -1)) {
                    case 0:
                        NewScreenVideoCapture.rtmpDisplay.changeOutput(false);
                         Log.d(TAG, "Headset unplugged");
                        break;
                    case 1:
                        NewScreenVideoCapture.rtmpDisplay.changeOutput(true);
                         Log.d(TAG, "Headset plugged");
                        break;
                    default:
                         Log.d(TAG, "Error");
                }
            }
        }
    }
}
