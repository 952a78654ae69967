package ctrip.android.service.mobileconfig;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import ctrip.foundation.FoundationContextHolder;

/** Stand-in for the host app's remote config service: answers from a local SharedPreferences store. */
public class CtripMobileConfigManager {
    // Each category's JSON text is stored under the category name.
    public static final String SP_NAME = "ctrip_mobile_config";

    public interface AsyncCtripMobileConfigCallBack {
        void getCtripMobileConfigModel(CtripMobileConfigModel model);
    }

    public static class CtripMobileConfigModel {
        public String category;
        public String configContent;

        public JSONObject configJSON() {
            if (configContent == null) {
                return null;
            }
            try {
                return new JSONObject(configContent);
            } catch (JSONException e) {
                return null;
            }
        }
    }

    public static void getMobileConfigModelByCategoryWhenReady(String category, AsyncCtripMobileConfigCallBack callBack) {
        if (callBack == null) {
            return;
        }
        Context context = FoundationContextHolder.context;
        String content = context == null ? null
                : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(category, null);
        Log.i("CtripMobileConfig", "category " + category + (content == null ? ": none" : ": found"));
        CtripMobileConfigModel model = null;
        if (content != null) {
            model = new CtripMobileConfigModel();
            model.category = category;
            model.configContent = content;
        }
        callBack.getCtripMobileConfigModel(model);
    }
}
