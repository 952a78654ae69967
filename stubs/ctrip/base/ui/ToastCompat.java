package ctrip.base.ui;

import android.content.Context;
import android.widget.Toast;

import ctrip.foundation.FoundationContextHolder;

/** Stand-in for the host app's toast wrapper: a plain Toast, on the app context when none is given. */
public class ToastCompat {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context != null ? context : FoundationContextHolder.context, text, duration);
    }

    private ToastCompat() {
    }
}
