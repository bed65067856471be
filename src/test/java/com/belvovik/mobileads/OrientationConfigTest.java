/*
 * parseOrientation maps "portrait" to 0 and "landscape" to 1, and anything else, including a
 * different case and null, to 2.
 */
package com.belvovik.mobileads;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OrientationConfigTest {
    @Test
    public void parsesTheOrientationSetting() {
        assertEquals(0, OrientationConfig.parseOrientation("portrait"));
        assertEquals(1, OrientationConfig.parseOrientation("landscape"));
        assertEquals(2, OrientationConfig.parseOrientation("none"));
        assertEquals(2, OrientationConfig.parseOrientation("Portrait"));
        assertEquals(2, OrientationConfig.parseOrientation(null));
    }
}
