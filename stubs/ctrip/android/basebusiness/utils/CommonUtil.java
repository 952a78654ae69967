package ctrip.android.basebusiness.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import ctrip.foundation.FoundationContextHolder;

/** Stand-in for the host app's common utilities: a short toast on the app context. */
public class CommonUtil {

    public static void showToast(final String text) {
        // Callers may be on a network thread; a toast needs the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(FoundationContextHolder.context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private CommonUtil() {
    }
}
