package ctrip.base.component;

import android.app.Application;

import ctrip.foundation.FoundationContextHolder;

/** Stand-in for the host app's Application: keeps the instance and hands its context to FoundationContextHolder. */
public class CtripBaseApplication extends Application {
    private static CtripBaseApplication instance;

    public static CtripBaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FoundationContextHolder.context = this;
    }
}
