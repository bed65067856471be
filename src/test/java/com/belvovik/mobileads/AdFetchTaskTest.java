/*
 * Checks AdFetchTask end to end against the AdServer rule: each test registers answers keyed by
 * zone, fetch runs the task and collects the one listener callback, and the assertions then look
 * at the model class or BelvovikError that came back and at what the server recorded. The answer's
 * content type, headers and body choose the outcome, so a test needs only the answer and the zone.
 */
package com.belvovik.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.belvovik.mobileads.models.AdInfo;
import com.belvovik.mobileads.models.BannerData;
import com.belvovik.mobileads.models.InterstitialData;
import com.belvovik.mobileads.models.NativeAdPrivateData;
import com.belvovik.mobileads.models.VideoData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdFetchTaskTest {
    @Rule
    public final AdServer server = new AdServer();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the task as an app does and returns what the listener got: a model or an error. */
    private Object fetch(String zone) throws InterruptedException {
        // Holds successes and errors alike; the later check for exactly one entry fails a task
        // that calls back twice or not at all.
        final List<Object> results = new ArrayList<>();
        AdFetchTask task = new AdFetchTask(activity);
        task.listener = new AdLoadListener() {
            @Override
            public <T extends AdInfo> void onLoaded(T adInfo) {
                results.add(adInfo);
            }

            @Override
            public void onError(BelvovikError error) {
                results.add(error);
            }
        };
        task.execute(zone);
        // Polls for up to about ten seconds (500 rounds of 20 ms), idling the main looper each
        // round so callbacks posted to it can run.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void requestsTheZoneWithTheDeviceParametersAndLoadsTheVideo() throws Exception {
        server.answer("zone", 200, "application/xml",
                "<VAST version=\"2.0\"><Ad id=\"a1\"><InLine></InLine></Ad></VAST>");

        VideoData video = (VideoData) fetch("zone");

        assertEquals("a1", video.ads[0].id);
        AdServer.Request request = server.requests.get(0);
        assertEquals("POST", request.method);
        // Matched as substrings of the raw URI, so order and other parameters don't matter;
        // sdk_ss=, mplv= and sdk_tz= are only checked to be present, and udid starts with the
        // URL-encoded text ifa:.
        for (String param : new String[] {"r=zone", "sdk=2.3.0", "udid=ifa%3A", "sdk_mpl=direct", "did=psd",
                "sdk_bn=" + activity.getPackageName(), "sdk_ss=", "mplv=", "dnt=0", "sdk_tz="}) {
            assertTrue(param + " in " + request.uri, request.uri.contains(param));
        }
        assertTrue(new JSONObject(request.body).has("sdk_apps"));
    }

    @Test
    public void theAnswerPicksTheModel() throws Exception {
        server.answer("native", 200, "application/json; charset=utf-8", "{\"title\":\"Hi\"}");
        // Here HTML with the refresh header comes back as BannerData and HTML without it as
        // InterstitialData.
        server.answer("banner", 200, "text/html", "<b>banner</b>", "HTTP-X-ADS-REFRESH-RATE", "30");
        server.answer("badRate", 200, "text/html", "<b>banner</b>", "HTTP-X-ADS-REFRESH-RATE", "30s");
        server.answer("interstitial", 200, "text/html", "<i>full</i>");

        assertEquals("Hi", ((NativeAdPrivateData) fetch("native")).json.getString("title"));
        assertEquals(30, ((BannerData) fetch("banner")).refreshDelay);
        // A refresh value that is not a plain integer, such as 30s, leaves refreshDelay at -1
        // instead of failing the fetch.
        assertEquals(-1, ((BannerData) fetch("badRate")).refreshDelay);
        // The expected body ends in a newline the server never sent.
        assertEquals("<i>full</i>\n", ((InterstitialData) fetch("interstitial")).body);
    }

    @Test
    public void failuresReachOnError() throws Exception {
        // A 204 and a whitespace-only body give NO_CONTENT, while a body starting with // LEGACY
        // gives NOT_FOUND.
        server.answer("empty", 204, null, "");
        server.answer("blank", 200, "text/html", "  \n");
        server.answer("legacy", 200, "text/html", "// LEGACY\n");
        server.answer("badJson", 200, "application/json", "not json");
        server.answer("badXml", 200, "application/xml", "<VAST><Ad>");

        assertEquals(BelvovikError.NO_CONTENT, fetch("empty"));
        assertEquals(BelvovikError.NO_CONTENT, fetch("blank"));
        assertEquals(BelvovikError.NOT_FOUND, fetch("legacy"));
        assertEquals(BelvovikError.PARSE_ERROR, fetch("badJson"));
        assertEquals(BelvovikError.PARSE_ERROR, fetch("badXml"));
        // No answer is registered for this zone, so the server's 404 arrives as NETWORK_FAILURE;
        // after stop the proxy port refuses connections, which gives the same error.
        assertEquals(BelvovikError.NETWORK_FAILURE, fetch("unknownZone"));
        server.stop();
        assertEquals(BelvovikError.NETWORK_FAILURE, fetch("zone"));
    }
}
