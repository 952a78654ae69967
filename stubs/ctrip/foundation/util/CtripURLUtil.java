package ctrip.foundation.util;

import android.net.Uri;

import java.util.HashMap;

/** Stand-in for the host app's URL helper: reads a URL's query parameters. */
public class CtripURLUtil {

    // First value per name; a '+' stays a '+' so Base64 values survive. Opaque URIs have no query.
    public static HashMap<String, String> getValueMap(Uri uri) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (uri == null || uri.isOpaque()) {
            return map;
        }
        String query = uri.getEncodedQuery();
        if (query == null) {
            return map;
        }
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = Uri.decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : Uri.decode(pair.substring(eq + 1));
            if (!map.containsKey(name)) {
                map.put(name, value);
            }
        }
        return map;
    }
}
