/*
 * Gson model of a request record with an id, a request time, a completion value and a priority,
 * all kept as strings. Only the priority getter converts its value, returning a number.
 */
package com.quavilor.android.retrofit.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EncryptedPipeRequest {

    @Expose @SerializedName("request_id")
    private String requestId;
    @Expose @SerializedName("requested_at")
    private String requestedAt;
    /**
     * Kept as a string, so callers compare text rather than test a boolean.
     */
    @Expose @SerializedName("completed")
    private String completed;
    @Expose @SerializedName("priority")
    private String priority;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestedAt() {
        return requestedAt;
    }

    public void setRequestedAt(String requestedAt) {
        this.requestedAt = requestedAt;
    }

    public String getCompleted() {
        return completed;
    }

    public void setCompleted(String completed) {
        this.completed = completed;
    }

    /**
     * Parses the stored string on every call, so "3" gives 3. A missing priority counts as 0. Text
     * that is not a number makes Integer.valueOf throw NumberFormatException.
     */
    public Integer getPriority() {
        return priority != null ? Integer.valueOf(priority) : 0;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }
}
