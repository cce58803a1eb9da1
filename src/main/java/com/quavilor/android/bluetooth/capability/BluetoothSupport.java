/*
 * Answers questions about the device's current state without keeping any state of its own. LE
 * support comes from the package manager's feature list. Readiness also needs an enabled adapter
 * from the Bluetooth system service. Network state is delegated to NetworkUtils. isBluetoothReady
 * checks LE support first, so the Bluetooth service is never queried on a device without the LE
 * feature.
 */
package com.quavilor.android.bluetooth.capability;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.quavilor.android.other.helpers.NetworkUtils;

/**
 * Static checks of what the device can do right now: Bluetooth LE, network and location.
 */
public class BluetoothSupport {

    public static boolean isBluetoothLeSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    // LE supported and the adapter switched on
    public static boolean isBluetoothReady(Context context) {
        if (!isBluetoothLeSupported(context)) {
            return false;
        }
        // The adapter can be null when the device has no Bluetooth radio, so it is checked before
        // isEnabled.
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isNetworkConnected() {
        return NetworkUtils.isNetworkAvailable();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network provider being on is enough; with both off, or with no
        // location service, the result is false.
        return locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
