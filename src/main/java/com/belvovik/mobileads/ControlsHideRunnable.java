/*
 * Posted by VideoProgressListener.onComplete 1500 after playback ends; it hides the playback
 * controls, shows the close button, shows the redirect button when an end card exists, and tells
 * the host listener the video is done.
 */
package com.belvovik.mobileads;

import android.view.View;

final class ControlsHideRunnable implements Runnable {
    final VideoProgressListener progressListener;
    /**
     * Only ever set to false by the single constructor, so run always hides controls and checks
     * for an end card.
     */
    final boolean keepVisible;

    ControlsHideRunnable(VideoProgressListener progressListener) {
        this.progressListener = progressListener;
        keepVisible = false;
    }

    @Override
    public void run() {
        progressListener.view.setIsControlsVisible(keepVisible);
        progressListener.view.closeButton.setVisibility(View.VISIBLE);

        // The redirect button appears here only when an end card exists; without one, onStart
        // decides its visibility during playback.
        if (!keepVisible && progressListener.view.videoView.hasEndCard()) {
            progressListener.view.redirectButton.setVisibility(View.VISIBLE);
        }

        if (progressListener.view.listener != null) {
            progressListener.view.listener.onDone();
        }
    }
}
