/*
 * Tests YouTubeApi's broadcast calls against an HTTP server that setUp starts on a loopback port
 * and points a YouTube client's root URL at. Every request the code sends is logged in requests
 * and answered with canned JSON. The handler picks its reply from the request line alone: any
 * liveStreams path gets a stream whose ingestion address and stream name join into the RTMP URL,
 * other GETs get one bound broadcast, and everything else gets a broadcast id. Each test then
 * checks what YouTubeApi stores or returns, and the order and query of the logged requests.
 */
package com.alnevio.screensyncdonation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alnevio.screensyncdonation.util.EventData;
import com.alnevio.screensyncdonation.util.YouTubeApi;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** YouTubeApi's calls, against a local server in the place of the YouTube Data API. */
@RunWith(RobolectricTestRunner.class)
public class YouTubeApiTest {
    private HttpServer api;
    /**
     * Filled on the server's handler thread and read by the tests once each call has returned;
     * each entry is the method, a space, then the path and query.
     */
    private final List<String> requests = new ArrayList<>();
    private YouTube youtube;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick an unused port, so tests never clash over a fixed one, and a
        // backlog of 0 takes the default; the chosen port is read back for the root URL.
        api = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        api.createContext("/", exchange -> {
            String request = exchange.getRequestMethod() + " " + exchange.getRequestURI();
            requests.add(request);
            String body;
            if (request.contains("liveStreams")) {
                // The stream's fields appear both in an items list and at the top level, so one
                // body serves a liveStreams list, which reads items, and a liveStreams insert,
                // which returns a single stream.
                body = "{\"items\":[{\"id\":\"s1\",\"cdn\":{\"ingestionInfo\":{\"ingestionAddress\":\"rtmp://ingest.example/live2\","
                        + "\"streamName\":\"key-1\"}}}],\"id\":\"s1\",\"cdn\":{\"ingestionInfo\":{"
                        + "\"ingestionAddress\":\"rtmp://ingest.example/live2\",\"streamName\":\"key-1\"}}}";
            } else if (request.startsWith("GET")) {
                // Served to the broadcasts list: one broadcast bound to stream s1, which
                // getLiveEvents is expected to pair with the stream served above.
                body = "{\"items\":[{\"id\":\"b1\",\"snippet\":{\"title\":\"My game\"},"
                        + "\"contentDetails\":{\"boundStreamId\":\"s1\"}}]}";
            } else {
                // Every other request, such as the broadcast insert, bind and transitions, gets
                // back broadcast b1.
                body = "{\"id\":\"b1\"}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // The length is the UTF-8 byte count rather than the string's char count, because it
            // becomes the Content-Length.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            // Closing ends the response, so the client stops waiting for more of the body.
            exchange.close();
        });
        api.start();
        // No request initializer is passed, so requests carry no credentials; the root URL sends
        // every service path, such as youtube/v3/liveBroadcasts, to the local server.
        youtube = new YouTube.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), null)
                .setRootUrl("http://127.0.0.1:" + api.getAddress().getPort() + "/")
                .setApplicationName("WatchMe").build();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, so each test gets a fresh server and log.
        api.stop(0);
    }

    @Test
    public void anEventIsCreatedBoundAndItsStreamUrlKept() throws Exception {
        YouTubeApi.createLiveEvent(youtube, "My game", "Playing", "unlisted");
        assertEquals("rtmp://ingest.example/live2/key-1", DisplayRtmpActivity.ytlink);
        assertEquals("b1", DisplayRtmpActivity.broadcastId);
        // The order is checked: the broadcast is inserted first, then the stream, and the bind
        // names s1, the id from the stream insert's reply.
        assertTrue(requests.get(0), requests.get(0).startsWith("POST /youtube/v3/liveBroadcasts"));
        assertTrue(requests.get(1), requests.get(1).startsWith("POST /youtube/v3/liveStreams"));
        assertTrue(requests.get(2), requests.get(2).contains("liveBroadcasts/bind") && requests.get(2).contains("streamId=s1"));
    }

    @Test
    public void eventsListWithTheirStreamAndMoveToLiveAndComplete() throws Exception {
        // The list body gives one broadcast; its title comes from its snippet and its ingestion
        // URL from the stream that its boundStreamId s1 points at.
        List<EventData> events = YouTubeApi.getLiveEvents(youtube);
        assertEquals(1, events.size());
        assertEquals("My game", events.get(0).getTitle());
        assertEquals("rtmp://ingest.example/live2/key-1", events.get(0).getIngestionAddress());

        YouTubeApi.startEvent(youtube, "b1");
        YouTubeApi.endEvent(youtube, "b1");
        // Only the last two entries are checked, because the list requests made above come first
        // in the log; the transitions must go to live, then to complete.
        assertTrue(requests.get(requests.size() - 2).contains("broadcastStatus=live"));
        assertTrue(requests.get(requests.size() - 1).contains("broadcastStatus=complete"));
    }
}
