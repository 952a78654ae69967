package ctrip.business.util;

import android.util.Log;
import android.webkit.SslErrorHandler;

/** Stand-in for the host app's SSL helper: proceeds or cancels a WebView SSL error. */
public class SSLUtil {

    public static void handleWebViewSSLError(SslErrorHandler handler, boolean proceed) {
        Log.w("SSLUtil", "WebView SSL error, proceed=" + proceed);
        if (handler == null) {
            return;
        }
        if (proceed) {
            handler.proceed();
        } else {
            handler.cancel();
        }
    }
}
