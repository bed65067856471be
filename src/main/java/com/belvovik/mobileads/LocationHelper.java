/*
 * Returns the most recent cached fix among the enabled location providers. It never requests a new
 * fix, and it never reads a fix at all without a location permission.
 */
package com.belvovik.mobileads;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public final class LocationHelper {
    /**
     * The newest last-known location of the enabled providers, or null when the app may read no
     * location or none is known.
     */
    public static Location getLastLocation(Context context) {
        // Either permission is enough; only without both is the location manager never queried.
        if (!DeviceUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && !DeviceUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                // Fixes are compared by getTime, their wall-clock time, so a newer network fix
                // wins over an older GPS one.
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (SecurityException e) {
                // coarse permission only: the precise providers stay closed
            }
        }
        return newest;
    }
}
