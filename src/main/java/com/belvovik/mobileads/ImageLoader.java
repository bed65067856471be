/*
 * Downloads a bitmap from a URL on a worker thread and hands it back on the thread that started
 * the download. BitmapLoadThread captures a Handler in start, fetches with downloadBitmap in run
 * and posts a BitmapDelivery. ImageViewLoader then sets the bitmap on a weakly held view and runs
 * its callback.
 */
package com.belvovik.mobileads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

public class ImageLoader {
    private static final String TAG = ImageLoader.class.getSimpleName();

    public static Bitmap downloadBitmap(String url) {
        // A null or empty URL, or any failure while opening or decoding, yields null; the stream
        // is closed whenever it was opened.
        if (url == null || url.length() == 0) {
            return null;
        }
        Bitmap bmp = null;
        InputStream is = null;
        try {
            is = new URL(url).openStream();
            bmp = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            // the bitmap stays null
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e2) {
                    // do nothing
                }
            }
        }
        return bmp;
    }

    public static abstract class BitmapLoadThread extends Thread {
        private String url;
        private Handler handler;

        public BitmapLoadThread(String url) {
            this.url = url;
        }

        @Override
        public synchronized void start() {
            // new Handler() binds to the looper of the calling thread, so start must be called
            // from a thread with a Looper, such as the main thread.
            handler = new Handler();
            super.start();
        }

        @Override
        public void run() {
            // Interruption is checked before and after the download, so an interrupted thread
            // delivers nothing. handler is null only when run is called without start, and then
            // the result is delivered on the current thread.
            if (!isInterrupted()) {
                Bitmap bitmap = ImageLoader.downloadBitmap(this.url);
                if (!isInterrupted()) {
                    if (this.handler == null) {
                        this.onBitmapLoaded(bitmap);
                    } else {
                        this.handler.post(new BitmapDelivery(this, bitmap));
                    }
                }
            }
        }

        protected abstract void onBitmapLoaded(Bitmap bitmap);
    }

    public static final class ImageViewLoader extends BitmapLoadThread {
        private WeakReference<ImageView> imageViewRef;
        private Runnable onLoaded;

        public ImageViewLoader(String url, ImageView imageView, Runnable onLoaded) {
            super(url);
            this.imageViewRef = new WeakReference<>(imageView);
            this.onLoaded = onLoaded;
        }

        @Override
        protected final void onBitmapLoaded(Bitmap bitmap) {
            if (bitmap == null) {
                // download failed, nothing to show
            } else {
                ImageView imageView = this.imageViewRef.get();
                if (imageView == null) {
                    // the view is gone, nothing to show
                } else {
                    imageView.setImageBitmap(bitmap);
                    // call onLoaded
                    if (this.onLoaded != null) {
                        this.onLoaded.run();
                    }
                    // Cleared after the first successful display, so the callback runs at most
                    // once.
                    this.onLoaded = null;
                }

            }
        }
    }
}
