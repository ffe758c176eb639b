// Stand-in for the library's adaptive-bitrate rule (the library is not served). Bitrates are in
// kbps for maxVideoBitrate, DIFFERENCE and the measured bandwidth, in bps for the encoder.
package com.pedro.rtplibrary.network;

public class AdapterBitrateParser {
    public static long DELAY = 1000;
    public static int DIFFERENCE = 500;
    public static int maxVideoBitrate = 4000;

    public interface Callback {
        void onNewBitrate(int bitrate);
    }

    /**
     * Lowers the encoder to the measured upload bandwidth when that is DIFFERENCE below it, and
     * raises it by DIFFERENCE up to maxVideoBitrate while the bandwidth leaves room.
     */
    public static void parseBitrate(int oldBitrate, int bandwidth, Callback callback) {
        int oldKbps = oldBitrate / 1024;
        int newKbps = oldKbps;
        if (bandwidth < oldKbps - DIFFERENCE) {
            newKbps = bandwidth;
        } else if (bandwidth > oldKbps + DIFFERENCE) {
            newKbps = Math.min(oldKbps + DIFFERENCE, maxVideoBitrate);
        }
        if (newKbps != oldKbps && newKbps > 0) {
            callback.onNewBitrate(newKbps * 1024);
        }
    }
}
