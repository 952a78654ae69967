package ctrip.android.basebusiness.permission;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

/** Stand-in for the host app's permission helper: answers at once with each permission's granted state as the system reports it. */
public class CTPermissionHelper {

    public static void requestPermissions(Activity activity, String[] permissions, boolean showDialog, CTPermissionCallback callback) {
        answer(activity, permissions, callback);
    }

    public static void requestPermissionsByFragment(Fragment fragment, String[] permissions, boolean showDialog, CTPermissionCallback callback) {
        answer(fragment == null ? null : fragment.getContext(), permissions, callback);
    }

    private static void answer(Context context, String[] permissions, CTPermissionCallback callback) {
        if (callback == null) {
            return;
        }
        if (context == null || permissions == null) {
            callback.onPermissionsError("no context or no permissions", permissions, new PermissionResult[0]);
            return;
        }
        PermissionResult[] results = new PermissionResult[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            results[i] = new PermissionResult();
            results[i].grantResult = context.checkSelfPermission(permissions[i]);
        }
        callback.onPermissionCallback(permissions, results);
    }

    public interface CTPermissionCallback {
        void onPermissionCallback(String[] permissions, PermissionResult[] results);

        void onPermissionsError(String errorMessage, String[] permissions, PermissionResult[] results);
    }

    public static class PermissionResult {
        public int grantResult;
    }

    private CTPermissionHelper() {
    }
}
