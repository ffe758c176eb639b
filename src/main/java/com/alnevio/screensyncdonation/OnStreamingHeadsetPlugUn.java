/*
 * Passes headset plug changes to the streamer's changeOutput during a live stream. Nothing happens
 * unless DRTMPService.streamContext is set and its rtmpDisplay reports that it is streaming.
 */
package com.alnevio.screensyncdonation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class OnStreamingHeadsetPlugUn extends BroadcastReceiver {

    String TAG = "akoustikaon/off";

    @Override
    public void onReceive(Context context, Intent intent) {
         Log.d(TAG, "mpikaa");
        if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG) && DRTMPService.streamContext != null) {
            if(DRTMPService.rtmpDisplay.isStreaming()) {
                // The state extra is 0 when unplugged and 1 when plugged; a missing extra defaults
                // to -1 and is only logged.
                switch (intent.getIntExtra("state", -1)) {
                    case 0:

                        DRTMPService.rtmpDisplay.changeOutput(false);

                         Log.d(TAG, "Headset unplugged");
                        break;
                    case 1:

                        DRTMPService.rtmpDisplay.changeOutput(true);

                         Log.d(TAG, "Headset plugged");
                        break;
                    default:
                         Log.d(TAG, "Error");
                }
            }
        }
    }
}
