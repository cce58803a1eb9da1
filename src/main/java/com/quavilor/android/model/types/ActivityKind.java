/*
 * Lists the kinds of activity feed entry, each tied to its server text for Gson by SerializedName.
 * toString lowercases the constant name, which matches each SerializedName value. fromString scans
 * all values and compares that text without regard to case.
 */
package com.quavilor.android.model.types;

import com.google.gson.annotations.SerializedName;

/**
 * Kind of an activity feed entry. toString() is the server's text and the stored value.
 * Activity.getBackground() switches on the ordinal, so the declaration order must not change.
 */
public enum ActivityKind {
    @SerializedName("setup") SETUP,
    @SerializedName("low_battery") LOW_BATTERY,
    @SerializedName("wifi_disconnected") WIFI_DISCONNECTED,
    @SerializedName("unauthorized") UNAUTHORIZED,
    @SerializedName("lock_updated_owner") LOCK_UPDATED_OWNER,
    @SerializedName("lock_updated_locked") LOCK_UPDATED_LOCKED,
    @SerializedName("lock_updated_unlocked") LOCK_UPDATED_UNLOCKED,
    @SerializedName("key_created") KEY_CREATED,
    @SerializedName("key_updated_expiration") KEY_UPDATED_EXPIRATION,
    @SerializedName("key_updated_role") KEY_UPDATED_ROLE,
    @SerializedName("key_updated_start") KEY_UPDATED_START,
    @SerializedName("key_revoked") KEY_REVOKED,
    @SerializedName("lock_transmitter_unplugged") LOCK_TRANSMITTER_UNPLUGGED,
    @SerializedName("lock_offline") LOCK_OFFLINE;

    @Override
    public String toString() {
        // For example, LOCK_UPDATED_OWNER becomes lock_updated_owner, the same text as its
        // SerializedName.
        return name().toLowerCase();
    }

    /** Inverse of toString(); null for a text no kind has. */
    public static ActivityKind fromString(String text) {
        // A linear scan; a null text matches nothing because equalsIgnoreCase(null) is false, so
        // it returns null.
        for (ActivityKind kind : values()) {
            if (kind.toString().equalsIgnoreCase(text)) {
                return kind;
            }
        }
        return null;
    }
}
