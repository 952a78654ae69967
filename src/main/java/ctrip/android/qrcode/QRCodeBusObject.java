/*
 * Routes bus requests for QR code features. On bundle creation it registers a React Native plugin.
 * Synchronous data actions can return the scan activity class, encode text into a bitmap, decode a
 * bitmap, start the scan activity (optionally flagged for the profile tool), or notify a scan
 * fragment that is already open. The asynchronous scan action adds a new scan fragment and
 * forwards its scanned text to the caller's listener, while URL jobs do nothing.
 */
package ctrip.android.qrcode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.bus.BusObject;
import ctrip.android.qrcode.fragment.QRScanFragment;
import ctrip.android.qrcode.plugin.CRNQRCodePlugin;
import ctrip.android.qrcode.util.QRCodeBitmapUtil;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.plugins.CRNPlugin;

import java.util.ArrayList;
import java.util.Arrays;

public class QRCodeBusObject extends BusObject {
    public static final String CRN_PROFILE = "crn_profile";

    public QRCodeBusObject(String tag) {
        super(tag);
    }

    @Override
    public void onBundleCreate() {
        // Wraps the single CRNQRCodePlugin in a list so the plugin manager can register its
        // functions.
        CRNPluginManager.get().registFunctions(Arrays.asList(new CRNPlugin[]{new CRNQRCodePlugin()}));
    }

    @Override
    public Object doURLJob(Context context, String url) {
        // URL requests are not handled, so the result is always null.
        return null;
    }

    @Override
    public void doAsyncURLJob(Context context, String url, AsyncCallResultListener resultListener) {

    }

    /**
     * The first four actions are compared ignoring case, but handleUrl and crnProfileTool need an
     * exact match. All branches except getQRScanActivity, createQRImage and decodeBitmap2Url fall
     * through to the final null.
     */
    public Object doDataJob(Context context, String action, Object... params) {
        if ("qrcode/getQRScanActivity".equalsIgnoreCase(action)) {
            return QRScanActivity.class;
        } else if ("qrcode/scanQRCode".equalsIgnoreCase(action)) { // 扫描调起
            // The context must be a FragmentActivity, or the cast throws ClassCastException. Only
            // the first QRScanFragment is called back: for fragments [A, scan, scan], only index 1
            // is called.
            ArrayList<Fragment> fragmentList = CtripFragmentExchangeController.getAllFragments((FragmentActivity) context);
            for (int i = 0; i < fragmentList.size(); i++) {
                Fragment fragment = fragmentList.get(i);
                if (fragment instanceof QRScanFragment) {
                    ((QRScanFragment) fragment).doQrScanCallBack();
                    break;
                }
            }
        } else if ("qrcode/createQRImage".equalsIgnoreCase(action)) { // 二维码生成接口
            // params[0] must be a String, and an empty params array throws
            // ArrayIndexOutOfBoundsException.
            return QRCodeBitmapUtil.encodeQRCode((String) params[0]);
        } else if ("qrcode/decodeBitmap2Url".equalsIgnoreCase(action)) { // 二维码解析接口
            return QRCodeBitmapUtil.decodeQRCode((Bitmap) params[0]);
        } else if ("qrcode/handleUrl".equals(action)) {
            Intent intent = new Intent(context, QRScanActivity.class);
            context.startActivity(intent);
        } else if ("qrcode/crnProfileTool".equals(action)) {
            Intent intent = new Intent(context, QRScanActivity.class);
            // The key has the same value as CRN_PROFILE, and QRScanActivity reads it to pick the
            // fragment tag.
            intent.putExtra("crn_profile", true);
            context.startActivity(intent);
        }
        return null;
    }

    @Override
    public void doAsyncDataJob(Context context, String action, final AsyncCallResultListener resultListener, Object... params) {
        // Unlike the synchronous path, the case must match exactly, and any other action never
        // calls resultListener.
        if ("qrcode/scanQRCode".equals(action)) {
            FragmentActivity activity = (FragmentActivity) context;
            QRScanFragment qrScanFragment = new QRScanFragment();
            qrScanFragment.scanResultInterface = new QRScanFragment.ScanResultCallback() {
                @Override
                public void onScanResult(String content) {
                    // The scanned text becomes the only element of the result array, with null as
                    // the first argument.
                    resultListener.asyncCallResult(null, new Object[]{content});
                }
            };
            CtripFragmentExchangeController.addFragment(activity.getSupportFragmentManager(),
                    qrScanFragment, qrScanFragment.getTagName());
        }
    }
}
