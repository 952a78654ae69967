package com.facebook.react.bridge;

/** Stand-in for React Native's bridge callback: the JavaScript side's answer to a native call. */
public interface Callback {
    void invoke(Object... args);
}
