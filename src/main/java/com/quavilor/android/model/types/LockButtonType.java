/*
 * Pairs each button layout with a stored int and a Gson name; fromInteger scans the values to turn
 * a stored int back into a type.
 */
package com.quavilor.android.model.types;

import com.google.gson.annotations.SerializedName;

/**
 * Buttons a lock shows: lock and unlock, or unlock alone (one button). getValue() is the stored
 * value.
 */
public enum LockButtonType {
    @SerializedName("lock_unlock") LOCK_UNLOCK(0),
    @SerializedName("unlock") UNLOCK(1);

    private final int value;

    LockButtonType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** Null for a value no type has. */
    public static LockButtonType fromInteger(int value) {
        for (LockButtonType type : values()) {
            // For example, 0 gives LOCK_UNLOCK and 1 gives UNLOCK; any other value gives null,
            // which callers must handle.
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
