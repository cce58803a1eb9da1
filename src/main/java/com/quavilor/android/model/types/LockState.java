/*
 * Lock states with Gson names. toString lowercases the constant name, so CANCEL_PENDING becomes
 * cancel_pending.
 */
package com.quavilor.android.model.types;

import com.google.gson.annotations.SerializedName;

/**
 * State of a lock, or a state asked of it. toString() is the server's text and the stored value.
 */
public enum LockState {
    @SerializedName("lock") LOCK,
    @SerializedName("unlock") UNLOCK,
    @SerializedName("unknown") UNKNOWN,
    @SerializedName("cancel_pending") CANCEL_PENDING;

    @Override
    public String toString() {
        return name().toLowerCase();
    }

    /** Inverse of toString(); null for a text no state has. */
    public static LockState fromString(String text) {
        // Returns the first constant whose text equals the input ignoring case; null or unknown
        // text gives null.
        for (LockState state : values()) {
            if (state.toString().equalsIgnoreCase(text)) {
                return state;
            }
        }
        return null;
    }
}
