/*
 * Runs a camera barcode scanner and an album-picture decoder. Both feed the same routing logic.
 * The camera opens through the shared QRCameraManager once camera permission is handled and the
 * SurfaceView's surface exists; a QRScanHandler is then created, and decoded results arrive in
 * handleDecoded. Picked images are decoded in handleAlbumPicture with a ZXing MultiFormatReader.
 * Either path saves a history record with saveScanRecord and passes it to handleScanResult. That
 * method either gives the text to a host ScanResultCallback or routes it by URI type to in-app
 * pages, dialogs, debug hooks or HTTP reports. lastScanTime is shared timing state for the logged
 * metrics, and a config-driven banner plus a fixed payment entry are laid out below the finder
 * frame.
 */
package ctrip.android.qrcode.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import ctrip.android.basebusiness.debug.CtripNetworkDebugActivity;
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.basebusiness.permission.CTPermissionHelper;
import ctrip.android.basebusiness.permission.PermissionUtils;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import ctrip.android.devtools.url.CTDevUrlTools;
import ctrip.android.http.BaseHTTPRequest;
import ctrip.android.http.SOAHTTPHelperV2;
import ctrip.android.pkg.PackageDBUtil;
import ctrip.android.pkg.PackageManager;
import ctrip.android.pkg.PackageModel;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.qrcode.QRScanHistoryActivity;
import ctrip.android.qrcode.R;
import ctrip.android.qrcode.camera.QRCameraManager;
import ctrip.android.qrcode.decoding.BitmapLuminanceSource;
import ctrip.android.qrcode.decoding.QRInactivityTimer;
import ctrip.android.qrcode.decoding.QRScanHandler;
import ctrip.android.qrcode.decoding.ScanFormatUtil;
import ctrip.android.qrcode.util.QRCodeLogUtil;
import ctrip.android.qrcode.util.QRScanHistoryHelper;
import ctrip.android.qrcode.util.QRScanHistoryHelper.ScanInfo;
import ctrip.android.qrcode.util.UriUtis;
import ctrip.android.qrcode.util.Utils;
import ctrip.android.qrcode.widget.QRFinderView;
import ctrip.android.reactnative.tools.CRNDebugTool;
import ctrip.android.reactnative.tools.CRNLogClient;
import ctrip.android.service.abtest.CtripABTestingManager;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.android.view.h5.CtripH5Manager;
import ctrip.base.component.CtripBaseApplication;
import ctrip.base.component.dialog.CtripDialogExchangeModel;
import ctrip.base.component.dialog.CtripDialogManager;
import ctrip.base.component.dialog.CtripDialogType;
import ctrip.base.component.dialog.CtripHandleDialogFragmentEvent;
import ctrip.base.component.dialog.CtripSingleDialogFragmentCallBack;
import ctrip.base.ui.ToastCompat;
import ctrip.business.comm.Executors;
import ctrip.business.config.CtripConfig;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.ipstrategyv2.AWSManager;
import ctrip.business.login.CtripLoginManager;
import ctrip.business.pic.album.AlbumCore;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.core.AlbumSelectedCallback;
import ctrip.business.pic.album.model.ImagePickerImageInfo;
import ctrip.business.pic.album.model.VideoInfo;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.sp.SharedPreferenceUtil;
import ctrip.foundation.util.CtripTime;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * 二维码扫描界面
 */
public class QRScanFragment extends QRScanBaseFragment implements SurfaceHolder.Callback, View.OnClickListener, CtripHandleDialogFragmentEvent, CtripSingleDialogFragmentCallBack {
    public static final String TAG = QRScanFragment.class.getSimpleName();
    //扫码成功后的回调接口
    public ScanResultCallback scanResultInterface;
    //相机界面是否准备好
    private boolean isSurfaceReady = false;
    /**
     * Full scale for both channels in setVolume, whose range is 0.0 to 1.0.
     */
    private static final float BEEP_VOLUME = 1f;
    //扫描处理类实例
    private QRScanHandler scanHandler;
    //长时间未扫码时关闭界面
    private QRInactivityTimer inactivityTimer;
    //上下文
    private Context activity;
    //使用相机的SurfaceView
    private SurfaceView cameraSurface;
    //扫码框
    private QRFinderView finderView;
    //开关前灯
    private CheckBox flashCheckBox;
    //从相册读取
    private Button albumButton;
    //查看扫码历史
    private Button historyButton;
    //关闭扫码界面
    private Button closeButton;
    //beep声播放器
    private MediaPlayer beepPlayer;
    //屏幕宽度
    private int screenWidth;
    //屏幕高度
    private int screenHeight;
    //扫码下面的banner区域
    private RelativeLayout bannerContainer;
    //跳转确认对话框点击确定后打开的URL
    private String pendingUrl;
    //标记第一次进入二维码扫码界面
    private boolean needsPermission = true;
    //点击本地图片扫描的时间
    private long scanStartTime = 0;
    /**
     * Epoch milliseconds marking the start of the current scan attempt. It is set in onCreate and
     * by updateScanTime after an empty, failed, cancelled or un-routable scan. handleDecoded and
     * handleScanResult subtract it from the current time to log how long the user took. A
     * successful scan does not reset it, so a second scan's time is measured from the last reset.
     */
    private long lastScanTime = 0;

    /**
     * Holds the four strings parseData reads from the scan_android mobile config. showBanner needs
     * imageUrl and linkedUrl to be non-null. isWithinActivePeriod needs both times in yyyy-MM-dd
     * HH:mm:ss form. As a non-static inner class, each instance keeps a reference to the fragment.
     */
    public class BannerConfig {
        /**
         * startTime and endTime bound the display window and are compared with the device clock,
         * exclusive at both ends.
         */
        public String startTime;
        public String endTime;
        public String imageUrl;
        public String linkedUrl;
    }

