package ctrip.android.bus;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the host app's bus: routes "host/job" actions to the BusObject registered under that host. */
public class Bus {
    private static final Map<String, BusObject> objects = new HashMap<>();

    public static void register(BusObject busObject) {
        if (busObject == null) {
            return;
        }
        synchronized (objects) {
            objects.put(busObject.getHost(), busObject);
        }
        busObject.onBundleCreate();
    }

    public static Object callData(Context context, String action, Object... params) {
        BusObject busObject = find(action);
        return busObject == null ? null : busObject.doDataJob(context, action, params);
    }

    public static void asyncCallData(Context context, String action, BusObject.AsyncCallResultListener resultListener, Object... params) {
        BusObject busObject = find(action);
        if (busObject != null) {
            busObject.doAsyncDataJob(context, action, resultListener, params);
        } else if (resultListener != null) {
            resultListener.asyncCallResult("no bus object registered for action: " + action);
        }
    }

    // The host is the part of the action before the first '/' (the whole action when it has none).
    private static BusObject find(String action) {
        if (action == null) {
            return null;
        }
        int slash = action.indexOf('/');
        String host = slash < 0 ? action : action.substring(0, slash);
        synchronized (objects) {
            return objects.get(host);
        }
    }

    private Bus() {
    }
}
