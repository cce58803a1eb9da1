/*
 * Reports server sync as possible exactly when BluetoothSupport sees a network connection; nothing
 * else is checked.
 */
package com.quavilor.android.bluetooth.core;

import com.quavilor.android.bluetooth.capability.BluetoothSupport;

/**
 * Whether lock data can be fetched from the server now.
 */
public class BluetoothStatus {

    public static boolean canSyncWithServer() {
        return BluetoothSupport.isNetworkConnected();
    }
}
