/*
 * Runs one ad request off the main thread and reports the outcome to a listener on the main
 * thread. execute must get the zone id as its first argument. doInBackground hands it to fetchAd,
 * which binds AdHttpClient to the held activity and turns the HTTP result into an AdResponse.
 * onPostExecute then maps a null, failed or successful response to onError or onLoaded.
 */
package com.belvovik.mobileads;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

public final class AdFetchTask extends AsyncTask {
    public static final String TAG = AdFetchTask.class.getSimpleName();
    /**
     * Weak, so a pending task does not keep a destroyed activity alive; fetchAd gives up with null
     * once it is cleared.
     */
    private WeakReference<Activity> activityRef;
    public AdLoadListener listener;

    public AdFetchTask(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return fetchAd((String) params[0]);
    }

    @Override
    protected final void onPostExecute(Object result) {
        AdResponse response = (AdResponse)result;
        if (response == null) {
            if (listener != null) {
                listener.onError(BelvovikError.NETWORK_FAILURE);
            }
            return;
        }
        // Success needs no stored error plus a present, successful HTTP response; anything else
        // takes the error path.
        boolean success = response.error == null && response.response != null && response.response.isSuccessful();
        if (!success) {
            if (listener != null) {
                listener.onError(ErrorMapper.getBelvovikErrorFrom(response.error.exception));
            }
            return;
        }
        if (!isCancelled())
        listener.onLoaded(response.data);
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
    }

    @Nullable
    private AdResponse<?> fetchAd(String... params) {
        AdResponse<?> response = null;
        if (isCancelled()) {
            return response;
        }
        Activity storedActivity = activityRef.get();
        if (storedActivity == null) {
            return response;
        }
        try {
            if (isCancelled()) {
                return response;
            } else {
                AdHttpClient.getInstance(storedActivity);
                response = AdResponse.fromResponse(AdHttpClient.requestAd(params[0]));
                if (isCancelled() || response == null) {
                    response = null;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            response = null;
        }
        return response;
    }
}
