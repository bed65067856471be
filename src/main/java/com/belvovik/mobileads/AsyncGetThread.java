/*
 * Sends one fire-and-forget GET on its own thread. The constructor sets every field except url to
 * null, so the request has no query or body. Any exception is discarded, and run never posts a
 * ResponseDelivery.
 */
package com.belvovik.mobileads;

import android.os.Handler;
import android.support.annotation.NonNull;

import java.util.Map;

import org.json.JSONObject;

final class AsyncGetThread extends Thread {
    final String url;
    final Map params;
    final JSONObject body;
    final AdHttpClient.RequestCallback callback;
    final Handler handler;

    AsyncGetThread(@NonNull String url) {
        super();
        this.url = url;
        this.params = null;
        this.body = null;
        this.callback = null;
        this.handler = null;
    }

    @Override
    public final void run() {
        HttpResult result = null;
        try {
            result = AdHttpClient.sendRequest(url, params, body, false);
        } catch (Exception e) {
        }
        if (callback != null && handler != null) {
            handler.post(new ResponseDelivery(this, result));
        }
    }
}
