/*
 * Plays the VAST document from VideoDataTest.testVast() in a FullscreenVideoView and checks its
 * buttons, the listener calls gathered in calls, and the tracking requests the AdServer rule
 * receives. Time moves only when a test advances the main looper clock with idle, while the
 * progress counter is set from the player's timer, which playTo waits on. setUp sets the listener
 * before the tag, so playback and the start tracking begin before each test with every callback
 * recorded.
 */
package com.belvovik.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.belvovik.mobileads.models.VideoData;
import com.belvovik.mobileads.ui.NativeVideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class FullscreenVideoViewTest {
    @Rule
    public final AdServer server = new AdServer();
    private Activity activity;
    private FullscreenVideoView view;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Robolectric's player stands in for the decoder: the ad's mp4 lasts 8 s
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://ads.example/media/ad.mp4"),
                new ShadowMediaPlayer.MediaInfo(8000, 0));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new FullscreenVideoView(activity);
        activity.setContentView(view);
        view.setListener(new FullscreenVideoView.FullscreenListener() {
            @Override
            public void onClose() {
                calls.add("onClose");
            }

            @Override
            public void onDone() {
                calls.add("onDone");
            }

            @Override
            public void onResume() {
                calls.add("onResume");
            }
        });
        view.setVastTag(VideoData.parse(VideoDataTest.testVast()));
        idle(Duration.ZERO);
    }

    /**
     * Advances the main looper clock by the duration and runs what falls due; zero just runs what
     * is already due.
     */
    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Plays on to the second given, then lets the player's timer tick on it. */
    private void playTo(int second) throws InterruptedException {
        // Moves the clock only by what is left, so playTo(5) from position 0 idles 5000 ms, then
        // waits up to five seconds (250 × 20 ms) for the counter.
        idle(Duration.ofMillis(second * 1000L - view.videoView.mediaPlayer.getCurrentPosition()));
        for (int i = 0; i < 250 && view.videoView.progress != second; i++) {
            Thread.sleep(20);
            idle(Duration.ZERO);
        }
        assertEquals(second, view.videoView.progress);
    }

    /**
     * Counts every request whose URI holds the text, for checks that a tracking call was sent once
     * or never.
     */
    private int count(String uriPart) {
        int count = 0;
        for (AdServer.Request request : server.requests) {
            count += request.uri.contains(uriPart) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void playsCountsDownSkipsAndEndsOnTheEndCard() throws Exception {
        assertNotNull(server.await("/t/start"));
        assertEquals(View.VISIBLE, view.closeButton.getVisibility());

        playTo(5);
        // The bar counts down whole seconds left: 8 s of media minus 5 s played gives 3. With 8 s,
        // the first quartile falls at 2 s and the midpoint at 4 s, so both have been sent by now.
        assertEquals(3, view.progressBar.progress);
        assertNotNull(server.await("/t/firstQuartile"));
        assertNotNull(server.await("/t/midpoint"));
        // The document's skip offset is 3 s, so at 5 s skip is offered and close is hidden.
        assertEquals(View.VISIBLE, view.skipButton.getVisibility());
        assertEquals(View.GONE, view.closeButton.getVisibility());

        View muteButton = view.findViewById(R.id.muteButton);
        // Muting swaps the button to the mute image and sends the mute tracking.
        muteButton.performClick();
        assertEquals(R.drawable.mute_512x512, shadowOf(((android.widget.ImageView) muteButton).getDrawable()).getCreatedFromResId());
        assertNotNull(server.await("/t/mute"));

        view.skipButton.performClick();
        // The skip tracking carries the position as hours, minutes, seconds and milliseconds.
        assertNotNull(server.await("/t/skip?at=00:00:05.000"));
        // The end card comes exactly 1500 ms after the skip: at 1499 ms the bar still shows, and
        // one more ms hides it and mute and shows close and redirect.
        idle(Duration.ofMillis(1499));
        assertEquals(View.VISIBLE, view.progressBar.getVisibility());
        idle(Duration.ofMillis(1));
        assertEquals(View.GONE, view.progressBar.getVisibility());
        assertEquals(View.GONE, muteButton.getVisibility());
        assertEquals(View.VISIBLE, view.closeButton.getVisibility());
        assertEquals(View.VISIBLE, view.redirectButton.getVisibility());
        // A skip ends play with onDone but never sends complete.
        assertEquals("[onDone]", calls.toString());
        assertEquals(0, count("/t/complete"));
    }

    @Test
    public void theRedirectButtonFollowsTheClickThrough() throws Exception {
        final List<Intent> broadcasts = new ArrayList<>();
        // The left-app action ends with the video view's uniqueId, so only this view's broadcasts
        // are caught.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("com.belvovik.mobileads.mraid.MRAIDBrowser.leftapp" + view.videoView.uniqueId));

        // With activity checks on, starting an activity that nothing resolves fails, so the first
        // click opens nothing and broadcasts nothing, yet the click tracking is still sent.
        shadowOf(activity.getApplication()).checkActivities(true);
        view.redirectButton.performClick();
        idle(Duration.ZERO);
        assertEquals(0, broadcasts.size());
        assertNotNull(server.await("/t/click2"));

        // With checks off the click opens the click-through URL and broadcasts once.
        shadowOf(activity.getApplication()).checkActivities(false);
        view.redirectButton.performClick();
        idle(Duration.ZERO);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://ads.example/landing", opened.getDataString());
        assertEquals(1, broadcasts.size());
        // The cache-busting macro in the click tracking URL is replaced by eight digits.
        assertTrue(server.await("/t/click1?cb=").uri.matches(".*cb=\\d{8}"));
    }

    @Test
    public void pauseResumeAndAnEarlyReleaseAreTracked() throws Exception {
        // Pausing at 2 s sets PAUSED and sends pause; a tap on the video then resumes it, sends
        // resume and calls onResume.
        playTo(2);
        view.pause();
        assertEquals(NativeVideoView.State.PAUSED, view.videoView.state);
        assertNotNull(server.await("/t/pause"));

        view.videoView.performClick();
        assertTrue(view.videoView.isPlaying());
        assertNotNull(server.await("/t/resume"));
        assertEquals("[onResume]", calls.toString());

        // Releasing before the end counts as a skip; the second release must not send another,
        // which the count after a 200 ms wait checks, and release drops the video view.
        view.release();
        view.release();
        assertNotNull(server.await("/t/skip"));
        Thread.sleep(200);
        assertEquals(1, count("/t/skip"));
        assertNull(view.videoView);
    }

    @Test
    public void theNaturalEndTracksEveryQuartileAndComplete() throws Exception {
        // Ten seconds passes the 8 s end, so the natural finish sends every quartile, the third at
        // 6 s among them, and complete, then shows the end card.
        idle(Duration.ofSeconds(10));
        assertNotNull(server.await("/t/complete"));
        assertNotNull(server.await("/t/thirdQuartile"));
        assertEquals(View.GONE, view.progressBar.getVisibility());
        assertEquals(View.VISIBLE, view.redirectButton.getVisibility());
        assertEquals("[onDone]", calls.toString());

        // Release after a natural end sends no skip.
        view.release();
        Thread.sleep(200);
        assertEquals(0, count("/t/skip"));
    }
}
