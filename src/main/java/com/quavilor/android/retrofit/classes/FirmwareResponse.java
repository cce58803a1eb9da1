/*
 * Gson model that reads a firmware download URL and the id of the latest firmware. Both are
 * strings and are null when absent.
 */
package com.quavilor.android.retrofit.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirmwareResponse {

    @Expose @SerializedName("firmware_url") private String firmwareUrl;
    @Expose @SerializedName("latest_firmware_id") private String firmwareId;

    public String getFirmwareId() {
        return firmwareId;
    }

    public String getFirmwareUrl() {
        return firmwareUrl;
    }
}
