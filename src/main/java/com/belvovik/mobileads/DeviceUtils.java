/*
 * Static helpers that read device traits for ad parameters and layout: screen density, type, size
 * and orientation, identifiers, location, installed apps, permissions and screen state. Most take
 * a Context and query system services on each call; getOrientation needs that context to be an
 * Activity. Battery and location readings go through BatteryStateMonitor and LocationHelper.
 */
package com.belvovik.mobileads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;

public final class DeviceUtils {
    private static final Random random = new Random();
    private static final Object lock = new Object();

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static String getScreenType(Context context) {
        // Combines form factor and density: "t" or "p" from the isTablet resource, then "hd" at
        // density 2.0 or above, else "sd". A phone at 1.5 gives "psd", a tablet at 3.0 gives
        // "thd".
        return (context.getResources().getBoolean(R.bool.isTablet) ? "t" : "p") +
                (getDensity(context) >= 2.0 ? "hd" : "sd");
    }

    public static String getOrientation(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        // The cast fails with ClassCastException for a context that is not an Activity. A square
        // display counts as landscape.
        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        return dm.heightPixels > dm.widthPixels ? "p" : "l";
    }

    public static float dpToPx(int dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static String sha1(String string) {
        String result = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // getBytes uses the platform default charset.
            digest.update(string.getBytes());
            byte hash[] = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aHash : hash) {
                // Masking yields 0..255, and OR-ing 0x100 forces three hex digits, so substring(1)
                // keeps a zero-padded pair; byte 0x0A gives "10a", then "0a". A null input is
                // caught and returns null.
                hexString.append(Integer.toHexString(0xFF & aHash | 0x100).substring(1));
            }
            result = hexString.toString();
        } catch (NoSuchAlgorithmException | NullPointerException e) {

        }
        return result;
    }

    public static boolean isEmulator() {
        // True when any single build property matches a known emulator value.
        return Build.FINGERPRINT.startsWith("generic/")
                || Build.FINGERPRINT.startsWith("generic_x86/")
                || Build.MODEL.equals("google_sdk")
                || Build.MODEL.equals("Android SDK built for x86")
                || Build.MODEL.contains("Emulator")
                || Build.DEVICE.equals("generic_x86")
                || Build.DEVICE.equals("generic")
                || Build.DEVICE.equals("vbox86p")
                || Build.BRAND.equals("generic")
                || Build.BRAND.equals("generic_x86")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("vbox86")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.PRODUCT.startsWith("google_sdk")
                || Build.PRODUCT.startsWith("sdk_");
    }

    public static void runOnMainThread(Runnable runnable) {
        // Always posts, so the runnable runs later even when called on the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static Point getScreenSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        // getSize exists from API 13; older versions fall back to the deprecated width and height
        // getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
        } else {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        return size;
    }

    public static String getBatteryState(Context context) {
        // Registers the monitor with this context on every call, before reading its state.
        BatteryStateMonitor.register(context);
        return BatteryStateMonitor.getBatteryState();
    }

    /**
     * @return "latitude,longitude" of the last known location if it was updated less than 30 minutes ago, an empty string otherwise
     */
    public static String getLocation(Context context) {
        Location location = LocationHelper.getLastLocation(context);
        if (location == null) {
            return "";
        } else {
            long difference = System.currentTimeMillis() - location.getTime();
            // 30 minutes is 1,800,000 ms. A fix exactly that old is still sent, while one 31
            // minutes old gives "".
            if (difference > 30 * 60 * 1000) {
                return "";
            }
        }
        return String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude());
    }

    public static boolean hasPermission(Context context, String permission) {
        // Passes if either the calling process or this app holds the permission.
        return PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission(permission);
    }

    public static JSONArray getInstalledApps(Context context) {
        List<ApplicationInfo> appList = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        final List<ApplicationInfo> applications = new ArrayList<>();
        for (ApplicationInfo ai : appList) {
            // Apps flagged FLAG_SYSTEM are dropped; only package names are sent, in the order the
            // PackageManager returns them.
            boolean isSystemApp = ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
            if (!isSystemApp)
            applications.add(ai);
        }

        JSONArray jsAppList = new JSONArray();
        for (int i = 0; i < applications.size(); i++) {
            ApplicationInfo ai = applications.get(i);
            jsAppList.put(ai.packageName);
        }
        return jsAppList;
    }

    public static boolean isScreenOn(Context context) {
        // From API 20 the display states decide; earlier versions ask PowerManager.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH
                ? isScreenOnDisplayApi(context)
                : isScreenOnPowerManager(context);
    }

    private static boolean isScreenOnDisplayApi(Context context) {
        DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);

        for (Display display : dm.getDisplays()) {
            // Any display in a state other than off, dozing or dimmed included, counts as on.
            if (display.getState() != Display.STATE_OFF) {
                return true;
            }
        }

        return false;
    }

    private static boolean isScreenOnPowerManager(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isScreenOn();
    }
}
