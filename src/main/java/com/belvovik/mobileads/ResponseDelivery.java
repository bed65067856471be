/*
 * Pairs an AsyncGetThread with its HttpResult as a Runnable for a Handler; its run body does
 * nothing.
 */
package com.belvovik.mobileads;

final class ResponseDelivery implements Runnable {
    final AsyncGetThread asyncGetThread;
    final HttpResult result;

    ResponseDelivery(AsyncGetThread asyncGetThread, HttpResult result) {
        this.asyncGetThread = asyncGetThread;
        this.result = result;
    }

    @Override
    public final void run() {
    }
}
