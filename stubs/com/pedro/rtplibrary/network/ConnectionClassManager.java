// Stand-in for the library's bandwidth listener registry (the library is not served):
// UploadBandwidthSampler hands each measured upload bandwidth (kbps) to the registered listener.
package com.pedro.rtplibrary.network;

public class ConnectionClassManager {
    private static final ConnectionClassManager INSTANCE = new ConnectionClassManager();
    private ConnectionClassStateChangeListener listener;

    public interface ConnectionClassStateChangeListener {
        void onBandwidthStateChange(double bandwidth);
    }

    public static ConnectionClassManager getInstance() {
        return INSTANCE;
    }

    public void register(ConnectionClassStateChangeListener listener) {
        this.listener = listener;
    }

    public void remove() {
        listener = null;
    }

    void addBandwidth(double kbps) {
        if (listener != null) {
            listener.onBandwidthStateChange(kbps);
        }
    }
}
