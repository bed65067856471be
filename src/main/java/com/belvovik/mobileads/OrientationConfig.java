/*
 * parseOrientation maps "portrait" to 0, "landscape" to 1, and "none", null or anything else to 2,
 * which is also the field's default.
 */
package com.belvovik.mobileads;

import java.util.Arrays;

public final class OrientationConfig {
    public int orientation = 2;
    public boolean autoRotate = true;

    public static int parseOrientation(String screenOrientation) {
        int orientation = Arrays.asList("portrait", "landscape", "none").indexOf(screenOrientation);
        return orientation == -1 ? 2 : orientation;
    }
}
