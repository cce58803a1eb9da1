/*
 * Each handedness carries one int, used both in storage and as a spinner position, plus its Gson
 * name; fromInteger maps such an int back by scanning the values.
 */
package com.quavilor.android.model.types;

import com.google.gson.annotations.SerializedName;

/**
 * How the lock is mounted on the door.
 * getValue() is the stored value and the position in the handedness spinners.
 */
public enum LockHandedness {
    @SerializedName("locked") LOCKED(0),
    @SerializedName("unlocked") UNLOCKED(1);

    private final int value;

    LockHandedness(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** Null for a value no handedness has. */
    public static LockHandedness fromInteger(int value) {
        for (LockHandedness handedness : values()) {
            // For example, spinner position 1 gives UNLOCKED, and a position beyond the two
            // entries gives null.
            if (handedness.value == value) {
                return handedness;
            }
        }
        return null;
    }
}
