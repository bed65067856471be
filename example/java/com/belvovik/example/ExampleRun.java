/*
 * Runs the example end to end as a JUnit test under Robolectric. The AdServer rule answers each
 * zone with a body read from example/answers, and building the activity then starts the fetches.
 * HTTP answers arrive on real threads, while playback moves only as the main looper is idled. The
 * test therefore alternates short real sleeps with looper idling until a request ending in
 * /complete shows up, and then prints the tracking requests that the server recorded.
 */
package com.belvovik.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import adserver.AdServer;

/**
 * Runs the example under Robolectric, the Android host here: starts the ad server stand-in with
 * the sample answers in example/answers, starts ExampleActivity and prints the tracking requests
 * that the server got. README: mvn -q test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Rule
    public final AdServer server = new AdServer();

    /**
     * The path is relative to the working directory, and the bytes are decoded as UTF-8.
     */
    private static String answer(String name) throws Exception {
        return new String(Files.readAllBytes(Paths.get("example/answers", name)), "UTF-8");
    }

    @Test
    public void run() throws Exception {
        server.answer("video", 200, "application/xml", answer("video.xml"));
        server.answer("native", 200, "application/json", answer("native.json"));
        server.answer("banner", 200, "text/html", answer("banner.html"), "HTTP-X-ADS-REFRESH-RATE", "30");
        server.answer("interstitial", 200, "text/html", answer("interstitial.html"));
        // The empty zone gets a 204 with no content type and no body.
        server.answer("empty", 204, null, "");
        // Robolectric's media player stands in for the device's decoder: the ad's mp4 lasts 6 s
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://ads.example/media/ad.mp4"),
                new ShadowMediaPlayer.MediaInfo(6000, 0));

        Robolectric.buildActivity(ExampleActivity.class).setup();
        // the answers come in real time, the video plays in the main looper's time
        for (int step = 0; step < 300 && server.requests.stream().noneMatch(r -> r.uri.endsWith("/complete")); step++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Two more looper seconds let work still queued on the main thread run before the log is
        // printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        for (AdServer.Request request : server.requests) {
            // Only requests whose URI holds /track/ are printed.
            if (request.uri.contains("/track/")) {
                System.out.println("server got: " + request.method + " " + request.uri);
            }
        }
    }
}
