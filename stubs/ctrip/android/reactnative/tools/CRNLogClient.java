package ctrip.android.reactnative.tools;

import android.content.SharedPreferences;
import android.util.Log;

/** Stand-in for the host app's React Native debug log client: it only logs the settings, it never connects. */
public class CRNLogClient {
    private static final String TAG = "CRNLogClient";
    private static final CRNLogClient instance = new CRNLogClient();

    public static CRNLogClient instance() {
        return instance;
    }

    public void restart() {
        SharedPreferences sp = CRNDebugTool.getCRNSP();
        Log.i(TAG, "restart (no connection made): ws-debug-server=" + sp.getString("ws-debug-server", null)
                + ", crn_ws_debug_switch=" + (sp.getBoolean("crn_ws_debug_switch", false) ? "on" : "off"));
    }
}
