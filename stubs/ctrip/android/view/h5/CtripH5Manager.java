package ctrip.android.view.h5;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import ctrip.foundation.FoundationContextHolder;

/** Stand-in for the host app's web container: opens the URL with whatever app handles ACTION_VIEW. */
public class CtripH5Manager {
    private static final String TAG = "CtripH5Manager";

    public static void openUrl(Context context, String url, String title) {
        view(context, url);
    }

    public static void goToH5AdvContainer(Context context, String url, String title, String pageName, boolean hideNavBar) {
        view(context, url);
    }

    private static void view(Context context, String url) {
        if (context == null) {
            context = FoundationContextHolder.context;
        }
        if (context == null || TextUtils.isEmpty(url)) {
            Log.w(TAG, "cannot open url: " + url);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no app to open url: " + url, e);
        }
    }

    private CtripH5Manager() {
    }
}
