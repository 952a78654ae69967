package ctrip.business.comm;

import android.util.Log;

/** Stand-in for the host app's network connection pool: a reset is only logged. */
public class Executors {

    public static void resetConnections() {
        Log.i("Executors", "resetConnections");
    }
}
