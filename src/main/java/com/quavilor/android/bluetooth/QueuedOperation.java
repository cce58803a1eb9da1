/*
 * One pending GATT operation for GattWriter's queue, holding either a characteristic or a
 * descriptor, with the other left null. Operations order by creation time, oldest first.
 */
package com.quavilor.android.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

public class QueuedOperation implements Comparable {

    /**
     * Set when the operation is created, not when it is queued or run.
     */
    private long timestamp = System.currentTimeMillis();
    // 0 = characteristic read, 1 = characteristic write, 2 = descriptor write
    private int type;
    private BluetoothGattCharacteristic characteristic;
    private BluetoothGattDescriptor descriptor;

    /**
     * Casts its argument, so comparing with any other type throws ClassCastException.
     */
    public int compareTo(Object other) {
        return compareByTimestamp((QueuedOperation) other);
    }

    public QueuedOperation(int type, BluetoothGattCharacteristic characteristic) {
        this.type = type;
        this.characteristic = characteristic;
    }

    public QueuedOperation(int type, BluetoothGattDescriptor descriptor) {
        this.type = type;
        this.descriptor = descriptor;
    }

    public int getType() {
        return type;
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    public BluetoothGattDescriptor getDescriptor() {
        return descriptor;
    }

    public int compareByTimestamp(QueuedOperation other) {
        // Operations made in the same millisecond compare equal, and PriorityBlockingQueue gives
        // no order among equal elements.
        return Long.valueOf(this.timestamp).compareTo(other.timestamp);
    }
}
