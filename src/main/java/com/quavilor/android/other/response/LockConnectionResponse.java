/*
 * Read-only holder that Gson fills from a lock connection reply, mapping snake_case JSON names to
 * fields.
 */
package com.quavilor.android.other.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Lock connection response returned by the API. */
public class LockConnectionResponse {
    @Expose @SerializedName("user_id")
    private String userId;

    @Expose @SerializedName("lock_id")
    private String lockId;

    /**
     * Boolean wrappers stay null when the field is absent, and the getters pass that on, so
     * callers can tell a missing value from false.
     */
    @Expose @SerializedName("phone_connected")
    private Boolean phoneConnected;

    @Expose @SerializedName("bridge_connected")
    private Boolean bridgeConnected;

    public String getUserId() {
        return userId;
    }

    public String getLockId() {
        return lockId;
    }

    public Boolean getPhoneConnected() {
        return phoneConnected;
    }

    public Boolean getBridgeConnected() {
        return bridgeConnected;
    }
}
