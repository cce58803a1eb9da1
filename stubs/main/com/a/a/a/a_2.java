// Stand-in for Fabric's Answers: keeps the custom events it is given in memory (c = getInstance, a = logCustom).
package com.a.a.a;

import java.util.ArrayList;
import java.util.List;

public class a_2 {

    private static final a_2 instance = new a_2();
    private final List<k> events = new ArrayList<>();

    public static a_2 c() {
        return instance;
    }

    public void a(k event) {
        events.add(event);
    }

    public List<k> getEvents() {
        return events;
    }
}
