/*
 * Thin pass-throughs to UBTLogUtil for action and trace logging; the single-argument logAction
 * sends a null attribute map.
 */
package ctrip.android.qrcode.util;

import ctrip.foundation.util.UBTLogUtil;

import java.util.Map;

public class QRCodeLogUtil {
    public static void logAction(String key) {
        UBTLogUtil.logAction(key, null);
    }

    public static void logAction(String key, Map<String, Object> map) {
        UBTLogUtil.logAction(key, map);
    }

    public static void logTrace(String key, Map<String, ?> tags) {
        UBTLogUtil.logTrace(key, tags);
    }
}
