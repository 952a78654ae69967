package ctrip.foundation.util;

import android.net.Uri;

import java.util.Locale;

/** Stand-in for the host app's string helper. */
public class StringUtil {
    private static final String APP_DOMAIN = "ctrip.example";

    public static boolean emptyOrNull(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmpty(String str) {
        return emptyOrNull(str);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static int toInt(String str) {
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // True when the URL's host is the app's own domain or a host under it.
    public static boolean isCtripURL(String url) {
        if (url == null) {
            return false;
        }
        try {
            String host = Uri.parse(url).getHost();
            if (host == null) {
                return false;
            }
            host = host.toLowerCase(Locale.US);
            return host.equals(APP_DOMAIN) || host.endsWith("." + APP_DOMAIN);
        } catch (Exception e) {
            return false;
        }
    }
}
