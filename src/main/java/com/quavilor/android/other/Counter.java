/*
 * Counts occurrences per string key in a HashMap. A key missing from the map reads as 0, is
 * created at 1 on its first increment, and is left absent by decrement.
 */
package com.quavilor.android.other;

import java.util.HashMap;

public class Counter {
    HashMap<String, Integer> counts = new HashMap<String, Integer>();

    public void increment(String key) {
        if (counts.containsKey(key)) {
            counts.put(key, counts.get(key) + 1);
        } else {
            counts.put(key, 1);
        }
    }

    /**
     * A key that is missing, or whose count is already 0, is left unchanged, so no count ever goes
     * below 0.
     */
    public void decrement(String key) {
        if (counts.containsKey(key)) {
            if (counts.get(key) > 0) {
                counts.put(key, counts.get(key) - 1);
            }
        }
    }

    public int getCount(String key) {
        return counts.containsKey(key) ? counts.get(key) : 0;
    }
}
