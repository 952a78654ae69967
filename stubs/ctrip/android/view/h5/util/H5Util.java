package ctrip.android.view.h5.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/** Stand-in for the host app's web container utilities: the app's versionName. */
public class H5Util {

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("H5Util", "no package info", e);
            return "";
        }
    }

    private H5Util() {
    }
}
