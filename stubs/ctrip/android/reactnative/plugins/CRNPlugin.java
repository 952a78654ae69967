package ctrip.android.reactnative.plugins;

/** Stand-in for the host app's React Native plug-in contract: a named group of @CRNPluginMethod methods. */
public interface CRNPlugin {
    String getPluginName();
}
