package com.belvovik.mobileads;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public final class AdvertisingIdHelper {
	/**
	 * Any exception, including Play services being absent or a call on the main thread, yields
	 * false.
	 */
	public static boolean isLimitAdTrackingEnabled(Context context) {
		boolean result = false;

		try {
			// this call might throw if the GooglePlayServices aren't installed
			result = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext()).isLimitAdTrackingEnabled();
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Null when the ID cannot be obtained for any reason.
	 */
	public static String getAdvertisingId(Context context) {
		String result = null;

		try {
			// this call might throw if the GooglePlayServices aren't installed
			result = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext()).getId();
		} catch (Exception e) {
		}

		return result;
	}
}
