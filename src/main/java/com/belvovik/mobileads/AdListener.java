/*
 * Callback contract for an ad: load completion, readiness check and error message.
 */
package com.belvovik.mobileads;

public interface AdListener {

    void onLoaded();

    boolean isReady();

    void onError(String errorMessage);

}
