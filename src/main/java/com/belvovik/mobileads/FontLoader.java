/*
 * Lazily loads three bundled font resources as Typefaces and caches each in a static field. Each
 * getter calls loadFont on first use. loadFont copies the raw resource into a file under the app
 * cache directory and builds the Typeface from that file. A failed load returns null and leaves
 * the field null, so the next call tries again. The cache uses plain static fields with no
 * locking.
 */
package com.belvovik.mobileads;

import android.content.Context;
import android.graphics.Typeface;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FontLoader {

    private static final String TAG = FontLoader.class.getSimpleName();

    private static Typeface semiboldTypeface;
    private static Typeface lightTypeface;
    private static Typeface regularTypeface;

    public static Typeface getSemiboldTypeface(Context context) {
        if (semiboldTypeface == null) {
            semiboldTypeface = loadFont(context, R.raw.opensans_semibold_ttf);
        }

        return semiboldTypeface;
    }

    public static Typeface getLightTypeface(Context context) {
        if (lightTypeface == null) {
            lightTypeface = loadFont(context, R.raw.opensans_light_ttf);
        }

        return lightTypeface;
    }

    public static Typeface getRegularTypeface(Context context) {
        if (regularTypeface == null) {
            regularTypeface = loadFont(context, R.raw.opensans_regular_ttf);
        }

        return regularTypeface;
    }

    private static Typeface loadFont(Context context, int resource) {
        // getResourceName returns "package:type/entry", so the path gains a "package:raw"
        // subdirectory under the cache directory; that is why the parent directory is created
        // below.
        File fontFile = new File(context.getCacheDir() + "/" + context.getResources().getResourceName(resource));

        InputStream in = null;
        BufferedOutputStream out = null;
        Typeface retFont = null;

        try {
            if (!fontFile.exists()) {
                fontFile.getParentFile().mkdirs();
            }

            in = context.getResources().openRawResource(resource);
            // The buffer is sized by available(). A result of 0 gives a zero-length buffer, read
            // returns 0, and nothing is copied. The file is rewritten on every call, even when it
            // already exists.
            int size = in.available();
            byte[] buffer = new byte[size];

            out = new BufferedOutputStream(new FileOutputStream(fontFile));

            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }

            retFont = Typeface.createFromFile(fontFile);
        } catch (Exception ignored) {
            // font stays null when it cannot be read
        } finally {
            // Both streams are closed whether or not the Typeface was created, and errors while
            // closing are ignored.
            try {
                if (out != null) {
                    out.close();
                }

                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                // closing stream
            }
        }

        return retFont;
    }
}
