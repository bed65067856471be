/*
 * Sends the SDK's HTTP requests and reads device network and carrier details, all through static
 * state. getInstance must run before requestAd, because AdParams reads the stored context to build
 * both the query map and the JSON body. sendRequest then posts or gets the URL, follows permanent
 * redirects and wraps the final connection in an HttpResult. The context and the cached
 * TelephonyManager are shared by every caller of this class.
 */
package com.belvovik.mobileads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdHttpClient {
    static final String TAG = AdHttpClient.class.getSimpleName();
    private static AdHttpClient instance;
    private static Context appContext;
    /**
     * Looked up from whichever context is current on first use and kept afterwards, even if
     * appContext later changes.
     */
    private static TelephonyManager telephonyManager;

    private AdHttpClient(Context context) {
        AdHttpClient.appContext = context;
    }

    public static AdHttpClient getInstance(Activity activity) {
        if (instance == null) {
            instance = new AdHttpClient(activity);
        }
        // The instance is created once, but every call overwrites the context, so it always holds
        // the latest activity passed in.
        AdHttpClient.appContext = activity;
        return instance;
    }

    public static Context getContext() {
        return appContext;
    }

    public static HttpResult requestAd(String zoneNetworkId) throws IOException, JSONException {
        // The JSON body always holds the installed-apps entry, so its text is never empty and this
        // request always goes out as a POST.
        return sendRequest("http://ads.example", AdParams.buildParams(zoneNetworkId), AdParams.buildInstalledAppsParam(), true);
    }

    public static void sendRequestAsync(String url) {
        AsyncGetThread asyncThread = new AsyncGetThread(url);
        asyncThread.start();
    }

    @Nullable
    public static HttpResult sendRequest(@NonNull String pathOrUrl, @Nullable Map<String, String> params, @Nullable JSONObject postJson, boolean addSlash) throws IOException {
        BufferedWriter writer = null;
        HttpURLConnection urlConnection = null;
        HttpResult httpResult = null;
        try {
            // add '/' to path when missing
            String path = pathOrUrl;
            if (!pathOrUrl.endsWith("/") && addSlash)
                path += "/";

            // build url
            Uri.Builder uriBuilder = (new Uri.Builder()).encodedPath(path);
            if (params != null)
                for (Map.Entry<String, String> param : params.entrySet())
                    uriBuilder.appendQueryParameter(param.getKey(), param.getValue());
            URL url = new URL(uriBuilder.build().toString());
            // build post params
            String postData = null;
            if (postJson != null)
                postData = postJson.toString();

            urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestProperty("charset", "utf-8");
            urlConnection.setDoInput(true);

            // write post data
            if (postData != null && !postData.isEmpty()) {
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                writer = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
                writer.write(postData);
                writer.flush();
            } else {
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
            }

            // follow 301 redirects, passing on the cookies
            while (urlConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
                String newUrl = urlConnection.getHeaderField("Location");
                String cookies = urlConnection.getHeaderField("Set-Cookie");
                urlConnection = (HttpURLConnection) new URL(newUrl).openConnection();
                urlConnection.setRequestProperty("Cookie", cookies);
            }

            // read response
            httpResult = new HttpResult(urlConnection);
        } finally {
            // Only the writer is closed here; an IOException from the request still reaches the
            // caller after this cleanup.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {

                }
            }
        }

        return httpResult;
    }
    @NonNull static String getConnectionType() {
        try {
            if (DeviceUtils.hasPermission(appContext, android.Manifest.permission.ACCESS_NETWORK_STATE)) {
                ConnectivityManager connManager = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Gives "2" for Wi-Fi and "3" for any other active network. With no active network
                // the lookup throws a NullPointerException, which is caught, so the method falls
                // through to the empty string, as it does without the permission.
                return connManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI ? "2" : "3";
            }
        } catch (NullPointerException e) {

        }
        return "";
    }

    static String getMobileOperator() {
        String operator = null;
        try {
            TelephonyManager telephonyManager = getTelephonyManager();
            operator = telephonyManager.getNetworkOperator();
            // On a CDMA phone with a ready SIM, the SIM operator replaces the network operator; a
            // null manager leaves the result null through the caught exception.
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA &&
                    telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                operator = telephonyManager.getSimOperator();
            }
        } catch (NullPointerException e) {

        }
        return operator;
    }

    static TelephonyManager getTelephonyManager() {
        if (telephonyManager == null)  {
            telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return telephonyManager;
    }

    static String headersToString(Map<String, List<String>> headers) {
        if (headers == null) {
            return null;
        }

        String result = "";
        // Example: {"A": ["1","2"]} yields "A : 1,2\n"; an empty map gives the empty string.
        for (String key : headers.keySet())
            result += key + " : " + TextUtils.join(",", headers.get(key)) + "\n";

        return result;
    }

    /**
     * Declares no methods; AsyncGetThread only tests its callback field of this type for null.
     */
    public interface RequestCallback {

    }
}
