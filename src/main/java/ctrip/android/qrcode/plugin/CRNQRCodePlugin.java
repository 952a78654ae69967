/*
 * Exposes a QR scan action to React Native under the plugin name returned by getPluginName.
 * scanQRCode hands the request to the bus target "qrcode/scanQRCode" and turns its asynchronous
 * reply into either a failure map or a success map plus data for the JS callback.
 */
package ctrip.android.qrcode.plugin;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.bus.Bus;
import ctrip.android.bus.BusObject;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNPluginMethod;

public class CRNQRCodePlugin implements CRNPlugin {
    @Override
    public String getPluginName() {
        return "QRCode";
    }

    /**
     * 扫码
     */
    @CRNPluginMethod("scanQRCode")
    public void scanQRCode(Activity activity, String callbackID, ReadableMap params, final Callback callback) {
        Bus.asyncCallData(activity, "qrcode/scanQRCode", new BusObject.AsyncCallResultListener() {
            @Override
            public void asyncCallResult(String errorString, Object... result) {
                WritableNativeMap map = new WritableNativeMap();
                // Any non-null error string wins: the failure map carries it and no result is
                // read.
                if (errorString != null) {
                    CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap("scanQRCode", errorString));
                } else {
                    // A missing first result still reports success, just with an empty data map
                    // and no keyWords key.
                    if (result != null && result[0] != null) {
                        map.putString("keyWords", (String) result[0]);
                    }
                    CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap("scanQRCode"), map);
                }
            }
        });
    }
}
