/*
 * Wraps the Nordic compatibility scanner in a start/stop pair guarded by the scanning flag, so a
 * repeated start or stop is ignored. Every result that reaches the shared callback goes to the
 * listener, with a flag saying whether its advertised service UUIDs include either DFU UUID.
 * startScan sets the flag only after the scanner accepted the call, so a failed start can be tried
 * again. stopScan clears the flag before stopping, so a failed stop is not retried.
 */
package com.quavilor.android.bluetooth.firmware;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.ParcelUuid;
import android.util.Log;

import java.util.List;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * Scans for the lock to update; every advertisement is reported, flagged when it offers the DFU
 * service (the lock is in its bootloader).
 */
public class LeScanner {

    private static final ParcelUuid DFU_SERVICE = ParcelUuid.fromString("0000fe59-0000-1000-8000-00805f9b34fb");
    private static final ParcelUuid LEGACY_DFU_SERVICE = ParcelUuid.fromString("00001530-1212-efde-1523-785feabcd123");

    private final DeviceFoundListener listener;
    private boolean scanning;

    /**
     * The same callback instance is passed to startScan and stopScan, since stopScan identifies
     * the scan to end by that callback; a new instance would leave the scan running.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            ScanRecord record = result.getScanRecord();
            // A result without a scan record, or with a record listing no service UUIDs, is still
            // reported, with isDfu false.
            List<ParcelUuid> uuids = record == null ? null : record.getServiceUuids();
            boolean isDfu = uuids != null && (uuids.contains(DFU_SERVICE) || uuids.contains(LEGACY_DFU_SERVICE));
            listener.onDeviceFound(result.getDevice(), isDfu);
        }
    };

    public LeScanner(Context context, DeviceFoundListener listener) {
        this.listener = listener;
    }

    public void startScan() {
        if (scanning) {
            return;
        }
        try {
            BluetoothLeScannerCompat.getScanner().startScan(scanCallback);
            scanning = true;
        } catch (Exception e) {
            Log.e("Bluetooth", "Firmware scan not started: " + e.getMessage());
        }
    }

    public void stopScan() {
        if (!scanning) {
            return;
        }
        scanning = false;
        try {
            BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
        } catch (Exception e) {
            Log.e("Bluetooth", "Firmware scan not stopped: " + e.getMessage());
        }
    }

    public interface DeviceFoundListener {
        void onDeviceFound(BluetoothDevice device, boolean isDfu);
    }
}