    /**
     * Called once the SurfaceView's surface exists. onResume and the permission callback register
     * this only when isSurfaceReady is false.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag stops a repeated callback from opening the driver twice. It also tells onResume
        // and the permission callback whether to open directly or wait for this method.
        if (!isSurfaceReady) {
            isSurfaceReady = true;
            openCamera(holder);
        }

    }

    /**
     * Size changes need no work here; orientation changes reopen the camera in
     * onConfigurationChanged instead.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Teardown runs in a fixed order. Unchecking the flash box fires its listener, which closes
     * the flashlight while the camera is still open. Next, the decode handler is quit and dropped.
     * Finally the driver is closed.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared first so the next surfaceCreated reopens the camera and onResume takes the
        // register-and-wait branch.
        isSurfaceReady = false;
        //重置camera
        flashCheckBox.setChecked(false);
        // Dropping the reference lets getHandler return null and lets openCamera build a fresh
        // handler next time.
        if (scanHandler != null) {
            scanHandler.quitSynchronously();
            scanHandler = null;
        }
        // Hiding a SurfaceView releases its surface. onResume later sets it VISIBLE, which creates
        // a new surface and triggers surfaceCreated.
        if (null != cameraSurface) {
            cameraSurface.setVisibility(View.GONE);
        }
        // Close errors are only logged, so this callback never throws during teardown.
        try {
            QRCameraManager.get(getContext()).closeDriver(cameraSurface, this);
        } catch (Exception e){
            LogUtil.e("QRCameraManager", "surfaceDestroyed", e);
        }
    }

    /**
     * Decodes the chosen image before posting anything, then handles the outcome on the main
     * thread after a 1500 ms delay. Empty text, whether from an empty path or because no code was
     * found, resets lastScanTime and shows the single-button error dialog. Otherwise the code is
     * saved to history and routed exactly like a camera scan.
     */
    private void handleAlbumPicture(final String picturePath) {
        // Stamped before decoding, so the logged time covers decoding plus the delay. For example,
        // a 300 ms decode gives totalTime 1800 and second 1.8.
        scanStartTime = System.currentTimeMillis();
        Result rawResult = null;
        if (!TextUtils.isEmpty(picturePath)) {
            rawResult = decodeQrFromFile(picturePath);
        }
        String rawCode = null;
        BarcodeFormat barcodeFormat = null;
        if (rawResult != null) {
            rawCode = rawResult.getText();
            barcodeFormat = rawResult.getBarcodeFormat();
        }
        final String scanText = rawCode;
        // Type 1 marks a QR format as judged by ScanFormatUtil and 0 any other barcode; it is
        // stored in the history record.
        final int scanType = ScanFormatUtil.isQrCodeFormat(barcodeFormat) ? 1 : 0;

        // The runnable captures only final locals, so the decode result survives until the delayed
        // run.
        new Handler(Looper.getMainLooper()).postDelayed( new Runnable(){

            @Override
            public void run() {
                // totalTime is also passed to handleScanResult, which uses it only for the metric
                // logged on non-URL text.
                long totalTime = System.currentTimeMillis() - scanStartTime;
                float second = totalTime / 1000.0F;
                // The failure path resets lastScanTime so the next attempt is timed from now.
                if (TextUtils.isEmpty(scanText)) {
                    updateScanTime();
                    UBTLogUtil.logMetric("qrscan_gallery_fail", second, null);
                    showErrorDialog("qrscan_qrcode_error_dialog", "", "未发现二维码，\n请重新选择图片或扫一扫", "知道了");
                } else {
                    // The record is saved before routing, so it stays in history even if routing
                    // throws.
                    ScanInfo scanInfo = saveScanRecord(scanText, scanType);
                    Map<String, Object> data = new HashMap<>();
                    // Any exception from routing, for example a failed launch or a malformed
                    // embedded link, is caught here. The catch resets lastScanTime and logs a
                    // jump-fail metric in place of the success metric.
                    try {
                        data.put("title", scanInfo.tile);
                        data.put("type", scanInfo.type);
                        data.put("qrCode", scanInfo.qrCode);
                        handleScanResult(scanInfo, totalTime);
                        UBTLogUtil.logMetric("qrscan_gallery_success", second, data);
                    } catch (Exception e) {
                        updateScanTime();
                        UBTLogUtil.logMetric("qrscan_gallery_jump_fail", second, data);
                    }
                }

            }
        }, 1500);
    }

    /**
     * The single place that restarts scan timing; called on every empty, failed or cancelled scan.
     */
    private void updateScanTime(){
        lastScanTime = System.currentTimeMillis();
    }

