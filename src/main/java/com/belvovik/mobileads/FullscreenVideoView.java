/*
 * Full-screen video player that wraps a NativeVideoView with close, skip, mute and redirect
 * buttons and a circular countdown. setVastTag loads the video and attaches a
 * VideoProgressListener, which drives the countdown and button visibility as playback advances.
 * setListener receives the close, done and resume notifications. pause and release work directly
 * on the NativeVideoView's fields. release sets videoView to null, so setVastTag or the skip and
 * redirect handlers would hit a null reference after it.
 */
package com.belvovik.mobileads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvovik.mobileads.models.VideoData;
import com.belvovik.mobileads.ui.CircleProgress;
import com.belvovik.mobileads.ui.NativeVideoView;

public class FullscreenVideoView extends FrameLayout {
    static final String TAG = FullscreenVideoView.class.getSimpleName();
    public NativeVideoView videoView;
    CircleProgress progressBar;
    ImageView closeButton;
    private ImageView muteButton;
    TextView skipButton;
    View redirectButton;
    /**
     * Receives onClose from the close button, onDone from ControlsHideRunnable and onResume
     * through VideoProgressListener.
     */
    FullscreenListener listener;

    /**
     * Read by VideoProgressListener.onProgress, which swaps skip and close only while this is
     * true.
     */
    boolean controlsVisible = true;
    /**
     * Holds the mute choice so VideoProgressListener.onStart can reapply it each time playback
     * starts.
     */
    boolean muted = false;

    public FullscreenVideoView(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.video_fullscreen, this);

        progressBar = (CircleProgress) findViewById(R.id.progressBar);
        videoView = (NativeVideoView) findViewById(R.id.nativeVid);
        redirectButton = findViewById(R.id.redirectButton);
        closeButton = (ImageView) findViewById(R.id.closeButton);
        skipButton = (TextView) findViewById(R.id.skipButton);
        muteButton = (ImageView) findViewById(R.id.muteButton);

        closeButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        muteButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        skipButton.setTypeface(FontLoader.getLightTypeface(getContext()));
        TextView redirectButtonLabel = (TextView) findViewById(R.id.redirectButtonLabel);
        redirectButtonLabel.setTypeface(FontLoader.getSemiboldTypeface(getContext()));

