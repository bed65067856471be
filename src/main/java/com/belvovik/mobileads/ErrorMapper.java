/*
 * Turns a failed load's exception into the BelvovikError that listeners get.
 */
package com.belvovik.mobileads;

import java.io.IOException;

public final class ErrorMapper {
    /**
     * Maps the exception of an AdResponse error to its BelvovikError. Anything but the failures
     * that AdResponse names itself comes from a parser.
     */
    public static BelvovikError getBelvovikErrorFrom(Exception exception) {
        if (exception instanceof BelvovikError.NoContent) {
            return BelvovikError.NO_CONTENT;
        } else if (exception instanceof BelvovikError.NotFound) {
            return BelvovikError.NOT_FOUND;
        } else if (exception instanceof IOException) {
            return BelvovikError.NETWORK_FAILURE;
        }
        // Everything else, a RuntimeException included, counts as a parse error.
        return BelvovikError.PARSE_ERROR;
    }
}
