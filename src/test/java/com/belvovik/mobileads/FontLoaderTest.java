/*
 * Checks that FontLoader's three getters return typefaces, that a second call for the light one
 * returns the very same object, and that the semibold font is copied from its raw resource into
 * the cache folder.
 */
package com.belvovik.mobileads;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Typeface;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FontLoaderTest {
    @Test
    public void loadsEachFontFromItsRawResourceOnce() {
        Application app = RuntimeEnvironment.getApplication();
        Typeface light = FontLoader.getLightTypeface(app);
        Typeface regular = FontLoader.getRegularTypeface(app);
        Typeface semibold = FontLoader.getSemiboldTypeface(app);

        assertNotNull(light);
        assertNotNull(regular);
        assertNotNull(semibold);
        assertSame(light, FontLoader.getLightTypeface(app));
        // The copy is named after the full resource name; more than 100000 bytes shows it holds
        // the font rather than an empty file.
        File copy = new File(app.getCacheDir() + "/" + app.getResources().getResourceName(R.raw.opensans_semibold_ttf));
        assertTrue(copy.length() > 100000);
    }
}
