/*
 * Debug checks through isEnabled always see false, and nothing can switch them on.
 */
package com.quavilor.android.other.helpers;

public class DebugFlags {
    public static boolean isEnabled() {
        return false;
    }
}
