/*
 * Hardware models with their Gson names. toString, the lowercased constant name, matches each
 * SerializedName and is the text fromString compares without regard to case. fromOrdinal reverses
 * ordinal() for the value kept in a Bundle.
 */
package com.quavilor.android.model.types;

import com.google.gson.annotations.SerializedName;

/**
 * Hardware model of a lock ("type" on the server). toString() is the server's text and the stored
 * value. Setup keeps the ordinal in a Bundle, so the declaration order must not change.
 */
public enum LockModel {
    @SerializedName("electric_imp") ELECTRIC_IMP,
    @SerializedName("floral_shoppe") FLORAL_SHOPPE,
    @SerializedName("sheeva_plug") SHEEVA_PLUG,
    @SerializedName("bridge") BRIDGE,
    @SerializedName("unknown") UNKNOWN;

    @Override
    public String toString() {
        return name().toLowerCase();
    }

    /** The models whose locks can lock by themselves. */
    public boolean supportsAutoLock() {
        // Every other model, BRIDGE and UNKNOWN included, returns false.
        return this == ELECTRIC_IMP || this == FLORAL_SHOPPE;
    }

    /** Inverse of toString(); null for a text no model has. */
    public static LockModel fromString(String text) {
        for (LockModel model : values()) {
            if (model.toString().equalsIgnoreCase(text)) {
                return model;
            }
        }
        return null;
    }

    /** Null for an ordinal out of range, such as the -1 of an unset value. */
    public static LockModel fromOrdinal(int ordinal) {
        // Bounds-checked: 3 gives BRIDGE and 5 gives null; adding a constant at the end keeps
        // existing ordinals valid.
        return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : null;
    }
}
