package ctrip.android.reactnative;

import android.net.Uri;
import android.text.TextUtils;

/** Stand-in for the host app's React Native link rules. */
public class CRNURL {

    // A link is a React Native page link when its query has a non-empty CRNModuleName parameter.
    public static boolean isCRNURL(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return !uri.isOpaque() && !TextUtils.isEmpty(uri.getQueryParameter("CRNModuleName"));
    }

    private CRNURL() {
    }
}
