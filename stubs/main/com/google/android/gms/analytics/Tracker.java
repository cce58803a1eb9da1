// Stand-in for the analytics library's Tracker (a host app on the device): keeps the hits it is sent.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private String screenName;
    private final List<Map<String, String>> sentHits = new ArrayList<>();

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    // Each hit carries the screen name set before it, as the real tracker does ("&cd").
    public void send(Map<String, String> hit) {
        Map<String, String> kept = new HashMap<>(hit);
        if (screenName != null) kept.put("&cd", screenName);
        sentHits.add(kept);
    }

    public List<Map<String, String>> getSentHits() {
        return sentHits;
    }
}
