/*
 * Wraps a native ad's JSON object. parse is the only way to build one, so json is never null.
 */
package com.belvovik.mobileads.models;

import org.json.JSONException;
import org.json.JSONObject;

public final class NativeAdPrivateData implements AdInfo {
    public final JSONObject json;

    private NativeAdPrivateData(JSONObject json) {
        this.json = json;
    }

    /**
     * Throws JSONException on a body that is not a JSON object.
     */
    public static NativeAdPrivateData parse(String body) throws JSONException {
        return new NativeAdPrivateData(new JSONObject(body));
    }
}
