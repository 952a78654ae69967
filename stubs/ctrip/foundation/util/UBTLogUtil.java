package ctrip.foundation.util;

import android.util.Log;

import java.util.Map;

/** Stand-in for the host app's analytics logger: each event becomes one log line. */
public class UBTLogUtil {
    private static final String TAG = "UBT";

    public static void logAction(String key, Map<String, Object> data) {
        Log.i(TAG, "action " + key + " " + data);
    }

    public static void logTrace(String key, Map<String, ?> data) {
        Log.i(TAG, "trace " + key + " " + data);
    }

    public static void logPageView(String pageId, Map<String, Object> data) {
        Log.i(TAG, "pageview " + pageId + " " + data);
    }

    public static void logMetric(String key, Number value, Map<String, Object> data) {
        Log.i(TAG, "metric " + key + "=" + value + " " + data);
    }
}
