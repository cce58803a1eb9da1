/*
 * Reports whether the device is plugged into a charger, as read from the last battery broadcast.
 */
package com.quavilor.android.other.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

public class ChargingChecker {

    public static boolean isCharging(Context context) {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver registers nothing and just returns the sticky battery intent, or null,
        // which leaves the result false.
        Intent batteryChangedIntent = context.registerReceiver(null, ifilter);
        boolean charging = false;

        // Handles USB and AC for all versions and wireless charging for newer APIs
        if (batteryChangedIntent != null) {
            // A missing extra gives -1, which matches no plug type, so it counts as not charging.
            int plugType = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            boolean usbCharge = plugType == BatteryManager.BATTERY_PLUGGED_USB;
            boolean acCharge = plugType == BatteryManager.BATTERY_PLUGGED_AC;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                boolean wirelessCharge = plugType == BatteryManager.BATTERY_PLUGGED_WIRELESS;
                charging = usbCharge || acCharge || wirelessCharge;
            } else {
                charging = usbCharge || acCharge;
            }
        }

        return charging;
    }

}
