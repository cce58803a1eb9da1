/*
 * Gson model of a reply naming a bridge by id and serial number, together with a list of locks. It
 * does not extend BaseResponse, so no status or message is read.
 */
package com.quavilor.android.retrofit.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavilor.android.model.entities.Lock;

import java.util.List;

public class BridgeResponse {

    @Expose @SerializedName("bridge_id") private String bridgeId;
    @Expose @SerializedName("bridge_serial_number") private String bridgeSerial;
    @Expose @SerializedName("locks") private List<Lock> locks;

    public String getBridgeId() {
        return bridgeId;
    }

    public String getBridgeSerial() {
        return bridgeSerial;
    }

    /**
     * Null when "locks" is absent from the JSON, rather than an empty list.
     */
    public List<Lock> getLocks() {
        return locks;
    }
}
