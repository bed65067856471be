/*
 * Robolectric tests of the device details the library reads: DeviceUtils' hash, screen type, last
 * location and installed apps, BatteryStateMonitor's sampling and AdvertisingIdHelper's thread
 * rule. Each test first sets the device state through shadows of the shared application, then
 * calls the static helper.
 */
package com.belvovik.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void hashesAndTellsTheScreenType() {
        // Expects the digest as 40 lowercase hex characters.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", DeviceUtils.sha1("abc"));
        assertEquals("psd", DeviceUtils.getScreenType(app));
        // A smallest width of 600 dp turns the default answer psd into thd.
        RuntimeEnvironment.setQualifiers("sw600dp-xhdpi");
        assertEquals("thd", DeviceUtils.getScreenType(app));
    }

    @Test
    public void givesTheLastLocationOnlyWhenFreshAndAllowed() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.5);
        location.setLongitude(13.25);
        // Dates the location 29 minutes back, inside the age getLocation accepts.
        location.setTime(System.currentTimeMillis() - 29 * 60 * 1000);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        // Without a location permission the result is empty even though a location exists.
        assertEquals("", DeviceUtils.getLocation(app));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Once granted, the result is latitude and longitude joined by a comma.
        assertEquals("52.5,13.25", DeviceUtils.getLocation(app));
        // Ageing the same Location object to 31 minutes empties the result again, so the cutoff
        // lies between 29 and 31 minutes.
        location.setTime(System.currentTimeMillis() - 31 * 60 * 1000);
        assertEquals("", DeviceUtils.getLocation(app));
    }

    @Test
    public void listsTheInstalledAppsButSystemOnes() {
        for (String name : new String[] {"com.example.game", "com.example.system"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            // Only the second package carries FLAG_SYSTEM, and only it must be left out.
            info.applicationInfo.flags = name.endsWith("system") ? ApplicationInfo.FLAG_SYSTEM : 0;
            shadowOf(app.getPackageManager()).installPackage(info);
        }

        String apps = DeviceUtils.getInstalledApps(app).toString();

        // Names appear quoted in the list's text form.
        assertTrue(apps, apps.contains("\"com.example.game\""));
        assertFalse(apps, apps.contains("com.example.system"));
    }

    /**
     * Registers again before every broadcast, since the monitor takes one sample per registration.
     */
    private String batteryAfter(int status, int level) {
        BatteryStateMonitor.register(app);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_LEVEL, level));
        shadowOf(Looper.getMainLooper()).idle();
        return BatteryStateMonitor.getBatteryState();
    }

    @Test
    public void samplesTheBatteryOncePerRegistration() {
        // Before any registration there is no sample and the state is empty.
        assertEquals("", BatteryStateMonitor.getBatteryState());
        assertEquals("ch,85", batteryAfter(BatteryManager.BATTERY_STATUS_CHARGING, 85));
        // A full battery reports the same as a charging one.
        assertEquals("ch,100", batteryAfter(BatteryManager.BATTERY_STATUS_FULL, 100));
        assertEquals("nch,40", batteryAfter(BatteryManager.BATTERY_STATUS_DISCHARGING, 40));
        // A later broadcast without a new registration is not read, so the state stays at the last
        // sample.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 10));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("nch,40", BatteryStateMonitor.getBatteryState());
    }

    @Test
    public void readsTheAdvertisingIdOffTheMainThreadOnly() throws Exception {
        // Robolectric runs the test on the main thread, where the helper returns null; the same
        // call on a worker thread below returns an id.
        assertNull(AdvertisingIdHelper.getAdvertisingId(app));
        final AtomicReference<String> id = new AtomicReference<>();
        Thread thread = new Thread(() -> id.set(AdvertisingIdHelper.getAdvertisingId(app)));
        thread.start();
        thread.join();
        assertNotNull(id.get());
        assertFalse(AdvertisingIdHelper.isLimitAdTrackingEnabled(app));
    }
}
