package com.facebook.react.bridge;

import java.util.HashMap;

/** Stand-in for React Native's writable map, backed by a plain HashMap instead of native memory. */
public class WritableNativeMap implements ReadableMap {
    /**
     * Values are held in a Java HashMap; React Native's class keeps them natively.
     */
    private final HashMap<String, Object> values = new HashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    @Override
    public String getString(String name) {
        Object value = values.get(name);
        return value == null ? null : value.toString();
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        return new HashMap<>(values);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
