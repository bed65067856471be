/*
 * Snapshot of a completed HttpURLConnection: status code, message, headers and the whole body,
 * read at construction as UTF-8 text. Building one blocks on the network. getHeader looks names up
 * case-insensitively and joins repeated values. toString dumps the headers and then the body.
 */
package com.belvovik.mobileads;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public final class HttpResult {
	public final int responseCode;
	public final String responseMessage;
	public final String body;
	public final String url;
	public final Map<String, List<String>> headers;

	public HttpResult(HttpURLConnection con) throws IOException {
		url = con.getURL().toString();
		responseMessage = con.getResponseMessage();
		responseCode = con.getResponseCode();
		headers = con.getHeaderFields();
        // HttpURLConnection.getInputStream throws IOException for status 400 and above, so such
        // responses escape as exceptions rather than becoming a result where isSuccessful is
        // false.
        body = readStream(con.getInputStream());
	}

	public final boolean isSuccessful() {
		// Any 2xx is a success, including 204 with an empty body.
		return responseCode >= 200 && responseCode < 300;
	}

	public final String getHeader(String key) {
		if (headers == null) {
			return null;
		}

		// Names are case-insensitive, as Android's own connection matches them; the JVM's does not.
		List<String> values = null;
		// The loop does not break, so if the map holds the same name in different cases, the last
		// entry wins. The null key of the status line never matches, because
		// equalsIgnoreCase(null) is false.
		for (Map.Entry<String, List<String>> header : headers.entrySet()) {
			if (key.equalsIgnoreCase(header.getKey())) {
				values = header.getValue();
			}
		}
		if (values == null) {
			return null;
		} else {
			// Repeated values are joined with commas, for example ["a", "b"] gives "a,b".
			return TextUtils.join(",", values);
		}
	}

    /**
     * Every line, including the last, gets "\n", so "abc" becomes "abc\n" and CRLF becomes "\n". A
     * read failure yields "". The stream is closed either way.
     */
    private static String readStream(InputStream inputStream) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line;
            StringBuilder result = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                result.append(line).append("\n");
            }
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {

            }
        }
    }

	@Override
	public final String toString() {
		String result = "ResponseRaw: \n" + AdHttpClient.headersToString(headers);

        result += body;
        return result;
	}
}
