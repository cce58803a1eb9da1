/*
 * Flattened view of a Lock sent to the wearable as one element of the lock-list reply, holding id,
 * name, model, connection flag and state, the last two as text.
 */
package com.quavilor.android.service.wearable.messages;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.model.types.LockModel;
import com.quavilor.android.model.types.LockState;

public class LockSummary {

    @SerializedName(value = "uuid")
    @Expose
    private String uuid;

    @SerializedName(value = "name")
    @Expose
    private String name;

    @SerializedName(value = "lockModel")
    @Expose
    private String lockModel;

    @SerializedName(value = "connected")
    @Expose
    private boolean connected;

    @SerializedName(value = "lockState")
    @Expose
    private String lockState;

    /**
     * A null model or state falls back to that type's UNKNOWN text, so those two keys are never
     * null in the reply. For example, a lock with no state yet is sent as
     * LockState.UNKNOWN.toString().
     */
    public LockSummary(Lock lock) {
        uuid = lock.getId();
        name = lock.getName();
        LockModel lockModelValue = lock.getModel();
        if(lockModelValue != null ) {
            lockModel = lockModelValue.toString();
        }
        else {
            lockModel = LockModel.UNKNOWN.toString();
        }

        connected = lock.getConnected();

        if(lock.getState() != null) {
            lockState = lock.getState().toString();
        }
        else {
            lockState = LockState.UNKNOWN.toString();
        }

    }
}
