package ctrip.android.qrcode.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.PlanarYUVLuminanceSource;

import ctrip.business.util.DeviceInfoUtil;
import ctrip.foundation.util.DeviceUtil;

import java.io.IOException;
import java.util.List;

/**
 * Singleton around the back camera: opens and configures it, runs the preview, hands single
 * preview frames and auto-focus results to handlers, and knows the scan frame on screen.
 */
@SuppressWarnings("deprecation")
public final class QRCameraManager {

    private static final String[] FOCUS_MODES = {Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
            Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, Camera.Parameters.FOCUS_MODE_AUTO};

    private static QRCameraManager instance;

    private Camera camera;
    private boolean previewing;
    private int screenWidth;
    private int screenHeight;
    private int previewWidth;
    private int previewHeight;
    private Rect framingRect;
    private Handler previewHandler;
    private int previewMessage;
    private Handler focusHandler;
    private int focusMessage;

    /** Sends one frame to the waiting handler, then forgets it. */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera c) {
            Handler handler = previewHandler;
            if (handler != null) {
                previewHandler = null;
                handler.obtainMessage(previewMessage, previewWidth, previewHeight, data).sendToTarget();
            }
        }
    };

    private final Camera.AutoFocusCallback focusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera c) {
            Handler handler = focusHandler;
            if (handler != null) {
                focusHandler = null;
                handler.obtainMessage(focusMessage, success).sendToTarget();
            }
        }
    };

    private QRCameraManager() {
        readScreen();
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new QRCameraManager();
        } else {
            instance.readScreen();
        }
    }

    public static QRCameraManager get(Context context) {
        if (instance == null) {
            init(context);
        }
        return instance;
    }

    /**
     * Opens the back camera if needed and shows its preview on the holder. The preview itself is
     * started by {@link #startPreview()}.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no back camera");
            }
            configure();
        }
        camera.setPreviewDisplay(holder);
    }

    public void closeDriver(SurfaceView view, SurfaceHolder.Callback callback) {
        releaseCamera();
        if (view != null) {
            view.getHolder().removeCallback(callback);
        }
    }

    public void releaseCamera() {
        Camera c = camera;
        stopPreview();
        camera = null;
        if (c != null) {
            c.release();
        }
    }

    /** Reads the screen size again, e.g. after a rotation, and resizes an open camera's preview. */
    public void refreshConfiguration() {
        readScreen();
        if (camera != null) {
            configure();
        }
    }

    public void openFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        previewHandler = null;
        focusHandler = null;
        if (camera != null && previewing) {
            try {
                camera.stopPreview();
            } catch (RuntimeException ignored) {
            }
        }
        previewing = false;
    }

    /** Sends the next frame to the handler: obj is the data, arg1/arg2 the preview size. */
    public void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = message;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /** Sends the message (obj: Boolean success) once the camera reports focus. */
    public void requestAutoFocus(Handler handler, int message) {
        if (camera != null && previewing) {
            focusHandler = handler;
            focusMessage = message;
            try {
                camera.autoFocus(focusCallback);
            } catch (RuntimeException e) {
                focusHandler = null;
            }
        }
    }

    /**
     * The square scan frame in screen coordinates, placed as the fragment lays it out above its
     * banner; null while the screen size is unknown.
     */
    public Rect getFramingRect() {
        if (framingRect == null && (screenWidth > 0 && screenHeight > 0 || readScreen())) {
            int side = DeviceInfoUtil.getPixelFromDip(240);
            if (screenWidth - side < DeviceInfoUtil.getPixelFromDip(20)) {
                side = screenWidth - DeviceInfoUtil.getPixelFromDip(20);
            }
            int left = (screenWidth - side) / 2;
            int top = (screenHeight - side - DeviceInfoUtil.getPixelFromDip(105)) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /**
     * The part of a YUV preview frame under the framing rect. On a portrait screen the landscape
     * frame is turned 90 degrees clockwise first, as the preview is shown.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        boolean rotate = isPortrait();
        int w = rotate ? height : width;
        int h = rotate ? width : height;
        Rect frame = getFramingRect();
        Rect r = new Rect(0, 0, w, h);
        if (frame != null && !r.intersect(frame.left * w / screenWidth, frame.top * h / screenHeight,
                frame.right * w / screenWidth, frame.bottom * h / screenHeight)) {
            r.set(0, 0, w, h);
        }
        if (!rotate) {
            return new PlanarYUVLuminanceSource(data, width, height, r.left, r.top, r.width(), r.height(), false);
        }
        int cw = r.width();
        int ch = r.height();
        byte[] crop = new byte[cw * ch];
        for (int y = 0; y < ch; y++) {
            for (int x = 0; x < cw; x++) {
                crop[y * cw + x] = data[(height - 1 - r.left - x) * width + r.top + y];
            }
        }
        return new PlanarYUVLuminanceSource(crop, cw, ch, 0, 0, cw, ch, false);
    }

    private boolean readScreen() {
        screenWidth = DeviceUtil.getScreenWidth();
        screenHeight = DeviceUtil.getScreenHeight();
        framingRect = null;
        return screenWidth > 0 && screenHeight > 0;
    }

    private boolean isPortrait() {
        return screenHeight > screenWidth;
    }

    /** Preview size nearest the screen's (in the sensor's landscape terms), focus mode, rotation. */
    private void configure() {
        Camera.Parameters parameters = camera.getParameters();
        boolean portrait = isPortrait();
        int targetWidth = portrait ? screenHeight : screenWidth;
        int targetHeight = portrait ? screenWidth : screenHeight;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null && !sizes.isEmpty() && targetWidth > 0) {
            Camera.Size best = null;
            for (Camera.Size size : sizes) {
                if (best == null || distance(size, targetWidth, targetHeight) < distance(best, targetWidth, targetHeight)) {
                    best = size;
                }
            }
            parameters.setPreviewSize(best.width, best.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        for (String mode : FOCUS_MODES) {
            if (focusModes != null && focusModes.contains(mode)) {
                parameters.setFocusMode(mode);
                break;
            }
        }
        try {
            camera.setParameters(parameters);
        } catch (RuntimeException ignored) {
            // the camera keeps its own defaults
        }
        camera.setDisplayOrientation(portrait ? 90 : 0);
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
    }

    private static int distance(Camera.Size size, int width, int height) {
        return Math.abs(size.width - width) + Math.abs(size.height - height);
    }

    private void setFlashMode(String mode) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        } catch (RuntimeException ignored) {
            // no flash, or not this mode
        }
    }
}
