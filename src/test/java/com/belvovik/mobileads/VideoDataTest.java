/*
 * Tests VideoData parsing along the path an ad answer takes: respond serves the XML from the
 * AdServer rule and passes AdHttpClient.sendRequest's result to AdResponse.fromResponse. One test
 * reads the full vast.xml document, one checks what the parser drops or tolerates, and one that
 * malformed or non-VAST input becomes a parse error.
 */
package com.belvovik.mobileads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belvovik.mobileads.models.VASTInLine;
import com.belvovik.mobileads.models.VASTWrapper;
import com.belvovik.mobileads.models.VideoData;
import com.belvovik.mobileads.models.VideoData.TrackingEvent;
import com.belvovik.mobileads.models.VideoData.TrackingEvent.Type;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class VideoDataTest {
    @Rule
    public final AdServer server = new AdServer();

    /**
     * Package visible so FullscreenVideoViewTest plays the same document.
     */
    static String testVast() throws Exception {
        try (InputStream in = VideoDataTest.class.getResourceAsStream("/vast.xml")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The answer as the request job turns it into a model. */
    private AdResponse<VideoData> respond(String xml) throws Exception {
        server.answer("/vast", 200, "application/xml", xml);
        // The rule's proxy settings send this URL to the local server.
        return AdResponse.fromResponse(AdHttpClient.sendRequest("http://ads.example/vast", null, null, false));
    }

    /**
     * Pulls out the event types so whole lists compare in one assertion.
     */
    private static Type[] types(TrackingEvent[] events) {
        Type[] types = new Type[events.length];
        for (int i = 0; i < events.length; i++) {
            types[i] = events[i].type;
        }
        return types;
    }

    @Test
    public void readsTheAdsOfTheDocument() throws Exception {
        VideoData video = respond(testVast()).data;

        // The document holds an inline ad and a wrapper, in that order.
        assertEquals(2, video.ads.length);
        assertEquals("inline-1", video.ads[0].id);
        VASTInLine inLine = video.ads[0].inLine;
        VASTInLine.Creative linear = inLine.creatives[0];
        // Duration and skip offset are whole seconds.
        assertEquals(8, linear.duration);
        assertEquals(3, linear.skipOffset);
        assertEquals(2, linear.mediaFiles.length);
        VideoData.MediaFile mp4 = linear.mediaFiles[1];
        assertEquals("progressive video/mp4 640x360 http://ads.example/media/ad.mp4",
                mp4.delivery + " " + mp4.type + " " + mp4.width + "x" + mp4.height + " " + mp4.url);
        // The document lists one tracking event of every type, in declaration order.
        assertArrayEquals(Type.values(), types(linear.trackingEvents));
        assertEquals("http://ads.example/t/start", linear.trackingEvents[0].url);
        assertEquals("http://ads.example/landing", linear.videoClicks.clickThrough);
        // The cache-busting macro stays as written; it is filled in only when the click is
        // tracked.
        assertArrayEquals(new String[] {"http://ads.example/t/click1?cb=[CACHEBUSTING]", "http://ads.example/t/click2"},
                linear.videoClicks.clickTracking);
        VideoData.CompanionAd companion = inLine.creatives[1].companionAds[0];
        assertEquals("320x480 http://ads.example/media/endcard.png",
                companion.width + "x" + companion.height + " " + companion.staticResource);
        // A creative without media files gives null, not an empty array.
        assertNull(inLine.creatives[1].mediaFiles);
        assertEquals("rewarded=yes", inLine.extensions[0].type + "=" + inLine.extensions[0].value);

        VASTWrapper wrapper = video.ads[1].wrapper;
        // A wrapper ad has no inline part, only the URI of the next document and its own tracking.
        assertNull(video.ads[1].inLine);
        assertEquals("http://ads.example/next-vast", wrapper.adTagUri);
        assertEquals("http://ads.example/t/wrapper-start", wrapper.creatives[0].trackingEvents[0].url);
    }

    @Test
    public void dropsAndSkipsWhatThePlayerDoesNotUse() throws Exception {
        // 00:01:05.250 is one minute and five seconds, so duration is 65 with the fraction
        // dropped, and no skip offset gives -1. The creativeView event and the pause event with no
        // URL are dropped, leaving only skip, while unknown nested elements and an extension with
        // child data are passed over without error.
        VASTInLine.Creative linear = respond("<VAST><Ad><InLine><Creatives><Creative>"
                + "<Linear><Duration>00:01:05.250</Duration><Unknown><Deep>x</Deep></Unknown>"
                + "<TrackingEvents><Tracking event=\"creativeView\">http://ads.example/t/view</Tracking>"
                + "<Tracking event=\"pause\"/><Tracking event=\"skip\">http://ads.example/t/skip</Tracking></TrackingEvents>"
                + "<VideoClicks><ClickThrough/><ClickTracking/></VideoClicks>"
                + "</Linear></Creative></Creatives><Extensions><Extension type=\"x\"><Data>1</Data></Extension></Extensions>"
                + "</InLine></Ad></VAST>").data.ads[0].inLine.creatives[0];

        assertEquals(65, linear.duration);
        assertEquals(-1, linear.skipOffset);
        assertArrayEquals(new Type[] {Type.SKIP}, types(linear.trackingEvents));
        // An empty ClickThrough gives null, while an empty ClickTracking gives an empty array
        // rather than one holding an empty URL.
        assertNull(linear.videoClicks.clickThrough);
        assertEquals(0, linear.videoClicks.clickTracking.length);
    }

    @Test
    public void aMalformedDocumentIsAParseError() throws Exception {
        String vast = testVast();
        // Cutting the document before </Linear> leaves it unclosed; the failure comes back as the
        // response's exception, which ErrorMapper turns into PARSE_ERROR.
        AdResponse<VideoData> truncated = respond(vast.substring(0, vast.indexOf("</Linear>")));
        assertEquals(BelvovikError.PARSE_ERROR, ErrorMapper.getBelvovikErrorFrom(truncated.error.exception));
        // Well-formed XML whose root is not VAST is a parse error too.
        AdResponse<VideoData> notVast = respond("<html><body/></html>");
        assertEquals(BelvovikError.PARSE_ERROR, ErrorMapper.getBelvovikErrorFrom(notVast.error.exception));
    }
}
