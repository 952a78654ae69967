package ctrip.business.util;

import android.os.SystemClock;

/** Stand-in for the host app's double-click guard: true when called again within 500 ms. */
public class CheckDoubleClick {
    private static final long INTERVAL_MILLIS = 500;
    private static long lastClickTime = -1;

    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.uptimeMillis();
        boolean fast = lastClickTime >= 0 && now - lastClickTime < INTERVAL_MILLIS;
        lastClickTime = now;
        return fast;
    }
}
