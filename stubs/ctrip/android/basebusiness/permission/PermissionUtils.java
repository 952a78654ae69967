package ctrip.android.basebusiness.permission;

import android.app.NotificationManager;
import android.content.Context;

/** Stand-in for the host app's permission utilities: whether the app may post notifications. */
public class PermissionUtils {

    public static boolean areNotificationsEnabled(Context context) {
        NotificationManager manager = context == null ? null
                : (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager != null && manager.areNotificationsEnabled();
    }

    private PermissionUtils() {
    }
}
