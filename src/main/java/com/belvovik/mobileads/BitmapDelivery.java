/*
 * Runnable that a BitmapLoadThread posts to its Handler, so that onBitmapLoaded runs on the thread
 * that called start with the downloaded bitmap or null.
 */
package com.belvovik.mobileads;

import android.graphics.Bitmap;

final class BitmapDelivery implements Runnable {
    final ImageLoader.BitmapLoadThread loadThread;
    final Bitmap bitmap;

    BitmapDelivery(ImageLoader.BitmapLoadThread loadThread, Bitmap bitmap) {
        this.loadThread = loadThread;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        this.loadThread.onBitmapLoaded(this.bitmap);
    }
}
