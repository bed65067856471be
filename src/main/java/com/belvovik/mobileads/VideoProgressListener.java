/*
 * Connects NativeVideoView playback callbacks to the FullscreenVideoView's controls. It updates
 * the countdown, swaps skip and close, reapplies the mute choice and sets the redirect button.
 * After completion it schedules ControlsHideRunnable. It reads and writes the view's
 * package-private fields directly.
 */
package com.belvovik.mobileads;

import android.view.View;

import com.belvovik.mobileads.ui.NativeVideoView;

final class VideoProgressListener implements NativeVideoView.Listener {
    final FullscreenVideoView view;
    /**
     * Cached once at construction and not updated if the video's duration later changes.
     */
    int duration;

    VideoProgressListener(FullscreenVideoView view) {
        this.view = view;
        this.duration = view.videoView.getVideoDuration();
    }

    @Override
    public void onProgress(int progress, boolean isPlaying) {
        // The bar shows time remaining: with duration 30000 and progress 12000 it is set to 18000.
        view.progressBar.setProgress(duration - progress);

        // Skip and close are swapped only while playing with controls visible, so a hidden control
        // set stays hidden.
        if (isPlaying && view.controlsVisible) {
            if (view.videoView.isSkippable()) {
                view.skipButton.setVisibility(View.VISIBLE);
                view.closeButton.setVisibility(View.GONE);
            } else {
                view.closeButton.setVisibility(View.VISIBLE);
                view.skipButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onComplete() {
        // The hide runs 1500 later on the view's message queue, and only if the player is no
        // longer playing when completion is reported.
        if (!view.videoView.isPlaying()) {
            view.postDelayed(new ControlsHideRunnable(this), 1500);
        }
    }

    @Override
    public void onResume() {
        if (view.listener != null) {
            view.listener.onResume();
        }
    }

    @Override
    public void onStart() {
        // The mute choice lives in the view, so it is pushed to the player on every start.
        view.setIsControlsVisible(true);

        if (view.muted) {
            view.videoView.mute();
        } else {
            view.videoView.unmute();
        }

        // During playback the redirect shows only for a click-through video that can't be skipped
        // and has no end card; the end-card case is handled by ControlsHideRunnable.
        if (view.videoView.hasClickThrough() && !view.videoView.isSkippable() && !view.videoView.hasEndCard()) {
            view.redirectButton.setVisibility(View.VISIBLE);
        } else {
            view.redirectButton.setVisibility(View.GONE);
        }

        if (view.listener != null) {
        }
    }
}
