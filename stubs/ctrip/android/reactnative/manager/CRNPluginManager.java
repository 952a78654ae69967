package ctrip.android.reactnative.manager;

import android.app.Activity;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNPluginMethod;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the host app's React Native plug-in registry: keeps plug-ins by name and calls their methods. */
public class CRNPluginManager {
    private static final String TAG = "CRNPluginManager";
    private static final CRNPluginManager instance = new CRNPluginManager();

    private final Map<String, CRNPlugin> plugins = new HashMap<>();

    public static CRNPluginManager get() {
        return instance;
    }

    public void registFunctions(List<CRNPlugin> pluginList) {
        if (pluginList == null) {
            return;
        }
        synchronized (plugins) {
            for (CRNPlugin plugin : pluginList) {
                if (plugin != null) {
                    plugins.put(plugin.getPluginName(), plugin);
                }
            }
        }
    }

    public void invoke(Activity activity, String pluginName, String methodName, String callbackID, ReadableMap params, Callback callback) {
        CRNPlugin plugin;
        synchronized (plugins) {
            plugin = plugins.get(pluginName);
        }
        Method method = plugin == null ? null : findMethod(plugin, methodName);
        if (method == null) {
            gotoCallback(callback, buildFailedMap(methodName, "no plugin method " + pluginName + "." + methodName));
            return;
        }
        try {
            method.invoke(plugin, activity, callbackID, params, callback);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "plugin method " + pluginName + "." + methodName + " failed", e.getCause());
            gotoCallback(callback, buildFailedMap(methodName, String.valueOf(e.getCause())));
        } catch (IllegalAccessException | IllegalArgumentException e) {
            gotoCallback(callback, buildFailedMap(methodName, String.valueOf(e)));
        }
    }

    private static Method findMethod(CRNPlugin plugin, String methodName) {
        for (Method method : plugin.getClass().getMethods()) {
            CRNPluginMethod annotation = method.getAnnotation(CRNPluginMethod.class);
            if (annotation != null && annotation.value().equals(methodName)) {
                return method;
            }
        }
        return null;
    }

    public static void gotoCallback(Callback callback, Object... args) {
        if (callback != null) {
            callback.invoke(args);
        }
    }

    public static WritableNativeMap buildSuccessMap(String functionName) {
        WritableNativeMap map = new WritableNativeMap();
        map.putString("functionName", functionName);
        map.putString("status", "success");
        return map;
    }

    public static WritableNativeMap buildFailedMap(String functionName, String errorDesc) {
        WritableNativeMap map = new WritableNativeMap();
        map.putString("functionName", functionName);
        map.putString("status", "failed");
        map.putString("errorDesc", errorDesc);
        return map;
    }
}
