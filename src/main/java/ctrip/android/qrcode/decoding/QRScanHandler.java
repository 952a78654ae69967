/*
 * Drives the scan loop between the main thread and a decode thread. The main-thread handler asks
 * the camera manager for one preview frame, which goes to DecodeHandler on its HandlerThread. The
 * result comes back as DECODE_SUCCEEDED or DECODE_FAILED, and a failure asks for the next frame.
 * Auto-focus runs alongside, and each focus callback schedules the next focus request 1.5 seconds
 * later. The state field gates all of this: messages act only in STATE_PREVIEW, a success pauses
 * the loop until restart_preview arrives, and quitSynchronously ends it.
 */
package ctrip.android.qrcode.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import ctrip.android.qrcode.R;
import ctrip.android.qrcode.camera.QRCameraManager;
import ctrip.android.qrcode.fragment.QRScanFragment;
import ctrip.android.qrcode.widget.QRFinderView;
import ctrip.android.qrcode.widget.ResultPointForwarder;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Main-thread side of scanning: asks the camera for frames and focus, decodes each frame on its
 * own thread and hands the first result to the fragment.
 */
public final class QRScanHandler extends Handler {

    /**
     * DECODE is handled on the decode thread; the other codes come back to this handler on the
     * main thread.
     */
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;
    private static final int AUTO_FOCUS = 4;
    private static final int REQUEST_FOCUS = 5;
    private static final long AUTO_FOCUS_DELAY_MS = 1500L;

    private static final int STATE_PREVIEW = 0;
    private static final int STATE_SUCCESS = 1;
    private static final int STATE_DONE = 2;

    private final QRScanFragment fragment;
    private final QRCameraManager cameraManager;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("QRDecodeThread");
    private final Handler decodeHandler;
    /**
     * Starting as STATE_SUCCESS rather than STATE_PREVIEW makes the constructor's
     * restartPreviewAndDecode take the branch that switches to preview and starts auto-focus.
     */
    private int state = STATE_SUCCESS;

    public QRScanHandler(QRScanFragment fragment, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.fragment = fragment;
        cameraManager = QRCameraManager.get(fragment.getContext());
        // When no formats are given, the reader looks for QR, 1D and Data Matrix codes together.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = new Vector<BarcodeFormat>(ScanFormatUtil.MAIN_FORMATS);
            decodeFormats.addAll(ScanFormatUtil.EXTRA_FORMATS);
        }
        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>(3);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        QRFinderView finderView = fragment.getViewfinderView();
        if (finderView != null) {
            hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointForwarder(finderView));
        }
        reader.setHints(hints);
        decodeThread.start();
        decodeHandler = new DecodeHandler(decodeThread.getLooper());
        // The preview must already be running, because the camera manager ignores frame and focus
        // requests while it is not previewing.
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
            return;
        }
        // Results or focus callbacks that arrive after a success or a quit are dropped here, so
        // only the first decoded code reaches the fragment.
        if (state != STATE_PREVIEW) {
            return;
        }
        switch (message.what) {
            case DECODE_SUCCEEDED:
                state = STATE_SUCCESS;
                fragment.handleDecoded((Result) message.obj, null);
                break;
            case DECODE_FAILED:
                cameraManager.requestPreviewFrame(decodeHandler, DECODE);
                break;
            case AUTO_FOCUS:
                // The focus callback's success flag is not read; focus is requested again after
                // the delay either way.
                sendEmptyMessageDelayed(REQUEST_FOCUS, AUTO_FOCUS_DELAY_MS);
                break;
            case REQUEST_FOCUS:
                cameraManager.requestAutoFocus(this, AUTO_FOCUS);
                break;
            default:
                break;
        }
    }

    /** Stops the preview and the decode thread and drops pending messages. */
    public void quitSynchronously() {
        state = STATE_DONE;
        // stopPreview clears the camera manager's pending frame and focus handlers, so later
        // camera callbacks are not forwarded.
        cameraManager.stopPreview();
        decodeThread.quit();
        try {
            // Waits up to half a second for a decode in progress. Its result message is removed
            // below, and a result posted even later is still ignored because state is STATE_DONE.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeCallbacksAndMessages(null);
    }

    private void restartPreviewAndDecode() {
        if (state == STATE_DONE) {
            return;
        }
        if (state != STATE_PREVIEW) {
            state = STATE_PREVIEW;
            // Drops a focus request still waiting from the previous round, so only the new
            // auto-focus chain runs.
            removeMessages(REQUEST_FOCUS);
            cameraManager.requestAutoFocus(this, AUTO_FOCUS);
        }
        cameraManager.requestPreviewFrame(decodeHandler, DECODE);
        fragment.drawViewfinder();
    }

    /** Decodes frames (obj: YUV data, arg1/arg2: preview size) on the decode thread. */
    private final class DecodeHandler extends Handler {

        DecodeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            if (message.what != DECODE) {
                return;
            }
            Result result = null;
            try {
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                        cameraManager.buildLuminanceSource((byte[]) message.obj, message.arg1, message.arg2)));
                result = reader.decodeWithState(bitmap);
            } catch (Exception e) {
                // nothing found, or a malformed frame
            } finally {
                // Resets after every frame, found or not, so reader state from one frame does not
                // carry into the next, while the hints set in the constructor stay.
                reader.reset();
            }
            // Null goes out as DECODE_FAILED, and the main handler answers it with the next frame
            // request. Decoding therefore keeps going frame by frame until a success or a quit.
            Message.obtain(QRScanHandler.this, result != null ? DECODE_SUCCEEDED : DECODE_FAILED, result).sendToTarget();
        }
    }
}
