/*
 * Reads the "status" and "message" keys of a JSON reply. It returns the message as an error text
 * or as a success text, depending on the status, compared without regard to case.
 */
package com.quavilor.android.retrofit.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseResponse {

    @Expose @SerializedName("status") public String status;
    @Expose @SerializedName("message") public String message;

    /**
     * Returns the message only for the status "error", so "ERROR" also matches. Any other status,
     * or none, gives null, so a null here does not prove success.
     */
    public String getErrorMessage() {
        if (status != null && status.equalsIgnoreCase("error"))
            return message;
        return null;
    }

    public String getSuccessMessage() {
        if (status != null && status.equalsIgnoreCase("success"))
            return message;
        return null;
    }

    public boolean isStatusSuccess() {
        return status != null && status.equalsIgnoreCase("success");
    }
}
