/*
 * Holds a bridge's identity and signal readings, filled in by Gson from the JSON names in its
 * SerializedName annotations, and grades how good its connection is. The Wi-Fi RSSI and the
 * connected lock's BLE RSSI are each graded against the same thresholds of -70 and -80 into the 0
 * to 3 constants. The overall grade is the lower of the two, so a missing reading, which grades 0,
 * makes the overall grade unknown.
 */
package com.quavilor.android.model.entities;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.raizlabs.android.dbflow.structure.BaseModel;

public class Bridge extends BaseModel {
    /**
     * The grades rise with signal quality, with 0 meaning no reading; getSignalStrengthQuality
     * depends on this order when it takes the minimum.
     */
    public static final int AVERAGE_SIGNAL_STRENGTH = 2;
    public static final int GOOD_SIGNAL_STRENGTH = 3;
    public static final int POOR_SIGNAL_STRENGTH = 1;
    public static final int UNKNOWN_SIGNAL_STRENGTH = 0;
    @com.google.gson.annotations.Expose
    @SerializedName("uuid")
    public String uuid;
    @com.google.gson.annotations.Expose
    @SerializedName("serial_number")
    public String serialNumber;
    @com.google.gson.annotations.Expose
    @SerializedName("associated_wifi_rssi")
    public Integer associatedWifiRssi;
    @com.google.gson.annotations.Expose
    @SerializedName("associated_wifi_ssid")
    public String associatedWifiSsid;
    @com.google.gson.annotations.Expose
    @SerializedName("connected_lock")
    public ConnectedLock connectedLock;

    public String getUuid() {
        return this.uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public Integer getAssociatedWifiRssi() {
        return this.associatedWifiRssi;
    }

    public void setAssociatedWifiRssi(Integer associatedWifiRssi) {
        this.associatedWifiRssi = associatedWifiRssi;
    }

    public String getAssociatedWifiSsid() {
        return this.associatedWifiSsid;
    }

    public void setAssociatedWifiSsid(String associatedWifiSsid) {
        this.associatedWifiSsid = associatedWifiSsid;
    }

    public ConnectedLock getConnectedLock() {
        return this.connectedLock;
    }

    public void setConnectedLock(ConnectedLock connectedLock) {
        this.connectedLock = connectedLock;
    }

    /**
     * Returns the weaker of the two readings, meaning the more negative value, or null when
     * neither exists. For Wi-Fi -60 and BLE -75 the BLE value wins, because -75 < -60, and -75 is
     * returned.
     */
    public Integer getLowestRssi() {
        Integer lowestRssi = null;
        if (getAssociatedWifiRssi() != null) {
            lowestRssi = getAssociatedWifiRssi();
            Log.d("BridgeRssi", new StringBuilder("Wifi: ").append(getAssociatedWifiRssi()).toString());
        }
        if (!(getConnectedLock() == null || getConnectedLock().getBleRssi() == null)) {
            if (lowestRssi == null || getConnectedLock().getBleRssi().intValue() < lowestRssi.intValue()) {
                lowestRssi = getConnectedLock().getBleRssi();
            }
            Log.d("BridgeRssi", new StringBuilder("BLE: ").append(getConnectedLock().getBleRssi()).toString());
        }
        return lowestRssi;
    }

    /**
     * Takes the lower of the BLE and Wi-Fi grades. For example, BLE -65 grades 3 and a Wi-Fi
     * reading of -85 grades 1, so the result is 1; if Wi-Fi is null its grade is 0, and the result
     * is 0 whatever the BLE value.
     */
    public int getSignalStrengthQuality() {
        int bleSignalStrengthQuality = getBleSignalStrengthQuality();
        int wifiSignalStrengthQuality = getWifiSignalStrengthQuality();
        return bleSignalStrengthQuality < wifiSignalStrengthQuality ? bleSignalStrengthQuality : wifiSignalStrengthQuality;
    }

    public int getBleSignalStrengthQuality() {
        int i = 0;
        if (!(getConnectedLock() == null || getConnectedLock().getBleRssi() == null)) {
            i = getConnectedLock().getBleRssi().intValue();
            // Both comparisons are strict, so exactly -70 grades as average and exactly -80 as
            // poor.
            if (i > -70) {
                i = GOOD_SIGNAL_STRENGTH;
            } else if (i > -80) {
                i = AVERAGE_SIGNAL_STRENGTH;
            } else {
                i = POOR_SIGNAL_STRENGTH;
            }
        }
        return i;
    }

    public int getWifiSignalStrengthQuality() {
        int i = 0;
        if (getAssociatedWifiRssi() != null) {
            i = getAssociatedWifiRssi().intValue();
            // Same thresholds as the BLE grade: above -70 is good, above -80 is average, and
            // anything else is poor.
            if (i > -70) {
                i = GOOD_SIGNAL_STRENGTH;
            } else if (i > -80) {
                i = AVERAGE_SIGNAL_STRENGTH;
            } else {
                i = POOR_SIGNAL_STRENGTH;
            }
        }
        return i;
    }
}
