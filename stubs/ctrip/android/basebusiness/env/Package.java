package ctrip.android.basebusiness.env;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import ctrip.foundation.FoundationContextHolder;

/** Stand-in for the host app's build information: the build ID is the app's versionCode. */
public class Package {

    public static String getPackageBuildID() {
        Context context = FoundationContextHolder.context;
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("Package", "no package info", e);
            return "";
        }
    }

    private Package() {
    }
}
