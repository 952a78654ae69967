package ctrip.android.bus;

import android.content.Context;

/** Stand-in for the host app's bus object: a module's entry point, reached through Bus by its host name. */
public abstract class BusObject {
    private final String host;

    public BusObject(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public abstract void onBundleCreate();

    public abstract Object doURLJob(Context context, String url);

    public abstract void doAsyncURLJob(Context context, String url, AsyncCallResultListener resultListener);

    public abstract Object doDataJob(Context context, String action, Object... params);

    public abstract void doAsyncDataJob(Context context, String action, AsyncCallResultListener resultListener, Object... params);

    public interface AsyncCallResultListener {
        void asyncCallResult(String errorString, Object... result);
    }
}
