/*
 * Hands a URL to whichever activity handles ACTION_VIEW for it, and reports through its return
 * value whether one was found.
 */
package com.belvovik.mobileads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class LinkOpener {
    /**
     * Opens the url in the device's browser. uniqueId is the ad's, whose broadcasts the caller
     * sends. Returns false when nothing could open it.
     */
    public static boolean openLink(Context context, String url, String uniqueId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a context that is not an activity, such as the application context, start
        // the browser.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
