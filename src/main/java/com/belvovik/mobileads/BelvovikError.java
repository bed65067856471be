/*
 * Lists the reasons a load fails, with two marker exception types that ErrorMapper turns into
 * NO_CONTENT and NOT_FOUND.
 */
package com.belvovik.mobileads;

/**
 * Why an ad could not be loaded, as AdLoadListener.onError gets it.
 */
public enum BelvovikError {
    // no answer from the server, or an HTTP error
    NETWORK_FAILURE,
    // a 204 or an empty body
    NO_CONTENT,
    // the legacy marker
    NOT_FOUND,
    // a body that did not parse into its model
    PARSE_ERROR;

    public static final class NoContent extends Exception {
    }

    public static final class NotFound extends Exception {
    }
}
