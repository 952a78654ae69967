/*
 * Classifies scanned strings into link kinds and opens them through the app's routing, H5 or CRN
 * containers. parseUriType checks scheme prefixes in a fixed order, then an app_open_url query
 * value, then plain HTTP(S). Every open method first logs a page view with the URL.
 */
package ctrip.android.qrcode.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import ctrip.android.reactnative.CRNURL;
import ctrip.android.view.h5.CtripH5Manager;
import ctrip.android.view.h5.view.H5Fragment;
import ctrip.business.schema.IntentHandlerUtil;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 处理二维码Url的公用方法
 *
 */
public class UriUtis {

    private static final String TAG = UriUtis.class.getName();

    /**
     * Url的类型
     */
    public enum UriType {
        /**
         * 应用内链接，直接处理
         */
        INNER,
        /**
         * 应用自有的HTTP/HTTPS链接
         */
        INNER_HTTP,
        /**
         * 外部HTTP/HTTPS
         */
        EXTERNAL_HTTP,
        /**
         * 非法链接
         */
        ILLEGAL,
        /**
         * CRN链接
         */
        CRN,
        /**
         * CRN开发者支持链接(trip-dev)
         */
        DEVSUPPORT
    }

    /**
     * 拆析Uri，并判断类型
     *
     * @param uriStr
     * @return Uri的类型，无法识别时为UriType.ILLEGAL
     */
    public static UriType parseUriType(String uriStr) {
        UriType uriType = UriType.ILLEGAL;
        if (!TextUtils.isEmpty(uriStr)) {
            if (uriStr.startsWith("trip-dev://")) {  // trip-dev
                uriType = UriType.DEVSUPPORT;
            } else if (CRNURL.isCRNURL(uriStr)) {  // crn
                uriType = UriType.CRN;
            } else if (uriStr.startsWith("ctrip://")) {
                uriType = UriType.INNER;
            } else {
                Uri uri = Uri.parse(uriStr);
                Map valueMap = CtripURLUtil.getValueMap(uri);
                String appOpenUrl = (String) valueMap.get("app_open_url");
                // A missing parameter counts as empty here, so the string falls through to the
                // HTTP tests.
                if (!TextUtils.isEmpty(appOpenUrl)) {
                    // app_open_url 参数为Base64编码的应用内链接
                    try {
                        byte[] bytes = Base64.decode(appOpenUrl, Base64.DEFAULT);
                        if (bytes != null) {
                            String realUrl = new String(bytes, "UTF-8");
                            if (realUrl.startsWith("ctrip://")) {
                                return UriType.INNER;
                            }
                        }
                    } catch (Throwable e) {
                        // A value that fails to decode makes the whole link ILLEGAL, even if it is
                        // otherwise an HTTP URL.
                        return UriType.ILLEGAL;
                    }
                }

                uriStr = uriStr.toLowerCase();
                if (uriStr.startsWith("http://")
                        || uriStr.startsWith("https://")) {
                    // A URL without a host stays ILLEGAL; with a host, StringUtil.isCtripURL
                    // decides between INNER_HTTP and EXTERNAL_HTTP.
                    if (!TextUtils.isEmpty(Uri.parse(uriStr).getHost())) {
                        if (StringUtil.isCtripURL(uriStr)) {
                            uriType = UriType.INNER_HTTP;
                        } else {
                            uriType = UriType.EXTERNAL_HTTP;
                        }
                    }
                }
            }
        }
        return uriType;
    }

    /**
     * 用IntentHandler打开
     *
     * @param uriStr
     */
    public static void openByIntentHandler(String uriStr) {
        logJump(uriStr);
        IntentHandlerUtil.isJumpByUrl(uriStr);
    }

    /**
     * 用CtripH5Manager打开Url
     */
    public static void openUrlInApp(Context context, String uriStr) {
        logJump(uriStr);
        CtripH5Manager.openUrl(context, uriStr, null);
    }

    /**
     * CRN链接直接打开，其余在H5容器中打开并记录页面标题
     */
    public static void openInActivity(Activity context, String uriStr) {
        logJump(uriStr);
        if (CRNURL.isCRNURL(uriStr)) {
            CtripH5Manager.openUrl(context, uriStr, null);
        } else {
            // The listener is set before navigation so that the page title reported by the H5
            // container reaches QRScanHistoryHelper.updateScanTitle.
            H5Fragment.setH5ContainerTitleInterface(QRScanHistoryHelper.getInstance());
            CtripH5Manager.goToH5AdvContainer(context, uriStr, "", "", false);
        }
    }

    /**
     * CRN链接或相对路径直接打开，其余在H5容器中打开
     */
    public static void openInContainer(Context context, String uriStr) {
        logJump(uriStr);
        // Paths starting with / go through openUrl, like CRN links, instead of the advanced H5
        // container.
        if (CRNURL.isCRNURL(uriStr) || uriStr.startsWith("/")) {
            CtripH5Manager.openUrl(context, uriStr, null);
        } else {
            CtripH5Manager.goToH5AdvContainer(context, uriStr, "", "", false);
        }
    }

    private static void logJump(String uriStr) {
        Map<String, Object> map = new HashMap<>();
        map.put("url", uriStr);
        UBTLogUtil.logPageView("myctrip_qrcode_jump_page", map);
    }

    private UriUtis() {
    }
}
