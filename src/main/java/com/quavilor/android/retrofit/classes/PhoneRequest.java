/*
 * Gson model of a request id and a lock id. It has no setters, so only deserialization fills the
 * fields.
 */
package com.quavilor.android.retrofit.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PhoneRequest {

    @Expose
    @SerializedName("request_id")
    private String mRequestId;
    @Expose
    @SerializedName("lock_id")
    private String mLockId;

    public String getRequestId() {
        return mRequestId;
    }

    public String getLockId() {
        return mLockId;
    }
}
