// Stand-in for the library's screen-capture encoder and RTMP client (the library is not served;
// there is no encoder or screen device here). It keeps every setting it is given; a recording
// creates its file at the path and closes it on stop; a stream opens a TCP connection to the
// URL's host and port (1935 by default) and reports the result through ConnectCheckerRtmp.
package com.pedro.rtplibrary.rtmp;

import android.content.Context;
import android.content.Intent;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;

import com.pedro.rtplibrary.view.GlInterface;

import net.ossrs.rtmp.ConnectCheckerRtmp;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class RtmpDisplay {
    private final Context context;
    private final ConnectCheckerRtmp connectChecker;
    private final GlInterface glInterface = new GlInterface();

    private int width = 640, height = 480, fps = 30, bitrate = 1200 * 1024, rotation, dpi = 320;
    private String videoMime = MediaFormat.MIMETYPE_VIDEO_AVC;
    private int audioBitrate = 64 * 1024, sampleRate = 32000;
    private boolean stereo = true, echoCanceler, noiseSuppressor, internalAudio, headsetOutput;
    private boolean adaptive;
    private boolean audioMuted;
    private int resultCode;
    private Intent resultData;

    private FileOutputStream recordFile;
    private boolean recordPaused;
    private Socket socket;
    private volatile boolean streaming;

    /**
     * The useOpengl flag is ignored and a GlInterface always exists here, whereas the library
     * creates one only when OpenGL is used.
     */
    public RtmpDisplay(Context context, boolean useOpengl, ConnectCheckerRtmp connectChecker) {
        this.context = context;
        this.connectChecker = connectChecker;
    }

    public boolean prepareAudio(int bitrate, int sampleRate, boolean isStereo, boolean echoCanceler,
                                boolean noiseSuppressor, boolean internalAudio) {
        if (bitrate <= 0 || sampleRate <= 0) {
            return false;
        }
        this.audioBitrate = bitrate;
        this.sampleRate = sampleRate;
        this.stereo = isStereo;
        this.echoCanceler = echoCanceler;
        this.noiseSuppressor = noiseSuppressor;
        this.internalAudio = internalAudio;
        return true;
    }

    /**
     * Only the values are checked and stored; the library also sets up a hardware encoder and
     * returns false when that fails.
     */
    public boolean prepareVideo(int width, int height, int fps, int bitrate, int rotation, int dpi, String mime) {
        if (width <= 0 || height <= 0 || fps <= 0 || bitrate <= 0) {
            return false;
        }
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.bitrate = bitrate;
        this.rotation = rotation;
        this.dpi = dpi;
        this.videoMime = mime;
        return true;
    }

    /** The screen-capture consent intent. */
    public Intent sendIntent() {
        MediaProjectionManager manager =
                (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        return manager.createScreenCaptureIntent();
    }

    public void setIntentResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.resultData = data;
    }

    /**
     * Only an empty file is created and later closed; the library writes the encoded audio and
     * video into it as MP4.
     */
    public void startRecord(String path) throws IOException {
        recordFile = new FileOutputStream(path);
        recordPaused = false;
    }

    public void stopRecord() {
        if (recordFile != null) {
            try {
                recordFile.close();
            } catch (IOException ignored) {
            }
            recordFile = null;
        }
        recordPaused = false;
    }

    public void pauseRecord() {
        if (recordFile != null) {
            recordPaused = true;
        }
    }

    public void resumeRecord() {
        recordPaused = false;
    }

    /** A paused recording does not count as recording. */
    public boolean isRecording() {
        return recordFile != null && !recordPaused;
    }

    /** Connects to the URL's host and port on a worker thread, as the real client does. */
    public void startStream(final String url) {
        streaming = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri uri = Uri.parse(url);
                    if (!"rtmp".equals(uri.getScheme()) || uri.getHost() == null) {
                        throw new IOException("Endpoint malformed, should be: rtmp://ip:port/appname/streamname");
                    }
                    // Only a TCP connection is opened, with a 5000 ms timeout; unlike the library,
                    // no RTMP handshake is made and no media is sent.
                    Socket s = new Socket();
                    s.connect(new InetSocketAddress(uri.getHost(), uri.getPort() == -1 ? 1935 : uri.getPort()), 5000);
                    socket = s;
                    connectChecker.onConnectionSuccessRtmp();
                } catch (IOException e) {
                    streaming = false;
                    connectChecker.onConnectionFailedRtmp(e.getMessage());
                }
            }
        }).start();
    }

    public void stopStream() {
        boolean wasConnected = socket != null;
        streaming = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
        if (wasConnected) {
            connectChecker.onDisconnectRtmp();
        }
    }

    public boolean isStreaming() {
        return streaming;
    }

    /**
     * Only stored here; the library also changes the running encoder's bitrate.
     */
    public void setVideoBitrateOnFly(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setAdaptive(int bitrate) {
        adaptive = true;
        this.bitrate = bitrate;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getStreamWidth() {
        return width;
    }

    public int getStreamHeight() {
        return height;
    }

    /**
     * Only the flag changes; the library mutes or unmutes the captured audio.
     */
    public void enableAudio() {
        audioMuted = false;
    }

    public void disableAudio() {
        audioMuted = true;
    }

    public boolean isAudioMuted() {
        return audioMuted;
    }

    /** Internal audio: true takes it from the headset output, false from the speaker. */
    public void changeOutput(boolean headset) {
        headsetOutput = headset;
    }

    public GlInterface getGlInterface() {
        return glInterface;
    }

    /** Whether this device has an H.265 (HEVC) encoder. */
    public boolean VideoEncoderChecker() {
        for (android.media.MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder()) {
                for (String type : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_HEVC)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
