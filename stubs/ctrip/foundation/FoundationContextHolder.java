package ctrip.foundation;

import android.content.Context;

/** Stand-in for the host app's context holder: the host's Application puts its context here. */
public class FoundationContextHolder {
    public static Context context;
}
