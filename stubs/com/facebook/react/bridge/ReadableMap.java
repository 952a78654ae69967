package com.facebook.react.bridge;

import java.util.HashMap;

/** Stand-in for React Native's read-only map of call parameters. */
public interface ReadableMap {
    boolean hasKey(String name);

    String getString(String name);

    HashMap<String, Object> toHashMap();
}