        // One shared listener serves all four buttons and dispatches on the clicked view's id.
        closeButton.setOnClickListener(clickListener);
        skipButton.setOnClickListener(clickListener);
        redirectButton.setOnClickListener(clickListener);
        muteButton.setOnClickListener(clickListener);
    }

    /**
     * Counts a teardown as a skip unless playback errored, already completed, or a skip was
     * already reported.
     */
    public final void release() {
        if (this.videoView != null) {
            NativeVideoView videoView = this.videoView;
            // report a skip when the video is torn down before it ended
            if (videoView.state != NativeVideoView.State.ERROR
                    && videoView.state != NativeVideoView.State.COMPLETED
                    && !videoView.skipReported) {
                videoView.trackEvent(VideoData.TrackingEvent.Type.SKIP);
            }
            videoView.videoData = null;
            videoView.creative = null;
            videoView.duration = -1;
            videoView.progress = 0;
            // Player callbacks are detached before the player is released, so later callbacks from
            // it cannot reach this view.
            if (videoView.mediaPlayer != null) {
                videoView.mediaPlayer.setOnPreparedListener(null);
                videoView.mediaPlayer.setOnVideoSizeChangedListener(null);
                videoView.mediaPlayer.setOnBufferingUpdateListener(null);
                videoView.mediaPlayer.setOnCompletionListener(null);
                videoView.mediaPlayer.setOnBufferingUpdateListener(null);
                videoView.mediaPlayer.setOnInfoListener(null);
                videoView.mediaPlayer.release();
            }
            if (videoView.progressTracker != null) {
                videoView.progressTracker.release();
                videoView.progressTracker = null;
            }
            videoView.mediaPlayer = null;
            videoView.listener = null;
            if (videoView.redirectView != null) {
                videoView.redirectView.setOnClickListener(null);
                videoView.redirectView = null;
            }
            if (videoView.closeView != null) {
                videoView.closeView.setOnClickListener(null);
                videoView.closeView = null;
            }
            if (videoView.skipView != null) {
                videoView.skipView.setOnClickListener(null);
                videoView.skipView.setVisibility(GONE);
                videoView.skipView = null;
            }
            // The wrapped view is marked RELEASED before this view drops its reference to it.
            videoView.state = NativeVideoView.State.RELEASED;
            this.videoView = null;
        }
        listener = null;
        clickListener = null;
    }

    public final void pause() {
        if (this.videoView != null) {
            NativeVideoView videoView = this.videoView;
            // The flag is set even when nothing is playing. The tracker, the player and a PAUSE
            // event change only if playback was running, and the position is saved after the
            // player stops.
            videoView.pausedByUser = true;
            if (videoView.isPlaying()) {
                if (videoView.progressTracker != null) {
                    videoView.progressTracker.pause();
                }
                videoView.mediaPlayer.pause();
                videoView.pausePosition = videoView.mediaPlayer.getCurrentPosition();
                videoView.state = NativeVideoView.State.PAUSED;
                videoView.trackEvent(VideoData.TrackingEvent.Type.PAUSE);
            }
        }
    }

    final void setIsControlsVisible(boolean isControlsVisible) {
        controlsVisible = isControlsVisible;

        // Showing the controls shows skip or close only when skipping is available and close is
        // not already visible; otherwise neither changes. Hiding covers all four controls but
        // leaves the redirect button alone.
        if (isControlsVisible) {
            if (videoView.skipAvailable && closeButton.getVisibility() != View.VISIBLE) {
                // either close or skip button
                if (videoView.isSkippable()) {
                    skipButton.setVisibility(VISIBLE);
                } else {
                    closeButton.setVisibility(VISIBLE);
                }
            }

            muteButton.setVisibility(VISIBLE);
            progressBar.setVisibility(VISIBLE);
        } else {
            closeButton.setVisibility(GONE);
            muteButton.setVisibility(GONE);
            skipButton.setVisibility(GONE);
            progressBar.setVisibility(GONE);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            final int viewId = v.getId();

            if (viewId == R.id.closeButton) {
                // Playback is paused before the host hears onClose, so the host can tear down a
                // player that is no longer running.
                pause();
                if (listener != null) listener.onClose();
            } else if (viewId == R.id.skipButton) {
                NativeVideoView nativeVideo = videoView;
                // Skipping requires both skipAvailable and isSkippable. The skipped flag is set
                // before the player and tracker stop, and nothing here notifies the host.
                if (nativeVideo.skipAvailable && nativeVideo.isSkippable()) {
                    nativeVideo.skipped = true;
                    nativeVideo.mediaPlayer.stop();
                    nativeVideo.progressTracker.stop();
                }
            } else if (viewId == R.id.redirectButton) {
                if (videoView.hasClickThrough()) {
                    if (videoView.hasClickThrough()) {
                        // The click URL is built from the creative's clickThrough. If the link
                        // opens, a local broadcast whose action ends in this video's uniqueId
                        // signals that the user left the app. The click is tracked whether or not
                        // the link opened.
                        String finalUrl = videoView.buildClickUrl(
                                videoView.creative.videoClicks.clickThrough
                        );

                        if (LinkOpener.openLink(videoView.getContext(), finalUrl, videoView.uniqueId)) {
                            Intent intent = new Intent("com.belvovik.mobileads.mraid.MRAIDBrowser.leftapp" + videoView.uniqueId);
                            LocalBroadcastManager.getInstance(videoView.getContext()).sendBroadcast(intent);
                        }

                        videoView.trackClick();
                    }
                }
            } else if (viewId == R.id.muteButton) {
                // Flips the mute state and swaps the icon to match, so the icon shows the mute
                // image while muted.
                if (muted) {
                    muted = false;
                    videoView.unmute();
                    muteButton.setImageResource(R.drawable.unmute_512x512);
                } else {
                    muted = true;
                    videoView.mute();
                    muteButton.setImageResource(R.drawable.mute_512x512);
                }
            }
        }
    };

    public void setVastTag(VideoData vastTag) {
        // VideoProgressListener reads getVideoDuration in its constructor, so it is built after
        // setVastTag, as here, and gets the same duration as the progress bar.
        videoView.setVastTag(vastTag);
        progressBar.setProgressMax(videoView.getVideoDuration());
        videoView.setListener(new VideoProgressListener(this));
        videoView.prepare();
        setIsControlsVisible(true);
    }

    public void setListener(FullscreenListener listener) {
        this.listener = listener;
    }

    public interface FullscreenListener {
        void onClose();
        void onDone();
        void onResume();
    }
}
