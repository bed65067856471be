/*
 * Holds an interstitial's body, fixed at construction.
 */
package com.belvovik.mobileads.models;

public final class InterstitialData implements AdInfo {
    public final String body;

    public InterstitialData(String body) {
        this.body = body;
    }
}
