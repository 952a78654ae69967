package ctrip.foundation.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import ctrip.foundation.FoundationContextHolder;

/** Stand-in for the host app's device helper: screen size, dp to px and device names. */
public class DeviceUtil {

    private static DisplayMetrics getDisplayMetrics() {
        Context context = FoundationContextHolder.context;
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        return resources.getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public static int getPixelFromDip(float dip) {
        return (int) (dip * getDisplayMetrics().density + 0.5f);
    }

    public static String getAndroidID() {
        Context context = FoundationContextHolder.context;
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getRomVersion() {
        return Build.VERSION.RELEASE;
    }
}
