package com.alnevio.screensyncdonation.util;

/**
 * One YouTube live event: its broadcast, and where its stream is sent.
 */
public class EventData {
    /**
     * Set only by the constructor; there are no setters.
     */
    private String id;
    private String title;
    private String ingestionAddress;
    private String streamName;

    public EventData(String id, String title, String ingestionAddress, String streamName) {
        this.id = id;
        this.title = title;
        this.ingestionAddress = ingestionAddress;
        this.streamName = streamName;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /** The RTMP URL to stream to: the ingestion address and the stream name. */
    public String getIngestionAddress() {
        // The two parts are joined with one slash; neither is checked or trimmed.
        return ingestionAddress + "/" + streamName;
    }
}
