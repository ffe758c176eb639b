// Stand-in for the library's upload sampler (the library is not served): every
// AdapterBitrateParser.DELAY ms it measures the bytes this app sent (TrafficStats) and reports
// the rate in kbps to ConnectionClassManager.
package com.pedro.rtplibrary.network;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

public class UploadBandwidthSampler {
    private static final UploadBandwidthSampler INSTANCE = new UploadBandwidthSampler();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long lastBytes = -1;
    private final Runnable sample = new Runnable() {
        @Override
        public void run() {
            long bytes = TrafficStats.getUidTxBytes(Process.myUid());
            if (lastBytes >= 0 && bytes >= lastBytes) {
                ConnectionClassManager.getInstance()
                        .addBandwidth((bytes - lastBytes) * 8.0 / 1024 * 1000 / AdapterBitrateParser.DELAY);
            }
            lastBytes = bytes;
            handler.postDelayed(this, AdapterBitrateParser.DELAY);
        }
    };

    public static UploadBandwidthSampler getInstance() {
        return INSTANCE;
    }

    public void startSampling() {
        lastBytes = -1;
        handler.removeCallbacks(sample);
        handler.post(sample);
    }

    public void stopSampling() {
        handler.removeCallbacks(sample);
    }
}
