/*
 * Wraps the YouTube Data API calls for live events. createLiveEvent makes three calls in order: it
 * inserts a broadcast, inserts a stream, then binds them. It publishes the ingest URL and
 * broadcast id through static DisplayRtmpActivity fields. getLiveEvents lists the account's
 * broadcasts and looks up the stream bound to each. startEvent and endEvent change a broadcast's
 * status. Every call blocks on network I/O and throws IOException, so Android requires running
 * these off the main thread.
 */
package com.alnevio.screensyncdonation.util;

import android.util.Log;

import com.alnevio.screensyncdonation.DisplayRtmpActivity;
import com.google.api.client.util.DateTime;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.CdnSettings;
import com.google.api.services.youtube.model.IngestionInfo;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastSnippet;
import com.google.api.services.youtube.model.LiveBroadcastStatus;
import com.google.api.services.youtube.model.LiveStream;
import com.google.api.services.youtube.model.LiveStreamSnippet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The YouTube Live calls: create an event (a broadcast bound to a new stream), list the events,
 * and move one to live or to complete.
 */
public class YouTubeApi {

    private static final String TAG = "YouTubeApi";

    /**
     * Inserts a broadcast and a stream, binds them, and sets DisplayRtmpActivity.ytlink to the
     * stream's RTMP URL and DisplayRtmpActivity.broadcastId to the broadcast.
     */
    public static void createLiveEvent(YouTube youtube, String title, String description, String privacy)
            throws IOException {
        LiveBroadcastSnippet broadcastSnippet = new LiveBroadcastSnippet()
                .setTitle(title)
                .setDescription(description)
                .setScheduledStartTime(new DateTime(new Date()));
        LiveBroadcast broadcast = new LiveBroadcast()
                .setKind("youtube#liveBroadcast")
                .setSnippet(broadcastSnippet)
                .setStatus(new LiveBroadcastStatus().setPrivacyStatus(privacy));
        // Reassigned to the server's reply, which carries the id that bind needs.
        broadcast = youtube.liveBroadcasts().insert("snippet,status", broadcast).execute();

        LiveStream stream = new LiveStream()
                .setKind("youtube#liveStream")
                .setSnippet(new LiveStreamSnippet().setTitle(title))
                .setCdn(new CdnSettings().setFormat("720p").setIngestionType("rtmp"));
        stream = youtube.liveStreams().insert("snippet,cdn", stream).execute();

        // Must follow both inserts, since it needs both ids.
        youtube.liveBroadcasts().bind(broadcast.getId(), "id,contentDetails")
                .setStreamId(stream.getId()).execute();

        // The ingestion info comes from the stream insert's reply.
        IngestionInfo ingestion = stream.getCdn().getIngestionInfo();
        // An ingestion address A and stream name N give "A/N".
        DisplayRtmpActivity.ytlink = ingestion.getIngestionAddress() + "/" + ingestion.getStreamName();
        DisplayRtmpActivity.broadcastId = broadcast.getId();
        Log.d(TAG, "created broadcast " + broadcast.getId());
    }

    /** The account's broadcasts, each with the stream bound to it. */
    public static List<EventData> getLiveEvents(YouTube youtube) throws IOException {
        List<EventData> events = new ArrayList<>();
        List<LiveBroadcast> broadcasts = youtube.liveBroadcasts()
                .list("id,snippet,contentDetails").setMine(true).execute().getItems();
        // A reply with no items yields an empty list.
        if (broadcasts == null) {
            return events;
        }
        for (LiveBroadcast broadcast : broadcasts) {
            // Broadcasts without a bound stream are skipped.
            String streamId = broadcast.getContentDetails() == null ? null
                    : broadcast.getContentDetails().getBoundStreamId();
            if (streamId == null) {
                continue;
            }
            // Makes one request per broadcast, so N broadcasts cost up to N + 1 calls.
            List<LiveStream> streams = youtube.liveStreams().list("cdn").setId(streamId).execute().getItems();
            if (streams != null && !streams.isEmpty()) {
                // Only the first returned stream is used.
                IngestionInfo ingestion = streams.get(0).getCdn().getIngestionInfo();
                events.add(new EventData(broadcast.getId(), broadcast.getSnippet().getTitle(),
                        ingestion.getIngestionAddress(), ingestion.getStreamName()));
            }
        }
        return events;
    }

    public static void startEvent(YouTube youtube, String broadcastId) throws IOException {
        // Moves the broadcast to live; the reply is not read.
        youtube.liveBroadcasts().transition("live", broadcastId, "status").execute();
    }

    public static void endEvent(YouTube youtube, String broadcastId) throws IOException {
        // Moves the broadcast to complete, which ends it.
        youtube.liveBroadcasts().transition("complete", broadcastId, "status").execute();
    }
}