    /**
     * Reads from the host activity: activity is cast to Activity for the inactivity timer, and
     * initBeep queries its audio service. So this runs only while the fragment is attached.
     * QRCameraManager.init is called here, before any QRCameraManager.get call in this class.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PageCode = "myctrip_qrcode_scan";
        // Timing for the first scan starts when the fragment is created.
        lastScanTime = System.currentTimeMillis();
        activity = getActivity();
        initBeep();
        QRCameraManager.init(getContext());

        inactivityTimer = new QRInactivityTimer((Activity) activity);
        // With no or unknown network an error dialog is shown, but scanning still proceeds.
        // handleDecoded also removes this dialog by tag when a code is read.
        Utils.NetworkState networkState = Utils.getNetworkState(activity);
        if (networkState == Utils.NetworkState.NOTHING || networkState == Utils.NetworkState.UNKNOW) {
            showErrorDialog("qrscan_network_error_dialog", "", "未连接到互联网，请检查网络配置", "知道了");
            // The handler binds to the current thread's looper, the main thread in onCreate. The
            // removal is skipped if the fragment was detached within the 2 s.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        CtripFragmentExchangeController.removeFragment(getActivity().getSupportFragmentManager(), "qrscan_network_error_dialog");
                    }
                }
            }, 2000);
        }
    }

    /**
     * Inflates the layout, wires the buttons and flash toggle, and starts the banner fetch.
     * Opening the camera is left to onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ym_frag_scan_qrcode, container, false);
        //透明状态栏时，扫码区域下移一个状态栏高度
        if (CtripStatusBarUtil.isTransparentForWindow(getActivity())) {
            View contentView = view.findViewById(R.id.cmyn_scan_content);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
            layoutParams.topMargin = CtripStatusBarUtil.getStatusBarHeight(view.getContext());
        }
        cameraSurface = (SurfaceView) findView(view, R.id.cmyn_scan_preview);
        // Kept hidden until onResume or the permission callback makes it visible, which is what
        // creates the surface.
        cameraSurface.setVisibility(View.GONE);
        finderView = (QRFinderView) findView(view, R.id.cmyn_scan_viewfinder_view);
        closeButton = (Button) findView(view, R.id.walle_base_title_left_layout);
        bannerContainer = (RelativeLayout) findView(view, R.id.cmyn_scan_banner_container);
        // With a host callback set, the button first reports null as 'no result'. It then clears
        // the callback so no later path calls it again, and finally simulates Back through the
        // activity's onKeyDown. Without a callback it simply finishes the activity.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (scanResultInterface != null) {
                    scanResultInterface.onScanResult(null);
                    // Only a key-down Back event is dispatched; no key-up follows.
                    KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                    scanResultInterface = null;
                    getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
                } else {
                    getActivity().finish();
                }
            }
        });
        flashCheckBox = (CheckBox) findView(view, R.id.checkbox_flash);
        // surfaceDestroyed calls setChecked(false), so when the light was on this listener also
        // runs during teardown. It then turns the flashlight off and logs the off action without a
        // tap.
        flashCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                QRCameraManager cameraManager = QRCameraManager.get(getContext());
                if (isChecked) {
                    cameraManager.openFlashlight();
                } else {
                    cameraManager.closeFlashlight();
                }
                QRCodeLogUtil.logAction(isChecked ? "c_qrcode_flashlight_on" : "c_qrcode_flashlight_off");
            }
        });
        albumButton = (Button) findView(view, R.id.btn_photo);
        albumButton.setOnClickListener(this);
        historyButton = (Button) findView(view, R.id.btn_history);
        historyButton.setOnClickListener(this);
        // The posted runnable runs after onCreateView returns, so screenWidth and screenHeight set
        // below are available to computeBannerTop inside showPayEntry.
        finderView.post(new Runnable() {
            @Override
            public void run() {
                showPayEntry();
            }
        });
        // Asynchronous; the banner, if any, is added later on the UI thread through the config
        // callback.
        fetchBannerConfig();
        screenHeight = DeviceUtil.getScreenHeight();
        screenWidth = DeviceUtil.getScreenWidth();
        return view;
    }

    /**
     * Rebuilds the camera for the new orientation. It quits the decode handler, closes the driver
     * and lets QRCameraManager recompute its configuration, then redraws the finder frame. It
     * reopens on the existing surface after a short delay. isSurfaceReady stays true, so
     * surfaceCreated does not open a second time.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        try{
            if (scanHandler != null) {
                scanHandler.quitSynchronously();
                scanHandler = null;
            }
            // Closing before refreshConfiguration means the new configuration is applied on the
            // next openDriver.
            QRCameraManager.get(getContext()).closeDriver(cameraSurface, this);
            QRCameraManager.get(getContext()).refreshConfiguration();
            finderView.invalidate();
            // Posted with a delay of 100 on the UI thread; the reopen is skipped when the fragment
            // lost its context in the meantime.
            ThreadUtils.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run(){
                            if (getContext() == null) {
                                return;
                            }
                            SurfaceHolder surfaceHolder = cameraSurface.getHolder();
                            openCamera(surfaceHolder);
                        }
                    },
                    100);
        } catch (Exception e){
            LogUtil.e("QRCameraManager", "surfaceDestroyed", e);
        }
    }

    /**
     * Only the first resume asks for camera permission, and the permission callback opens the
     * camera. Later resumes open directly when the surface survived a pause. Otherwise they
     * register this fragment as surface callback and reveal the view, so surfaceCreated opens the
     * camera.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Cleared before the request, so the resume that follows the permission dialog takes the
        // else branch rather than asking again.
        if (needsPermission) {
            needsPermission = false;
            requestCameraPermission();
        } else {
            SurfaceHolder surfaceHolder = cameraSurface.getHolder();
            if (isSurfaceReady) {
                // The activity was paused but not stopped, so the surface still exists.
                // Therefore
                // surfaceCreated() won't be called, so init the camera here.
                cameraSurface.setVisibility(View.VISIBLE);
                openCamera(surfaceHolder);
            } else {
                // Install the callback and wait for surfaceCreated() to init the camera.
                surfaceHolder.addCallback(this);
                // setType is ignored from API 11 on, where the surface manages its buffers itself.
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                cameraSurface.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The surface is made visible whatever the outcome. When CAMERA is granted, the camera opens
     * now if the surface exists, or later through surfaceCreated. When it is denied or the result
     * arrays are empty, openCamera is still called. If openDriver then throws, openCamera releases
     * the camera and shows a toast.
     */
    private void requestCameraPermission() {
        CTPermissionHelper.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, true, new CTPermissionHelper.CTPermissionCallback() {
            @Override
            public void onPermissionCallback(String[] permissions, CTPermissionHelper.PermissionResult[] permissionResults) {
                // Making the view visible here is what creates the surface that the
                // register-and-wait branch relies on.
                cameraSurface.setVisibility(View.VISIBLE);
                if (permissions != null && permissions.length > 0 && permissionResults != null && permissionResults.length > 0) {
                    if (Manifest.permission.CAMERA.equals(permissions[0]) && permissionResults[0].grantResult == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                        SurfaceHolder surfaceHolder = cameraSurface.getHolder();
                        if (isSurfaceReady) {
                            openCamera(surfaceHolder);
                        } else {
                            surfaceHolder.addCallback(QRScanFragment.this);
                            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                        }
                    } else {
                        // Denied result: openCamera handles any openDriver failure itself.
                        SurfaceHolder surfaceHolder = cameraSurface.getHolder();
                        openCamera(surfaceHolder);
                    }
                } else {
                    SurfaceHolder surfaceHolder = cameraSurface.getHolder();
                    openCamera(surfaceHolder);
                }
            }

            @Override
            public void onPermissionsError(String errorMessage, String[] permissions, CTPermissionHelper.PermissionResult[] permissionResults) {
                LogUtil.e(TAG, "requestPermissions error" + "------" + errorMessage);
            }
        });
    }

    /**
     * Releases what onCreate built: the inactivity timer and the beep player. The camera itself is
     * closed in surfaceDestroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // inactivityTimer is created in onCreate, so it is non-null here as long as onCreate ran.
        inactivityTimer.shutdown();
        if (beepPlayer != null) {
            beepPlayer.release();
            beepPlayer = null;
        }
    }

    /**
     * Only the history and album buttons use this listener. The close button and the flash toggle
     * have their own listeners.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_history) {
            QRCodeLogUtil.logAction("c_qrcode_history");
            openScanHistory(source);
        } else if (id == R.id.btn_photo) {
            QRCodeLogUtil.logAction("c_qrcode_album");
            // The album opens only when READ_EXTERNAL_STORAGE comes back granted. A denial or
            // permission error does nothing, and lastScanTime is not reset.
            CTPermissionHelper.requestPermissionsByFragment(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, false, new CTPermissionHelper.CTPermissionCallback() {
                @Override
                public void onPermissionCallback(String[] permissions, CTPermissionHelper.PermissionResult[] permissionResults) {
                    if (permissions != null && permissions.length > 0 && permissionResults != null && permissionResults.length > 0 && Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[0]) && permissionResults[0].grantResult == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                        openAlbum();
                    }
                }

                @Override
                public void onPermissionsError(String errorMessage, String[] permissions, CTPermissionHelper.PermissionResult[] permissionResults) {

                }
            });

        }
    }

    /**
     * Only the URL-jump dialog acts on its positive button; the tagged error dialogs need nothing
     * further.
     */
    @Override
    public void onPositiveBtnClick(String fragmentTag) {
        if ("qrscan_url_jump_dialog".equals(fragmentTag) && !TextUtils.isEmpty(pendingUrl)){
            UriUtis.openInContainer(getActivity(), pendingUrl);
        }
    }

    /**
     * Declining the jump dialog resumes scanning.
     */
    @Override
    public void onNegtiveBtnClick(String fragmentTag) {
        //取消按钮回调，重新开始预览
        if ("qrscan_url_jump_dialog".equals(fragmentTag)) {
            // scanHandler is the message target, so it must be non-null when this dialog is
            // answered, since sendToTarget needs a target.
            Message.obtain(scanHandler, R.id.restart_preview).sendToTarget();
        }
    }

    /**
     * The single-button error dialogs close with no further action.
     */
    @Override
    public void onSingleBtnClick(String fragmentTag) {

    }

    /**
     * A valid barcode has been found, so give an indication of success and show the
     * results.
     *
     * @param rawResult
     *            The contents of the barcode.
     * @param barcode
     *            A greyscale bitmap of the camera data which was decoded.
     */
    public void handleDecoded(Result rawResult, Bitmap barcode) {
        // Seconds since the last reset. For example, a code read 4200 ms after entering the screen
        // logs 4.2.
        long time = System.currentTimeMillis() - lastScanTime;
        float second = time / 1000.0F;
        // Error, network and result dialogs are removed by tag so a new result is never shown
        // behind an old one.
        CtripFragmentExchangeController.removeFragment(getActivity().getSupportFragmentManager(), "qrscan_network_error_dialog");
        CtripFragmentExchangeController.removeFragment(getActivity().getSupportFragmentManager(), "qrscan_qrcode_error_dialog");
        CtripFragmentExchangeController.removeFragment(getActivity().getSupportFragmentManager(), QRScanDialogFragment.FRAGMENT_TAG);
        // Beeps only when initBeep prepared a player. onActivity then restarts the idle countdown.
        playBeep();
        // Called on every decoded frame, including empty ones, so any read counts as activity.
        inactivityTimer.onActivity();
        String rawCode = rawResult.getText();
        int type = ScanFormatUtil.isQrCodeFormat(rawResult.getBarcodeFormat()) ? 1 : 0;
        // Empty text is not saved or routed; only the timer is reset and a fail metric logged.
        if (TextUtils.isEmpty(rawCode)) {
            updateScanTime();
            UBTLogUtil.logMetric("qrscan_direct_fail", second, null);
            return;
        }
        // Saved before routing, matching the album path, so history keeps the code even if routing
        // fails.
        ScanInfo scanInfo = saveScanRecord(rawCode, type);
        Map<String, Object> data = new HashMap<>();
        // Here the success metric is logged before routing, so a routing exception logs both the
        // success and the jump-fail metric.
        try {
            data.put("title", scanInfo.tile);
            data.put("type", scanInfo.type);
            data.put("qrCode", scanInfo.qrCode);
            UBTLogUtil.logMetric("qrscan_direct_success", second, data);
            handleScanResult(scanInfo, time);
        } catch (Exception e) {
            updateScanTime();
            UBTLogUtil.logMetric("qrscan_direct_jump_fail", second, data);
        }

    }

    public QRFinderView getViewfinderView() {
        return finderView;
    }

    /**
     * Returns null while the camera is closed, that is after surfaceDestroyed or during
     * onConfigurationChanged before the delayed reopen.
     */
    public Handler getHandler() {
        return scanHandler;
    }

    public void drawViewfinder() {
        finderView.drawViewfinder();
    }

    /**
     * Routes a saved scan. A host callback takes precedence: it receives the raw text and the
     * fragment dismisses itself. Otherwise, under the crn_profile tag only the debug connect URL
     * is acted on. Text containing op=abtest overrides AB test versions. Text the dev-tools
     * handler consumes stops there. Everything else is dispatched on UriUtis.parseUriType.
     */
    private void handleScanResult(ScanInfo scanInfo, long timeClicked) {
        boolean isOpenPage = false;
        String result = scanInfo.qrCode;
        //距上次扫码（或进入页面）的耗时
        long clicked = System.currentTimeMillis() - lastScanTime;
        if (clicked > 0) {
            Map<String, Object> map = new HashMap<>();
            map.put("o_qrcode_time", clicked / 1000.0);
            QRCodeLogUtil.logTrace("o_qrcode_time", map);
        }
        // The callback path skips all URI handling, so a host receives even debug or non-URL text
        // unchanged.
        if (null != scanResultInterface) {
            scanResultInterface.onScanResult(result);
            dismissSelf();
        } else {
            UriUtis.UriType uriType = UriUtis.parseUriType(result);
            // The tag marks a profiling entry point where nothing but the debug connect URL is
            // handled.
            if ("crn_profile".equals(getTag())) {
                if (result.contains("http://crn-debug.example:8080/connect")) {
                    handleCrnConnectUrl(result);
                }
            } else if (result.contains("op=abtest")) {
                handleAbTestUrl(result);
            } else if (!CTDevUrlTools.handlerDevToolsUrl(result)) {
                try {
                    // A lowercased copy is used only to test host and path; the original-case
                    // result is what gets opened. If parsing fails or the path is null, the catch
                    // leaves isOpenPage false.
                    Uri uri = Uri.parse(result.toLowerCase());
                    String path = uri.getPath();
                    // && binds tighter than ||, so a match on the report host sets isOpenPage for
                    // any URI type. An inner HTTP link also qualifies when its path contains one
                    // of the two scan paths.
                    if ("ubt-scan.example".equals(uri.getHost()) || uriType == UriUtis.UriType.INNER_HTTP && (path.contains("/qr/scan/normal") || path.contains("/soa2/15766/startmcdscan"))) {
                        isOpenPage = true;
                    }
                } catch (Exception e) {
                }
                switch (uriType) {
                    case INNER:
                        // An inner link that does not start with the app's own scheme carries its
                        // real target in the app_open_url query parameter. That value is
                        // Base64-decoded as UTF-8 and replaces result before opening.
                        if (!result.startsWith("ctrip://")) {
                            String originUrl = (String) CtripURLUtil.getValueMap(Uri.parse(result)).get("app_open_url");
                            try {
                                // Only UnsupportedEncodingException is caught here. Base64.decode
                                // throws IllegalArgumentException on malformed input, and that
                                // reaches the callers' catch, which logs a jump-fail metric.
                                result = new String(Base64.decode(originUrl, Base64.DEFAULT), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                            }
                        }
                        LogUtil.d(TAG, "INNER:" + result);
                        UriUtis.openByIntentHandler(result);
                        break;
                    case INNER_HTTP:
                        LogUtil.d(TAG, "INNER_HTTP:" + result);
                        // Report links send device details to the scanned URL rather than opening
                        // a page.
                        if (isOpenPage) {
                            sendHybridUbtRequest(result);
                        } else {
                            UriUtis.openInActivity(getActivity(), result);
                        }
                        break;
                    // External links are logged and confirmed through a result dialog rather than
                    // opened directly.
                    case EXTERNAL_HTTP:
                        if (isOpenPage) {
                            sendHybridUbtRequest(result);
                        } else {
                            HashMap<String, Object> gotoUrlInfo = new HashMap<>();
                            gotoUrlInfo.put("url", result);
                            QRCodeLogUtil.logAction("c_qrcode_goto_url", gotoUrlInfo);
                            showScanResultDialog(scanInfo, "dialog_type_uri");
                        }
                        break;
                    case DEVSUPPORT:
                        processDevSupportRequest(result);
                        break;
                    case CRN:
                        LogUtil.d(TAG, "CRN:" + result);
                        UriUtis.openUrlInApp(getContext(), result);
                        break;
                    // Covers text that is not a recognised URL. The UBT and network debug schemes
                    // go to their handlers, and other text is shown in a plain-text dialog. A
                    // metric with timeClicked in seconds is logged in every case; for example,
                    // 1800 becomes 1.8.
                    case ILLEGAL:
                        if (result.startsWith("ctrip-ubt://")) {
                            UBTMobileAgent.getInstance().processURL(result);
                        } else if (result.startsWith("ctrip-network://")) {
                            handleCtripNetworkSchema(result);
                        } else {
                            showScanResultDialog(scanInfo, "dialog_type_plain");
                        }
                        Map<String, Object> data = new HashMap<>();
                        data.put("title", scanInfo.tile);
                        data.put("type", scanInfo.type);
                        data.put("qrCode", scanInfo.qrCode);
                        // timeClicked is the album totalTime or the camera time since the last
                        // reset, depending on the caller.
                        UBTLogUtil.logMetric("qrscan_handle_uri_illegal", timeClicked / 1000.0F, data);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Handles two hosts of the network debug scheme. forcehost switches forced host routing on or
     * off through AWSManager. customizeHeader opens CtripNetworkDebugActivity with the config and
     * alias query values. Any exception, including a missing scheme or host, is logged and
     * swallowed.
     */
    private void handleCtripNetworkSchema(String result) {
        Uri uri;
        try {
            uri = Uri.parse(result);
            if (uri == null) {
                return;
            }
            // The caller already matched the scheme prefix; this check compares the parsed scheme
            // exactly.
            if (uri.getScheme().equals("ctrip-network")) {
                String host = uri.getHost();
                if ("forcehost".equals(host.trim())) {
                    String status = uri.getQueryParameter("enable");
                    String awsHost = uri.getQueryParameter("host");
                    if ("1".equals(status) && !StringUtil.emptyOrNull(awsHost) && StringUtil.isCtripURL("https://" + awsHost)) {
                        AWSManager.enableAWS(true, awsHost);
                    } else if ("0".equals(status)) {
                        AWSManager.enableAWS(false, "");
                    }
                    // Runs for every forcehost link, even when neither branch above matched.
                    Executors.resetConnections();

                } else if ("customizeHeader".equals(host.trim())) {
                    // Both values may be null when the query lacks them and are passed through as
                    // extras unchanged.
                    final String config = uri.getQueryParameter("config");
                    final String alias = uri.getQueryParameter("alias");
                    Intent intent = new Intent(activity, CtripNetworkDebugActivity.class);
                    intent.putExtra("config", config);
                    intent.putExtra("alias", alias);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            LogUtil.e("handleCtripNetworkSchema error.");
            e.printStackTrace();
        }
    }


    /**
     * Acts only on an exact match; a connect URL with extra query text passes the caller's
     * contains check but is ignored here.
     */
    private void handleCrnConnectUrl(String url) {
        if ("http://crn-debug.example:8080/connect".equals(url)) {
            enableCrnDebug(url);
        }
    }

    /**
     * Reports this device to the debug server with op=crnprofile, where ext is the Base64 of the
     * buildClientInfo JSON. It then turns on the websocket debug switch, sets the server address
     * in the debug preferences and restarts the log client. commit writes synchronously, so both
     * values are stored before restart runs.
     */
    private void enableCrnDebug(String url) {
        String ext = buildClientInfo();
        LogUtil.e("clientInfo:" + ext);
        StringBuilder sb = new StringBuilder();
        sb.append(url).append("?op=crnprofile").append("&ext=");
        try {
            // NO_WRAP keeps the encoded JSON on one line inside the query. If UTF-8 is
            // unsupported, the URL is sent with an empty ext.
            sb.append(Base64.encodeToString(ext.getBytes("utf-8"), Base64.NO_WRAP));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        postCrnLog(sb.toString());
        // The report request is asynchronous, so the preferences are written whether or not it
        // succeeds.
        CRNDebugTool.getCRNSP().edit().putBoolean("crn_ws_debug_switch", true).commit();
        CRNDebugTool.getCRNSP().edit().putString("ws-debug-server", "ws://203.0.113.10:5389").commit();

        CRNLogClient.instance().restart();
    }

    /**
     * Expects the fixed debug prefix followed by Base64 JSON holding an abtest array of key/value
     * pairs and an ispersistence flag. Only cached experiments whose code appears with a different
     * version are changed, mutated in place. For example, with X at A in the cache and a payload
     * of X→B and Y→C, X becomes B and is the only entry applied, and Y is ignored.
     */
    private void handleAbTestUrl(String url) {
        if (url.startsWith("http://crn-debug.example:8080/connect?op=abtest&ext=")) {
            // Everything after the fixed prefix is taken as the Base64 payload.
            String abtest = url.substring("http://crn-debug.example:8080/connect?op=abtest&ext=".length());
            try {
                JSONObject jsonObject = JSON.parseObject(new String(Base64.decode(abtest, Base64.NO_WRAP), "utf-8"));
                Map<String, String> testMap = new HashMap<>();
                boolean isPersistent = false;

                if (jsonObject != null) {
                    // The key and value of each array element become one override; a later
                    // duplicate key replaces an earlier one.
                    for (Object o : jsonObject.getJSONArray("abtest")) {

                        JSONObject obj = (JSONObject) o;
                        testMap.put(obj.getString("key"), obj.getString("value"));
                    }

                    // ispersistence decides whether overrides are also added to the kept list.
                    isPersistent = jsonObject.getBoolean("ispersistence");
                }
                ArrayList<CtripABTestingManager.CtripABTestResultModel> abtestList = CtripABTestingManager.getInstance().getCachedABTestExpArray();
                ArrayList<CtripABTestingManager.CtripABTestResultModel> resultList = new ArrayList<>();
                // With an empty or missing cache no override is applied, whatever the payload
                // holds.
                if (abtestList != null && !abtestList.isEmpty()) {

                    for (CtripABTestingManager.CtripABTestResultModel model : abtestList) {
                        // Experiments already at the requested version are left out of resultList.
                        if (testMap.containsKey(model.expCode) && !model.expVersion.equals(testMap.get(model.expCode))) {
                            model.expVersion = testMap.get(model.expCode);
                            resultList.add(model);
                        }
                    }

                    // The changed models alone are passed on, even when the list is empty.
                    CtripABTestingManager.getInstance().setAbtestResultList(resultList);
                    if (isPersistent) {
                        CtripABTestingManager.getInstance().addKeepAbTestItems(resultList);
                    }
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Builds JSON with the device ID, brand_model name and app version for the debug report.
     */
    private String buildClientInfo() {
        Map<String, Object> map = new HashMap<>();
        map.put("deviceId", DeviceUtil.getAndroidID());
        map.put("deviceName", DeviceUtil.getDeviceBrand() + "_" + DeviceInfoUtil.getDeviceModel());
        map.put("appVersion", CtripConfig.VERSION);
        JSONObject jsonObject = new JSONObject(map);
        return jsonObject.toJSONString();
    }

    /**
     * Fires a GET to the full URL. Success shows a toast and logs the body, while failure is
     * ignored.
     */
    private void postCrnLog(String fullUrl) {
        BaseHTTPRequest request = BaseHTTPRequest.buildReqeust(null, null).setMethod(BaseHTTPRequest.Method.GET).fullUrl(fullUrl);
        SOAHTTPHelperV2.HttpCallback<String> callback = new SOAHTTPHelperV2.HttpCallback<String>() {
            @Override
            public void onSuccess( String result) {
                CommonUtil.showToast("CRNLogRequest success");
                LogUtil.e("CRNLogRequest", result);
            }

            // Failure is deliberately silent; only success is reported.
            @Override
            public void onFailed(BaseHTTPRequest request, Exception e) {

            }
        };
        SOAHTTPHelperV2.getInstance().sendRequest(request, callback);
    }


    /**
     * Sends the scanned URL a request whose payload describes the user, device, push permission
     * and hybrid packages. A toast shows success or the failure message. The callbacks touch
     * getContext, which is null once the fragment is detached.
     */
    private void sendHybridUbtRequest(String fullUrl) {
        SOAHTTPHelperV2.HttpCallback<JSONObject> callback = new SOAHTTPHelperV2.HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                ToastCompat.makeText(getContext(), "makeHybridUbtRequest success", Toast.LENGTH_SHORT).show();
                LogUtil.e("makeHybridUbtRequest", result.toJSONString());
            }

            @Override
            public void onFailed(BaseHTTPRequest request, Exception e) {
                ToastCompat.makeText(getContext(), "makeHybridUbtRequest fail, " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };

        // The same ClientID value fills three keys: voip token, cid and token.
        Map<String, Object> ext = new HashMap<>();
        ext.put("uid", CtripLoginManager.getUserID());
        ext.put("MAC", DeviceInfoUtil.getMacAddress());
        ext.put("voip token", ClientID.getClientID());
        ext.put("sipID", getVoipSipId());
        ext.put("appId", CtripConfig.APP_ID);
        ext.put("deviceType", DeviceInfoUtil.getDeviceType().toString());
        ext.put("cid", ClientID.getClientID());
        ext.put("iDFA ", "");
        ext.put("deviceName", "Android");
        ext.put("sourceId", CtripConfig.SOURCEID);
        ext.put("vendor", DeviceUtil.getDeviceBrand());
        ext.put("OSVersion", DeviceUtil.getRomVersion());
        ext.put("OS", "Android OS");
        ext.put("token", ClientID.getClientID());
        ext.put("appVersion", CtripConfig.VERSION);
        ext.put("registWhenLogin", getRegistWhenLogin());
        // 1 when app notifications are enabled, else 0.
        ext.put("pushSwitch", PermissionUtils.areNotificationsEnabled(FoundationContextHolder.context) ? 1 : 0);
        ext.put("buildId", ctrip.android.basebusiness.env.Package.getPackageBuildID());
        // A potentially long list built by merging several package sources; see
        // buildHybridPackageList.
        ext.put("preInstalledHybridList", buildHybridPackageList());
        BaseHTTPRequest request = BaseHTTPRequest.buildReqeust(null, ext);
        request.fullUrl(fullUrl);
        SOAHTTPHelperV2.getInstance().sendRequest(request, callback);
    }

    /**
     * Reads the stored string for the current user and returns its second semicolon-separated
     * field. For example, "a;b;c" gives "b". An empty string comes back when nothing is stored,
     * and also when there is no second field, since the index error is caught and logged.
     */
    private String getVoipSipId() {
        String sipInfo = (String) SharedPreferenceUtil.get(CtripBaseApplication.getInstance(), "new_mysipinfo_" + CtripLoginManager.getUserID(), "");
        String sipId = "";
        if (!StringUtil.isEmpty(sipInfo)) {
            try {
                String[] sipInfoParts = sipInfo.split(";");
                // split drops trailing empty fields, so "a;" has length 1 and lands in the catch.
                sipId = sipInfoParts[1];
            } catch (Exception e) {
                LogUtil.e("error when parse sp voip sip info", e);
            }
        }
        return sipId;
    }

    /**
     * YES only when the experiment exists with version A; a missing experiment or any other
     * version yields NO.
     */
    private String getRegistWhenLogin() {
        String resultVersion = "NO";
        CtripABTestingManager.CtripABTestResultModel abTestResultModel = CtripABTestingManager.getInstance().getABTestResultModelByExpCode("170710_IMC_voipn", null);
        if (abTestResultModel != null) {
            if (StringUtil.equals(abTestResultModel.expVersion, "A")) {
                resultVersion = "YES";
            } else {
                resultVersion = "NO";
            }
        }
        return resultVersion;
    }

    /**
     * 计算扫码banner的上边距
     *
     * @return
     */
    private int computeBannerTop() {
        // Worked example with screenHeight 2000 px at density 3: finder 720, banner 315, topCap
        // 1280, top = (1280 − 315) / 2 + 720 = 482 + 720 = 1202 (integer division).
        int finderWidth = computeFinderWidth();

        final int bannerHeight = DeviceInfoUtil.getPixelFromDip(105);//二维码下面的小banner;
        // Negative when the finder is taller than the screen height, which moves top above the
        // finder's bottom edge.
        int topCap = screenHeight - finderWidth;//扫码处的上下剩余不可用的展示空间
        int top = (topCap - bannerHeight) / 2 + finderWidth; //上下对称
        return top;
    }

    /**
     * 扫码框的边长，因为是正方形
     *
     * @return
     */
    private int computeFinderWidth() {
        // At density 3, a 720 px-wide screen leaves 0 px beside the 720 px frame, under the 60 px
        // minimum, so the width becomes 660. A 1080 px screen keeps 720.
        int finderWidth = DeviceInfoUtil.getPixelFromDip(240);//扫码标准框的宽度
        // The margin test uses the screenWidth captured in onCreateView.
        if (screenWidth - finderWidth < DeviceInfoUtil.getPixelFromDip(20)) { //小屏情况下，取屏幕宽度-20dp
            finderWidth = screenWidth - DeviceInfoUtil.getPixelFromDip(20);
        }
        return finderWidth;
    }

    /**
     * 扫码下面的固定展示入口
     */
    private void showPayEntry() {
        // Adds the fixed payment entry 40 dp below computeBannerTop. Tapping it logs c_qrcode_pay
        // and opens the in-app payment-code page, which requires login.
        View view = View.inflate(getContext(), R.layout.ym_scan_qrcode_top_banner_item, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QRCodeLogUtil.logAction("c_qrcode_pay");
                // Opened through CtripH5Manager with no extra parameters.
                CtripH5Manager.openUrl(getContext(), "ctrip://wireless/pay_qrcode?needlogin=1&minappver=716.002&source=scan", null);
            }
        });
        // The container is null only if the view was never created; the entry is then silently
        // skipped.
        if (bannerContainer != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A top margin places this entry from the top, while showBanner pins its image to the
            // bottom, so both share the container.
            layoutParams.topMargin = computeBannerTop() + DeviceUtil.getPixelFromDip(40);
            bannerContainer.addView(view, layoutParams);
        }
    }

    /**
     * Adds a bottom banner only inside the configured time window. parseData uses optString, which
     * returns "" rather than null for missing keys, so the null check passes for parsed configs
     * and the date check does the filtering. Any exception is printed and swallowed.
     */
    private void showBanner(final BannerConfig banner) {
        try {
            // A null banner or null URLs skip the banner entirely.
            if (banner == null || banner.imageUrl == null || banner.linkedUrl == null) {
                return;
            }
            //活动期内在底部展示banner
            if (isWithinActivePeriod(banner)) {
                ImageView bannerImage = new ImageView(getContext());
                bannerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                bannerImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QRCodeLogUtil.logAction("c_qrcode_event");
                        CtripH5Manager.openUrl(getContext(), banner.linkedUrl, null);
                    }
                });

                // Memory-only caching in RGB_565 uses two bytes per pixel, half of ARGB_8888.
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                        .cacheOnDisk(false).setBitmapConfig(Bitmap.Config.RGB_565).build();
                // With screenWidth 1080 and 40 dp = 120 px, width is 960 and height is 960 × 16 /
                // 67 = 229 after truncation.
                int bannerWidth = screenWidth - DeviceUtil.getPixelFromDip(40);
                int bannerHeight = (int) (bannerWidth * 16.0F / 67.0F);

                RelativeLayout.LayoutParams bannerLayoutParams =
                        new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
                // Pinned to the bottom and centred, 40 dp above the bottom edge.
                bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                bannerLayoutParams.bottomMargin = DeviceUtil.getPixelFromDip(40);

                bannerContainer.addView(bannerImage, bannerLayoutParams);

                // The image loads asynchronously into the view already in the layout.
                CtripImageLoader.getInstance().displayImage(banner.imageUrl, bannerImage, options);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Requests the scan_android config once it is ready. A non-null model is parsed, and
     * showBanner is then hopped onto the UI thread because the callback thread is not fixed here.
     */
    private void fetchBannerConfig() {
        CtripMobileConfigManager.AsyncCtripMobileConfigCallBack callBack =
                new CtripMobileConfigManager.AsyncCtripMobileConfigCallBack() {
                    @Override
                    public void getCtripMobileConfigModel(CtripMobileConfigManager.CtripMobileConfigModel model) {
                        // A null model or null parse result leaves the screen without a banner.
                        if (model != null) {
                            final BannerConfig data = parseData(model.configJSON());
                            if (data != null) {
                                // View changes must run on the UI thread, whichever thread
                                // delivered the config.
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showBanner(data);
                                    }
                                });
                            }
                        }
                    }
                };
        // The category key selects which remote config feeds BannerConfig.
        CtripMobileConfigManager.getMobileConfigModelByCategoryWhenReady("scan_android",
                callBack);
    }

    /**
     * Returns null only for null input. Missing keys become empty strings, so a partially filled
     * config still yields a model.
     */
    public BannerConfig parseData(org.json.JSONObject data) {
        if (null == data) {
            return null;
        }
        BannerConfig model = new BannerConfig();
        try {
            // Keys are case-sensitive and must match the config exactly.
            model.startTime = data.optString("StartTime");
            model.endTime = data.optString("EndTime");
            model.imageUrl = data.optString("LImageUrl");
            model.linkedUrl = data.optString("LinkedUrl");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * True only when both dates parse and the current time lies strictly between them. With start
     * 10:00:00 and end 12:00:00, exactly 10:00:00.000 is outside. An empty or malformed date
     * throws ParseException and yields false.
     */
    private boolean isWithinActivePeriod(BannerConfig data) {
        // The formatter parses in the device's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date end = null;
        Date start = null;
        long time = System.currentTimeMillis();
        try {
            end = data.endTime != null ? formatter.parse(data.endTime) : null;
            start = data.startTime != null ? formatter.parse(data.startTime) : null;
        } catch (ParseException e) {
            LogUtil.d(TAG, e.toString());
        }
        // end is parsed before start, so a bad end leaves start null as well; either way the
        // result is false.
        return start != null && end != null && time > start.getTime() && time < end.getTime();
    }

    /**
     * Merges package sources by case-insensitive productName. Downloaded full packages come first,
     * then in-app packages not already present, then incremental names added with id 0. Each gets
     * a newest id, taken from download history when that id is numerically larger. Finally, every
     * Bundle, Plugin or Hotfix history entry is appended with local id 0, so such names can appear
     * twice.
     */
    private ArrayList<HashMap<String, Object>> buildHybridPackageList() {
        ArrayList<PackageModel> downloadedMainPackages =
                PackageUtil.getDownloadedFullPackageModels();
        ArrayList<PackageModel> inAppPackages = PackageUtil.getInAppPackagesVersionConfigV2();
        ArrayList<PackageModel> allPackages = new ArrayList<>();
        // Downloaded packages take precedence: an in-app package with the same name is skipped
        // below.
        if (downloadedMainPackages.size() > 0) {
            allPackages.addAll(downloadedMainPackages);
        }
        // Nested loops make this quadratic in the list sizes, which is acceptable for package
        // counts.
        for (PackageModel inAppPackageModel : inAppPackages) {
            boolean exists = false;
            for (PackageModel mainPackageModel : downloadedMainPackages) {
                if (inAppPackageModel.productName.equalsIgnoreCase(mainPackageModel.productName)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                allPackages.add(inAppPackageModel);
            }
        }

        // Only the name is taken from incremental entries; their local id is set to "0".
        Map<String, PackageModel> incrementalDict = PackageUtil.inAppPackageInfoDict();
        if (incrementalDict != null) {
            ArrayList<PackageModel> incrementalPackages =
                    new ArrayList<PackageModel>(incrementalDict.values());
            for (PackageModel incrementalPackage : incrementalPackages) {
                boolean exists = false;
                for (PackageModel existingPackage : allPackages) {
                    if (existingPackage.productName
                            .equalsIgnoreCase(incrementalPackage.productName)) {
                        exists = true;
                        break;
                    }
                }
                // An incremental name is added only when neither earlier source already has it.
                if (!exists) {
                    PackageModel packageModel = new PackageModel();
                    packageModel.setPkgId("0");
                    packageModel.productName = incrementalPackage.productName;
                    allPackages.add(packageModel);
                }
            }
        }
        ArrayList<HashMap<String, Object>> installedPkgList =
                new ArrayList<HashMap<String, Object>>();
        ArrayList<PackageModel> downloadedHistoryModelList =
                PackageDBUtil.getAllDownloadedHistoryModelList();
        // For example, in-app "Hotel" at 5 with history "hotel" at 9 gives newest 9, while history
        // at 3 keeps 5.
        for (PackageModel packageModel : allPackages) {
            String finalPkgId = packageModel.packageID;
            // History is matched case-insensitively against each merged name.
            for (PackageModel downloadPackageModel : downloadedHistoryModelList) {
                if (packageModel.productName.equalsIgnoreCase(downloadPackageModel.productName)) {
                    if (StringUtil.toInt(downloadPackageModel.packageID) > StringUtil
                            .toInt(packageModel.packageID)) {
                        finalPkgId = downloadPackageModel.packageID;
                    }
                    // Only the first history entry with a matching name is compared.
                    break;
                }
            }
            HashMap<String, Object> packageInfo =
                    buildPackageInfo(packageModel.productName, packageModel.packageID, finalPkgId);
            installedPkgList.add(packageInfo);
        }
        // These entries report local id 0 and the history id as newest, independent of the merged
        // list.
        for (PackageModel downloadPackageModel : downloadedHistoryModelList) {
            if ("Bundle".equalsIgnoreCase(downloadPackageModel.packageType)
                    || "Plugin".equalsIgnoreCase(downloadPackageModel.packageType)
                    || "Hotfix".equalsIgnoreCase(downloadPackageModel.packageType)) {
                HashMap<String, Object> packageInfo =
                        buildPackageInfo(downloadPackageModel.productName, "0",
                                downloadPackageModel.packageID);
                installedPkgList.add(packageInfo);
            }
        }
        return installedPkgList;
    }

    /**
     * Builds one map per package with the local, newest and server-latest ids. Negative parsed ids
     * are clamped to 0, and a newest id of 0 falls back to the local id. Returns null for a null
     * productName.
     */
    private HashMap<String, Object> buildPackageInfo(String productName, String packageID,
            String finalPkgId) {
        if (productName == null) {
            return null;
        }
        int local = StringUtil.toInt(packageID);
        int finalID = StringUtil.toInt(finalPkgId);
        // Clamping keeps negative parse results out of the report.
        local = local < 0 ? 0 : local;
        finalID = finalID < 0 ? 0 : finalID;
        // For example, local "12" and final "-1" become 12 and 12.
        if (finalID == 0) {
            finalID = local;
        }
        PackageModel serverPackageModel = PackageManager.packageModelFromServerResponse(productName);
        // 0 when the server response has no model for this product.
        int serverLatestVersion = StringUtil.toInt(serverPackageModel == null ? "0" : serverPackageModel.getPkgId());
        serverLatestVersion = serverLatestVersion < 0 ? 0 : serverLatestVersion;
        HashMap<String, Object> pkg = new HashMap<String, Object>();
        pkg.put("productCode", productName);
        pkg.put("hybridPackageInfoID", local);
        pkg.put("newestHybridPackageInfoID", finalID);
        pkg.put("serverRespNewestHybridPackageInfoID", serverLatestVersion);
        return pkg;
    }

    /**
     * Builds and stores a history entry with the decoded text, the type flag and two timestamps.
     * An IOException while saving is ignored, and the record is still returned so routing
     * continues.
     */
    private ScanInfo saveScanRecord(String rawCode, int type) {
        ScanInfo scanInfo = new ScanInfo();
        scanInfo.type = type;
        // The id comes from the device clock, while datetime comes from CtripTime's calendar, so
        // the two values can differ.
        scanInfo.id = String.valueOf(System.currentTimeMillis());
        scanInfo.qrCode = rawCode;
        scanInfo.datetime = CtripTime.getCurrentCalendar().getTimeInMillis();
        // addScanInfo may throw IOException, which is caught and ignored below.
        try {
            QRScanHistoryHelper.getInstance().addScanInfo(scanInfo);
        } catch (IOException e) {
        }
        return scanInfo;
    }

    /**
     * Receives the decoded text, or null when the user closes the screen or doQrScanCallBack runs.
     */
    public interface ScanResultCallback {
        void onScanResult(String result);
    }

    /**
     * Decodes the image in two passes. The first reads only its bounds to choose a sample size
     * toward 480×800. The second decodes the downsampled bitmap, which is binarised with
     * HybridBinarizer and read with UTF-8 charset hints over the main and extra formats. Returns
     * null when no code is found, and recycles the bitmap either way.
     */
    private Result decodeQrFromFile(String picturePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only outWidth and outHeight are filled, and no pixel memory is
        // allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picturePath, options);
        int sampleSize = calculateSampleSize(options, 480, 800);
        // calculateSampleSize can return 0. For example, for a 100×900 image, heightRatio is 1 and
        // widthRatio rounds to 0, so the minimum is 0; the guard turns that into 1.
        options.inSampleSize = sampleSize > 0 ? sampleSize : 1;
        options.inJustDecodeBounds = false;
        Bitmap src = BitmapFactory.decodeFile(picturePath, options);
        // BitmapLuminanceSource adapts the bitmap's pixels for ZXing's binariser.
        BitmapLuminanceSource source = new BitmapLuminanceSource(src);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        MultiFormatReader reader = new MultiFormatReader();
        Result result = null;
        try {
            Map<DecodeHintType, Object> hints = new Hashtable<>();
            // The charset hint tells ZXing how to read byte-mode content.
            hints.put(DecodeHintType.CHARACTER_SET, "UTF8");
            Vector<BarcodeFormat> decodeFormats = new Vector<>();
            decodeFormats.addAll(ScanFormatUtil.MAIN_FORMATS);
            decodeFormats.addAll(ScanFormatUtil.EXTRA_FORMATS);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
            reader.setHints(hints);
            // decodeWithState uses the hints set just above. Any exception, including ZXing's
            // NotFoundException, leaves result null.
            result = reader.decodeWithState(bitmap);
        } catch (Exception ignore) {
        }
        // Recycled here because the bitmap is no longer needed once decoding ends.
        if (src != null && !src.isRecycled()) {
            src.recycle();
        }
        return result;
    }

    /**
     * Reports null to the host without clearing the callback or dismissing the fragment.
     */
    public void doQrScanCallBack() {
        if (null != scanResultInterface) {
            scanResultInterface.onScanResult(null);
        }
    }

    /**
     * Returns the smaller of the two rounded ratios, so the larger dimension stays at or above its
     * target. For example, a 3000×4000 image gives round(4000/800) = 5 and round(3000/480) = 6, so
     * 5. BitmapFactory rounds inSampleSize down to a power of two, so 4 is used.
     */
    private int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // Taking the smaller ratio avoids shrinking either side too far for decoding.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Does nothing when initBeep skipped or failed, that is outside normal ringer mode or when
     * prepare threw.
     */
    private void playBeep() {
        if (beepPlayer != null) {
            beepPlayer.start();
        }
    }

    /**
     * Initialize the {@link #beepPlayer} object.
     */
    private void initBeep() {
        // A player is created only in normal ringer mode, so silent and vibrate modes stay quiet.
        // It plays on the system stream, and the activity's volume keys are pointed at that stream
        // too.
        AudioManager audioService = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (audioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && beepPlayer == null) {
            ((Activity) activity).setVolumeControlStream(AudioManager.STREAM_SYSTEM);
            // Built only once, because of the null check in the condition above.
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_SYSTEM);
            // When the beep has finished playing, rewind to queue up another one.
            beepPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.seekTo(0);
                }
            });

            try {
                // An android.resource URI lets MediaPlayer read the raw beep resource from this
                // package.
                Uri uri = Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.beep);
                beepPlayer.setDataSource(activity, uri);
                beepPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                beepPlayer.prepare();
            } catch (IOException e) {
                // On failure the player is set to null, so playBeep stays silent.
                beepPlayer = null;
            }
        }
    }

    /**
     * Starts the history screen, passing the base class's source value so it knows where it came
     * from.
     */
    private void openScanHistory(String source) {
        Intent intent = new Intent(activity, QRScanHistoryActivity.class);
        intent.putExtra("source", source);
        activity.startActivity(intent);
    }

    /**
     * Opens the image picker limited to one image. The picked path is decoded through
     * handleAlbumPicture. Cancelling resets lastScanTime, and the video callbacks do nothing in
     * image-only mode.
     */
    private void openAlbum() {
        AlbumConfig config = new AlbumConfig();
        config.showViewMode(AlbumConfig.ViewMode.IMG).setMaxCount(1);
        AlbumCore.create(config).start(getActivity(), new AlbumSelectedCallback() {
            @Override
            public void imageSelected(ArrayList<ImagePickerImageInfo> imageInfoArr) {
                // An empty selection returns without resetting lastScanTime.
                if (imageInfoArr == null || imageInfoArr.size() == 0) {
                    return;
                }
                String picturePath = imageInfoArr.get(0).imagePath;
                handleAlbumPicture(picturePath);
            }

            @Override
            public void imageFilterSelected(ImagePickerImageInfo image, ImagePickerImageInfo orginImage) {

            }

            // Cancelling counts as an ended attempt, so timing restarts.
            @Override
            public void imageSelectedCancel() {
                updateScanTime();
            }

            @Override
            public void videoSelectedRecord() {

            }

            @Override
            public void videoSelected(VideoInfo videoInfo) {

            }

            @Override
            public void videoSelectedCancel() {

            }
        });
    }

    /**
     * Shows a centred single-button dialog that back and outside taps can dismiss, with this
     * fragment as handler. The tag lets onCreate and handleDecoded remove it later.
     */
    private void showErrorDialog(String tag, String title, String error, String actionText) {
        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(
                CtripDialogType.SINGLE, tag);
        builder.setBackable(true).setSpaceable(true);
        builder.setDialogTitle(title).setDialogContext(error);
        builder.setSingleText(actionText);
        builder.setGravity(Gravity.CENTER);
        // Skipped when the fragment is detached, since no FragmentManager is available.
        if (getActivity() != null) {
            CtripDialogManager.showDialogFragment(getActivity().getSupportFragmentManager(), builder.creat(), this, null);
        }
    }

    /**
     * Opens the driver on the given surface. On failure it releases the camera, shows a toast and
     * returns, leaving any existing handler untouched. On success it quits the previous decode
     * handler before replacing it, so only one handler is kept.
     */
    private void openCamera(SurfaceHolder surfaceHolder) {
        // QRCameraManager is a singleton
        try {
            QRCameraManager.get(getContext()).openDriver(surfaceHolder);
        } catch (Exception e) {
            QRCameraManager.get(getContext()).releaseCamera();// 释放摄像头
            Toast.makeText(getContext(), "no permission", Toast.LENGTH_SHORT).show();
            return;
        }
        // Reached on each successful open, including reopen after a configuration change or
        // resume.
        if (scanHandler != null) {
            scanHandler.quitSynchronously();
        }
        scanHandler = new QRScanHandler(this, null, null);
    }

    private View findView(View rootView, int id) {
        return rootView.findViewById(id);
    }

}
