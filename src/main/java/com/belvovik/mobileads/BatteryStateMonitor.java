/*
 * Keeps a last-known battery summary, "ch,<level>" or "nch,<level>", filled in by a one-shot
 * receiver for the sticky ACTION_BATTERY_CHANGED broadcast. register subscribes the receiver, and
 * the receiver unregisters itself after its first delivery, so each register call refreshes the
 * value once. Until the first delivery getBatteryState returns "".
 */
package com.belvovik.mobileads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public final class BatteryStateMonitor {
    private static boolean registered = false;
    private static String batteryState = "";

    private static BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives -1, yielding for example "nch,-1"; a full battery counts as
            // charging.
            int level = intent.getIntExtra("level", -1);
            int status = intent.getIntExtra("status", -1);
            boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL;

            batteryState = (charging ? "ch" : "nch") + "," + level;

            if (context != null) {
                context.unregisterReceiver(this);
                registered = false;
            }
        }
    };

    public static void register(Context context) {
        if (context == null) {
            return;
        }
        // The flag blocks a second registration of the same receiver until onReceive has run and
        // cleared it.
        if (!registered) {
            context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
        registered = true;
    }

    public static String getBatteryState() {
        return batteryState;
    }
}
