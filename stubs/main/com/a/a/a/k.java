// Stand-in for Fabric's CustomEvent: a name and its attributes (a = putCustomAttribute).
package com.a.a.a;

import java.util.HashMap;
import java.util.Map;

public class k {

    private final String name;
    private final Map<String, String> attributes = new HashMap<>();

    public k(String name) {
        this.name = name;
    }

    public k a(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }
}
