/*
 * Turns an HttpResult into an AdResponse that carries either parsed ad data or a ResponseError,
 * and never both. fromResponse tests the result in a fixed order: failed status, blank body, then
 * the not-found and marker cases. After that it picks a model by Content-Type, and for any other
 * type by whether a refresh-rate header is present. The type parameter is whatever the caller asks
 * for and the data is cast to it unchecked, so a caller expecting a different model than the one
 * parsed gets a ClassCastException only when it reads data.
 */
package com.belvovik.mobileads;

import android.text.TextUtils;

import com.belvovik.mobileads.models.AdInfo;
import com.belvovik.mobileads.models.BannerData;
import com.belvovik.mobileads.models.InterstitialData;
import com.belvovik.mobileads.models.NativeAdPrivateData;
import com.belvovik.mobileads.models.VideoData;

import java.io.IOException;
import java.net.HttpURLConnection;

public final class AdResponse<T extends AdInfo> {
    public final HttpResult response;
    public final T data;
    public final ResponseError error;

    private AdResponse(HttpResult response, T data, ResponseError error) {
        this.response = response;
        this.data = data;
        this.error = error;
    }

    public static final class ResponseError {
        public final Exception exception;
        public final String message;

        public ResponseError(Exception exception, String message) {
            this.exception = exception;
            this.message = message;
        }
    }

    /**
     * Returns null for a null input, so callers must check the response itself as well as its
     * error.
     */
    public static <K extends AdInfo> AdResponse<K> fromResponse(HttpResult httpResult) {
        AdResponse<K> result;

        // The checks run top to bottom and the first match wins. HttpResult ends every body line
        // with "\n", so the trim() calls are what let a whitespace-only body count as empty and
        // let a body of just the marker line compare equal after lower-casing.
        if (httpResult == null) {
            result = null;
        } else if (!httpResult.isSuccessful()) {
            // handles HTTP and network errors
            result = new AdResponse<>(httpResult, null,
                    new ResponseError(new IOException(
                            httpResult.responseMessage),
                            "Error communicating with the server"));
        } else if (httpResult.responseCode == HttpURLConnection.HTTP_NO_CONTENT || TextUtils.isEmpty(httpResult.body.trim())) {
            // no content
            result = new AdResponse<>(httpResult, null,
                    new ResponseError(new BelvovikError.NoContent(), null));
        } else if (httpResult.responseCode == HttpURLConnection.HTTP_NOT_FOUND || httpResult.body.trim().toLowerCase().equals("// legacy")) {
            // not found or legacy marker
            result = new AdResponse<>(httpResult, null,
                    new ResponseError(new BelvovikError.NotFound(), null));
        } else {
            // getHeader matches the name case-insensitively, and contains() lets a value such as
            // "application/json; charset=utf-8" still match; XML is tested before JSON.
            String contentType = httpResult.getHeader("Content-Type");

            if (contentType != null && contentType.contains("application/xml")) {
                try {
                    VideoData video = VideoData.parse(httpResult.body);
                    // Unchecked cast to the caller's type parameter; a parse failure is kept as
                    // the error with the exception attached instead of being thrown.
                    result = new AdResponse<>(httpResult, (K) video, null);
                } catch (Exception e) {
                    result = new AdResponse<>(httpResult, null,
                            new ResponseError(e, "Error parsing VideoData tag"));
                }
            } else if (contentType != null && contentType.contains("application/json")) {
                try {
                    NativeAdPrivateData nativeAdResponse = NativeAdPrivateData.parse(httpResult.body);
                    result = new AdResponse<K>(httpResult, (K) nativeAdResponse, null);
                } catch (Exception e) {
                    result = new AdResponse<>(httpResult, null,
                            new ResponseError(e, "Error parsing Native Ad"));
                }
            } else {
                // Only the header's presence decides banner versus interstitial, so even an empty
                // value yields a BannerData.
                String refreshRate = httpResult.getHeader("HTTP-X-ADS-REFRESH-RATE");

                if (refreshRate != null) {
                    // Stays -1 unless the value is all digits: "30" gives 30, while "30s" or ""
                    // give -1. A digit string beyond int range makes parseInt throw out of
                    // fromResponse.
                    int recommendedRefreshDelay = -1;
                    if (!refreshRate.isEmpty() && refreshRate.matches("\\d+")) {
                        recommendedRefreshDelay = Integer.parseInt(refreshRate);
                    }
                    BannerData data = new BannerData(httpResult.body, recommendedRefreshDelay);
                    result = new AdResponse<>(httpResult, (K) data, null);
                } else {
                    InterstitialData data = new InterstitialData(httpResult.body);
                    result = new AdResponse<>(httpResult, (K) data, null);
                }
            }
        }

        return result;
    }
}
