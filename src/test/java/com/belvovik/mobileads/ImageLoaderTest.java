/*
 * Tests ImageLoader.ImageViewLoader, a thread that downloads a URL, shows the image in an
 * ImageView and then runs a callback, and BitmapDecoder's base64 decoding. The images are PNGs
 * built with ImageIO, so the decoded width and height prove the right bytes arrived.
 */
package com.belvovik.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    @Rule
    public final AdServer server = new AdServer();

    /**
     * An all-black RGB image; only its size is checked.
     */
    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static ImageView load(String url, AtomicInteger loaded) throws InterruptedException {
        ImageView imageView = new ImageView(RuntimeEnvironment.getApplication());
        // The callback only counts its runs.
        ImageLoader.ImageViewLoader loader = new ImageLoader.ImageViewLoader(url, imageView, loaded::incrementAndGet);
        loader.start();
        // join waits for the download thread; idling the main looper then runs whatever the loader
        // posted there, so the view is final when returned.
        loader.join();
        shadowOf(Looper.getMainLooper()).idle();
        return imageView;
    }

    @Test
    public void showsTheImageOfTheUrlThenRunsOnLoadedOnce() throws Exception {
        // A key starting with / is answered by path, not by zone.
        server.answer("/ad.png", 200, "image/png", png(3, 2));
        AtomicInteger loaded = new AtomicInteger();

        Bitmap shown = ((BitmapDrawable) load("http://ads.example/ad.png", loaded).getDrawable()).getBitmap();

        assertEquals(3, shown.getWidth());
        assertEquals(2, shown.getHeight());
        assertEquals(1, loaded.get());
    }

    @Test
    public void aFailedDownloadLeavesTheViewAlone() throws Exception {
        AtomicInteger loaded = new AtomicInteger();

        // No answer exists for this path, so the server sends 404: the view gets no drawable and
        // the callback never runs.
        assertNull(load("http://ads.example/missing.png", loaded).getDrawable());
        assertEquals(0, loaded.get());
    }

    @Test
    public void decodesABase64Image() throws Exception {
        // DEFAULT wraps lines and ends the text with a newline, so the decoder gets text as
        // Android's encoder writes it.
        String base64 = Base64.encodeToString(png(4, 5), Base64.DEFAULT);

        Bitmap bitmap = ((BitmapDrawable) BitmapDecoder.decodeBase64Drawable(
                RuntimeEnvironment.getApplication().getResources(), base64)).getBitmap();

        assertEquals(4, bitmap.getWidth());
        assertEquals(5, bitmap.getHeight());
    }
}
