package ctrip.business.ipstrategyv2;

import android.util.Log;

/** Stand-in for the host app's forced-host network switch: keeps the setting. */
public class AWSManager {
    private static boolean enabled;
    private static String host = "";

    public static synchronized void enableAWS(boolean enable, String awsHost) {
        enabled = enable;
        host = awsHost == null ? "" : awsHost;
        Log.i("AWSManager", "enableAWS " + enable + " host=" + host);
    }

    public static synchronized boolean isEnabled() {
        return enabled;
    }

    public static synchronized String getHost() {
        return host;
    }
}
