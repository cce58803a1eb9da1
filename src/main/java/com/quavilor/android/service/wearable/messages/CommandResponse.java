/*
 * Reply to a wearable state-change command that Gson writes under the keys lockUuid,
 * responseStatus and finalState, where finalState carries a LockState's text and responseStatus
 * holds the 0, 1 or 2 code chosen by the sender.
 */
package com.quavilor.android.service.wearable.messages;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommandResponse {

    @SerializedName(value = "lockUuid")
    @Expose
    private String lockUuid;

    @SerializedName(value = "responseStatus")
    @Expose
    private int responseStatus;

    @SerializedName(value = "finalState")
    @Expose
    private String finalState;

    public CommandResponse(String lockUuid, int responseStatus, String finalState) {
        this.lockUuid = lockUuid;
        this.responseStatus = responseStatus;
        this.finalState = finalState;
    }
}
