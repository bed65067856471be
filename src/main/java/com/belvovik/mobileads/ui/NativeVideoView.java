/*
 * Plays a VAST ad's linear creative on its own surface and reports VAST tracking and progress.
 * setVastTag picks the creative, and prepare chooses a media file and starts async loading.
 * onPrepared then starts playback and a ProgressTracker, whose ticks post updateProgress to the
 * main thread. Quartiles are sent once each as the position crosses them. Completion runs through
 * ProgressTracker.stop to end, which sends complete or skip and tells the Listener; a tap plays a
 * PAUSED video on from pausePosition.
 */
package com.belvovik.mobileads.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.belvovik.mobileads.AdHttpClient;
import com.belvovik.mobileads.DeviceUtils;
import com.belvovik.mobileads.RepeatingTimer;
import com.belvovik.mobileads.models.VASTInLine;
import com.belvovik.mobileads.models.VideoData;
import com.belvovik.mobileads.models.VideoData.TrackingEvent.Type;

import java.io.IOException;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

/**
 * Plays the linear creative of a VAST ad with a MediaPlayer and sends its tracking events. Times
 * are in seconds but for pausePosition, which is the player's milliseconds.
 */
public class NativeVideoView extends SurfaceView implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    static final int TICK_INTERVAL = 250;
    /**
     * Index i is the quartile reached at (i+1)/4 of the duration, and quartilesReported counts
     * into this array, so the order matters.
     */
    private static final Type[] QUARTILES = {Type.FIRST_QUARTILE, Type.MIDPOINT, Type.THIRD_QUARTILE};
    private static final Random random = new Random();

    public enum State {
        IDLE, PREPARING, PLAYING, PAUSED, COMPLETED, ERROR, RELEASED
    }

    public interface Listener {
        void onProgress(int progress, boolean isPlaying);

        void onComplete();

        void onResume();

        void onStart();
    }

    // tells this ad's broadcasts apart
    public final String uniqueId = UUID.randomUUID().toString();
    public State state = State.IDLE;
    public VideoData videoData;
    public VASTInLine.Creative creative;
    /**
     * Stays -1 until setVastTag finds a creative with a Duration; quartiles are not reported while
     * it is not positive.
     */
    public int duration = -1;
    public int progress;
    public MediaPlayer mediaPlayer;
    public ProgressTracker progressTracker;
    public Listener listener;
    public View redirectView;
    public View closeView;
    public View skipView;
    public boolean pausedByUser;
    public int pausePosition;
    public boolean skipAvailable;
    public boolean skipped;
    /**
     * Set by trackEvent(SKIP), so end never sends skip a second time.
     */
    public boolean skipReported;
    private boolean endCard;
    private boolean surfaceReady;
    /**
     * Number of QUARTILES entries already sent, 0 to 3; it only grows.
     */
    private int quartilesReported;

    public NativeVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resume();
            }
        });
    }

    /**
     * Takes the linear creative of the first InLine ad, and notes whether that ad has a companion
     * for an end card.
     */
    public void setVastTag(VideoData videoData) {
        this.videoData = videoData;
        // A null ads array counts as no ads. The break means only the first ad with InLine
        // creatives is examined, and Wrapper-only ads are passed over.
        for (VideoData.Ad ad : videoData.ads != null ? videoData.ads : new VideoData.Ad[0]) {
            if (ad.inLine == null || ad.inLine.creatives == null) {
                continue;
            }
            for (VASTInLine.Creative candidate : ad.inLine.creatives) {
                // The first creative with media files becomes the one played, while a companion in
                // any creative of that ad turns the end card on.
                if (creative == null && candidate.mediaFiles != null) {
                    creative = candidate;
                }
                endCard |= candidate.companionAds != null;
            }
            break;
        }
        if (creative != null) {
            duration = creative.duration;
            // skipOffset stays -1 when the Linear had no skipoffset, so such a video never offers
            // skip.
            skipAvailable = creative.skipOffset >= 0;
        }
    }

    public int getVideoDuration() {
        return duration;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Starts loading the media file, a progressive video/mp4 one first; playback starts once it is
     * prepared. Without a playable file the state is ERROR.
     */
    public void prepare() {
        VideoData.MediaFile chosen = null;
        // With media files [webm streaming, mp4 progressive], the webm is taken as the fallback,
        // then replaced by the mp4, and the loop stops.
        for (VideoData.MediaFile mediaFile : creative != null ? creative.mediaFiles : new VideoData.MediaFile[0]) {
            if (chosen == null) {
                chosen = mediaFile;
            }
            if ("progressive".equals(mediaFile.delivery) && "video/mp4".equals(mediaFile.type)) {
                chosen = mediaFile;
                break;
            }
        }
        if (chosen == null || chosen.url == null) {
            state = State.ERROR;
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        // The surface may exist before the player or appear later; in the second case
        // surfaceCreated attaches the display.
        if (surfaceReady) {
            mediaPlayer.setDisplay(getHolder());
        }
        try {
            mediaPlayer.setDataSource(chosen.url);
            mediaPlayer.prepareAsync();
            state = State.PREPARING;
        } catch (IOException | RuntimeException e) {
            state = State.ERROR;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        state = State.PLAYING;
        // A fresh tracker is made for each preparation, and its timer is what drives
        // updateProgress.
        progressTracker = new ProgressTracker();
        progressTracker.timer.start();
        trackEvent(Type.START);
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A natural end: stop halts the ticks and runs end, which sends complete.
        progressTracker.stop();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        state = State.ERROR;
        if (progressTracker != null) {
            progressTracker.release();
        }
        // Returning true tells MediaPlayer that the error is handled, so onCompletion is not
        // called afterwards and no complete is tracked.
        return true;
    }

    /**
     * A tap on a paused video plays it on from where it was paused.
     */
    private void resume() {
        if (state != State.PAUSED) {
            return;
        }
        pausedByUser = false;
        // The player seeks back to pausePosition before starting, and the same tracker's timer
        // starts ticking again.
        mediaPlayer.seekTo(pausePosition);
        mediaPlayer.start();
        state = State.PLAYING;
        progressTracker.timer.start();
        trackEvent(Type.RESUME);
        if (listener != null) {
            listener.onResume();
        }
    }

    /**
     * The end of playback, natural or skipped: tracks complete, or skip once.
     */
    private void end() {
        state = State.COMPLETED;
        if (skipped) {
            if (!skipReported) {
                trackEvent(Type.SKIP);
            }
        } else {
            // progress is forced to duration, and the remaining quartiles are sent before
            // complete, so complete always follows the third quartile even if the last tick fell
            // short of it.
            progress = duration;
            reportQuartiles(QUARTILES.length);
            trackEvent(Type.COMPLETE);
        }
        if (listener != null) {
            listener.onComplete();
        }
    }

    private void updateProgress() {
        if (state != State.PLAYING) {
            return;
        }
        int position = mediaPlayer.getCurrentPosition();
        progress = position / 1000;
        if (duration > 0) {
            // Whole quarters played: at 3100 ms of a 6 s video, 12400 / 6000 = 2, so first
            // quartile and midpoint are sent. The min keeps a position at or past the end at 3.
            reportQuartiles(Math.min(QUARTILES.length, position * 4 / (duration * 1000)));
        }
        if (listener != null) {
            listener.onProgress(progress, isPlaying());
        }
    }

    private void reportQuartiles(int reached) {
        while (quartilesReported < reached) {
            trackEvent(QUARTILES[quartilesReported++]);
        }
    }

    public boolean isPlaying() {
        return state == State.PLAYING;
    }

    public boolean isSkippable() {
        // Compares whole seconds played with the offset: with skipOffset 5, the video is skippable
        // from the tick on which progress reaches 5.
        return skipAvailable && progress >= creative.skipOffset;
    }

    public boolean hasClickThrough() {
        return creative != null && creative.videoClicks != null && !TextUtils.isEmpty(creative.videoClicks.clickThrough);
    }

    public boolean hasEndCard() {
        return endCard;
    }

    /**
     * Fills the VAST macros [CACHEBUSTING] and [CONTENTPLAYHEAD] that the url holds.
     */
    public String buildClickUrl(String url) {
        // The cache buster is a random 8-digit number from 10000000 to 99999999. The playhead is
        // progress as HH:MM:SS.000, so 75 s gives 00:01:15.000.
        return url.replace("[CACHEBUSTING]", String.valueOf(10000000 + random.nextInt(90000000)))
                .replace("[CONTENTPLAYHEAD]", String.format(Locale.US, "%02d:%02d:%02d.000",
                        progress / 3600, progress / 60 % 60, progress % 60));
    }

    public void trackClick() {
        if (creative != null && creative.videoClicks != null) {
            for (String url : creative.videoClicks.clickTracking) {
                AdHttpClient.sendRequestAsync(buildClickUrl(url));
            }
        }
    }

    public void trackEvent(Type type) {
        if (type == Type.SKIP) {
            // Set even when the creative has no tracking URLs, so end still treats the skip as
            // reported.
            skipReported = true;
        }
        if (creative == null || creative.trackingEvents == null) {
            return;
        }
        for (VideoData.TrackingEvent event : creative.trackingEvents) {
            if (event.type == type) {
                // Each matching URL gets its own request, with its macros filled at the time it is
                // sent.
                AdHttpClient.sendRequestAsync(buildClickUrl(event.url));
            }
        }
    }

    public void mute() {
        setVolume(0f);
        trackEvent(Type.MUTE);
    }

    public void unmute() {
        setVolume(1f);
        trackEvent(Type.UNMUTE);
    }

    private void setVolume(float volume) {
        // Only a prepared player is touched; in any other state the call still tracks the mute or
        // unmute event.
        if (state == State.PLAYING || state == State.PAUSED) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // surfaceReady tells prepare whether it can attach the display right away.
        surfaceReady = true;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (mediaPlayer != null) {
            // Detaching the display keeps the player from drawing to a surface that is gone.
            mediaPlayer.setDisplay(null);
        }
    }

    /**
     * Reads the position on the main thread while playing. stop() ends playback; pause() and
     * release() only stop the ticks.
     */
    public final class ProgressTracker implements RepeatingTimer.TickListener {
        final RepeatingTimer timer = new RepeatingTimer(this, TICK_INTERVAL);

        @Override
        public void onTick() {
            // Every tick is posted to the main thread, so updateProgress always reads the player
            // and calls the listener there.
            DeviceUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    updateProgress();
                }
            });
        }

        public void pause() {
            timer.pause();
        }

        public void stop() {
            // stop is the only way to end; release only halts the ticks, as onError uses it, so an
            // error never reports complete.
            timer.stop();
            end();
        }

        public void release() {
            timer.stop();
        }
    }
}
