/*
 * Gson model that reads a lock model from the "type" key and a serial number from "serial_number".
 * How the type text becomes a LockModel depends on how Gson maps that type.
 */
package com.quavilor.android.retrofit.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavilor.android.model.types.LockModel;

public class CheckModelResponse {

    @Expose @SerializedName("type") private LockModel model;
    @Expose @SerializedName("serial_number") private String serial;

    public LockModel getModel() {
        return model;
    }

    public String getSerial() {
        return serial;
    }
}
