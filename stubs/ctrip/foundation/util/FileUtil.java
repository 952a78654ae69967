package ctrip.foundation.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import ctrip.foundation.FoundationContextHolder;

/** Stand-in for the host app's file helper: the app's external files directory. */
public class FileUtil {

    public static String getExternalDirPath() {
        Context context = FoundationContextHolder.context;
        File dir = context != null ? context.getExternalFilesDir(null) : null;
        if (dir == null) {
            dir = Environment.getExternalStorageDirectory();
        }
        return dir.getAbsolutePath();
    }
}
