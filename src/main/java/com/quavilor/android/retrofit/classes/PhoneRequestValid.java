/*
 * Gson model with a log entry id, a direction typed as LockState and a completion flag.
 */
package com.quavilor.android.retrofit.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavilor.android.model.types.LockState;

public class PhoneRequestValid {

    @Expose
    @SerializedName("log_entry_id")
    private String mLogEntryId;
    @Expose
    @SerializedName("direction")
    private LockState mDirection;
    @Expose
    @SerializedName("completed")
    private Boolean mCompleted;

    public LockState getDirection() {
        return mDirection;
    }

    public String getLogEntryId() {
        return mLogEntryId;
    }

    /**
     * Turns a missing "completed" into false, so the primitive return never fails on unboxing.
     */
    public boolean getCompleted() {
        return mCompleted != null && mCompleted.booleanValue();
    }
}
