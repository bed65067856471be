/*
 * Holds a banner's body and its refresh delay, both fixed at construction.
 */
package com.belvovik.mobileads.models;

public final class BannerData implements AdInfo {
    public final String body;
    // seconds, -1 when the server gave no usable delay
    public final int refreshDelay;

    public BannerData(String body, int refreshDelay) {
        this.body = body;
        this.refreshDelay = refreshDelay;
    }
}
