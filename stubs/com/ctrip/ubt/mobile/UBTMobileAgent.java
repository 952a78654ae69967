package com.ctrip.ubt.mobile;

import android.util.Log;

/** Stand-in for the host app's analytics agent: a scanned analytics URL is logged. */
public class UBTMobileAgent {
    private static final UBTMobileAgent INSTANCE = new UBTMobileAgent();

    public static UBTMobileAgent getInstance() {
        return INSTANCE;
    }

    public void processURL(String url) {
        Log.i("UBTMobileAgent", "processURL " + url);
    }
}
