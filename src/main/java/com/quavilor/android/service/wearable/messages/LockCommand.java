/*
 * Wearable state-change request read by Gson from the keys lockUuid and locked; true asks for
 * LOCK, and false or an absent key asks for UNLOCK.
 */
package com.quavilor.android.service.wearable.messages;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LockCommand {

    @SerializedName(value = "lockUuid")
    @Expose
    private String lockUuid;

    @SerializedName(value = "locked")
    @Expose
    private boolean locked;

    public String getLockUuid() {
        return lockUuid;
    }

    public boolean isLocked() {
        return locked;
    }
}
