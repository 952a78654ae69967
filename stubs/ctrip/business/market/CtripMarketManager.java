package ctrip.business.market;

import android.content.Context;
import android.util.Log;

import ctrip.foundation.FoundationContextHolder;

/** Stand-in for the host app's release channel manager: the installed versionCode. */
public class CtripMarketManager {

    public static String getGrayReleaseVersion() {
        Context context = FoundationContextHolder.context;
        if (context == null) {
            return "";
        }
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            Log.w("CtripMarketManager", "no package info", e);
            return "";
        }
    }
}
