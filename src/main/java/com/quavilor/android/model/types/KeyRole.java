/*
 * Maps key roles to the stored ints 0 to 2 for the database and to Gson names for the server;
 * fromInteger reverses getValue by a linear scan.
 */
package com.quavilor.android.model.types;

import com.google.gson.annotations.SerializedName;

/**
 * Role a key gives its holder. getValue() is the stored value; the server's text is the lowercased
 * name.
 */
public enum KeyRole {
    @SerializedName("owner") OWNER(0),
    @SerializedName("admin") ADMIN(1),
    @SerializedName("guest") GUEST(2);

    private final int value;

    KeyRole(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** Null for a value no role has. */
    public static KeyRole fromInteger(int value) {
        // For example, 1 gives ADMIN, while 3 or -1 give null.
        for (KeyRole role : values()) {
            if (role.value == value) {
                return role;
            }
        }
        return null;
    }
}
