/*
 * Read-only holder that Gson fills from a lock status reply.
 */
package com.quavilor.android.other.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavilor.android.model.types.LockState;

/** Lock status response returned by the API. */
public class LockStatusResponse {
    /**
     * Gson maps the string to a LockState constant, and an unrecognised name leaves status null.
     */
    @Expose @SerializedName("status")
    private LockState status;

    @Expose @SerializedName("lock_id")
    private String lockId;

    public LockState getStatus() {
        return status;
    }

    public String getLockId() {
        return lockId;
    }
}
