package ctrip.business.schema;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import ctrip.foundation.FoundationContextHolder;

/** Stand-in for the host app's URL router: hands the URL to whatever app handles ACTION_VIEW. */
public class IntentHandlerUtil {

    public static boolean isJumpByUrl(String url) {
        Context context = FoundationContextHolder.context;
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w("IntentHandlerUtil", "no app to open url: " + url, e);
            return false;
        }
    }

    private IntentHandlerUtil() {
    }
}
