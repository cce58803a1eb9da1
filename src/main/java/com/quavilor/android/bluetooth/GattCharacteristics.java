/*
 * Finds, once at construction, the GATT characteristics the lock protocol uses among a device's
 * discovered services, and holds them for the getters. Four come from the lock service by matching
 * both service and characteristic UUID, four more by characteristic UUID alone in any service, and
 * one from the standard Device Information service. Anything not found stays null;
 * hasEncryptedPipe and hasSoftwareRevision tell the caller which groups are present. The three
 * searches write disjoint fields, so their order in the constructor does not matter.
 */
package com.quavilor.android.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;

public class GattCharacteristics {

    /**
     * Lock service characteristics; hasEncryptedPipe needs all four.
     */
    private BluetoothGattCharacteristic readNonceCharacteristic;
    private BluetoothGattCharacteristic pipeReadCharacteristic;
    private BluetoothGattCharacteristic writeNonceCharacteristic;
    private BluetoothGattCharacteristic pipeWriteCharacteristic;
    private BluetoothGattCharacteristic softwareRevisionCharacteristic;

    /**
     * Matched by characteristic UUID in any service; no has-check covers these, so their getters
     * can return null.
     */
    private BluetoothGattCharacteristic authCharacteristic;
    private BluetoothGattCharacteristic controlCharacteristic;
    private BluetoothGattCharacteristic statusCharacteristic;
    private BluetoothGattCharacteristic dataCharacteristic;

    /**
     * The list must not be null; an empty list leaves every field null.
     */
    public GattCharacteristics(List<BluetoothGattService> services) {
        findLockServiceCharacteristics(services);
        findSecurityCharacteristics(services);
        findDeviceInfoCharacteristic(services);
    }

    /**
     * Each getter returns null when the constructor found no match.
     */
    public BluetoothGattCharacteristic getAuthCharacteristic() {
        return authCharacteristic;
    }

    public BluetoothGattCharacteristic getDataCharacteristic() {
        return dataCharacteristic;
    }

    public BluetoothGattCharacteristic getControlCharacteristic() {
        return controlCharacteristic;
    }

    public  BluetoothGattCharacteristic getStatusCharacteristic() {
        return statusCharacteristic;
    }

    public BluetoothGattCharacteristic getReadNonceCharacteristic() {
        return readNonceCharacteristic;
    }

    public BluetoothGattCharacteristic getPipeReadCharacteristic() {
        return pipeReadCharacteristic;
    }

    public BluetoothGattCharacteristic getWriteNonceCharacteristic() {
        return writeNonceCharacteristic;
    }

    public BluetoothGattCharacteristic getPipeWriteCharacteristic() {
        return pipeWriteCharacteristic;
    }

    public BluetoothGattCharacteristic getSoftwareRevisionCharacteristic() {
        return softwareRevisionCharacteristic;
    }

    private void findSecurityCharacteristics(List<BluetoothGattService> services) {
        for (BluetoothGattService service : services) {
            List<BluetoothGattCharacteristic> characteristics =
                    service.getCharacteristics();
            for (BluetoothGattCharacteristic characteristic : characteristics) {
                // Every service is scanned, so if one of these UUIDs occurs in several services,
                // the last match wins.
                if (characteristic.getUuid().toString().equalsIgnoreCase(
                        "1a53e107-58f7-47e5-a919-acc9e05a908b")) {
                    authCharacteristic = characteristic;
                } else if (characteristic.getUuid().toString().equalsIgnoreCase(
                        "562e4701-c08e-4547-a7b0-908823260df3")) {
                    controlCharacteristic = characteristic;
                } else if (characteristic.getUuid().toString().equalsIgnoreCase(
                        "26397326-157c-4364-acad-e7441b43e3fc")) {
                    statusCharacteristic = characteristic;
                } else if (characteristic.getUuid().toString().equalsIgnoreCase(
                    "c2bea3d2-ae33-4e9f-abee-e05377f8623f")) {
                dataCharacteristic = characteristic;
                }
            }
        }
    }

    private  void findLockServiceCharacteristics(List<BluetoothGattService> services) {
        for (BluetoothGattService service : services) {
            // Only characteristics inside this service are considered; a matching characteristic
            // UUID elsewhere is ignored.
            if (service.getUuid().toString().equalsIgnoreCase("0d08ecec-99f7-48c5-ab62-ee2ec52d48b8")) {
                List<BluetoothGattCharacteristic> characteristics =
                        service.getCharacteristics();
                for (BluetoothGattCharacteristic characteristic : characteristics) {
                    // equalsIgnoreCase is needed because UUID.toString gives lowercase hex while
                    // some constants here are written with capitals.
                    if (characteristic.getUuid().toString().equalsIgnoreCase(
                            "0D08deaf-99f7-48c5-ab62-ee2ec52d48b8")) {
                        readNonceCharacteristic = characteristic;
                    } else if (characteristic.getUuid().toString().equalsIgnoreCase(
                            "0d08dead-99f7-48c5-ab62-ee2ec52d48b8")) {
                        pipeReadCharacteristic = characteristic;
                    } else if (characteristic.getUuid().toString().equalsIgnoreCase(
                            "0d08daef-99f7-48c5-ab62-ee2ec52d48b8")) {
                        writeNonceCharacteristic = characteristic;
                    } else if (characteristic.getUuid().toString().equalsIgnoreCase(
                            "0D08daed-99f7-48c5-ab62-ee2ec52d48b8")) {
                        pipeWriteCharacteristic = characteristic;
                    }
                }
            }
        }
    }

    private void findDeviceInfoCharacteristic(List<BluetoothGattService> services) {
        // Unlike the other searches, the first Software Revision String characteristic found ends
        // the search.
        for (BluetoothGattService service : services) {
            if (service.getUuid().toString().equalsIgnoreCase(
                    "0000180a-0000-1000-8000-00805f9b34fb")) {
                List<BluetoothGattCharacteristic> characteristics =
                        service.getCharacteristics();
                for (BluetoothGattCharacteristic characteristic : characteristics) {
                    if (characteristic.getUuid().toString().equalsIgnoreCase(
                            "00002a28-0000-1000-8000-00805f9b34fb")) {
                        softwareRevisionCharacteristic = characteristic;
                        return;
                    }
                }
            }
        }
    }

    /**
     * True only when both pipes and both nonce characteristics were found; the security
     * characteristics play no part.
     */
    public boolean hasEncryptedPipe() {
        return pipeReadCharacteristic != null && readNonceCharacteristic != null &&
                pipeWriteCharacteristic != null && writeNonceCharacteristic != null;
    }

    public boolean hasSoftwareRevision() {
        return softwareRevisionCharacteristic != null;
    }

}
