/*
 * Drives the QR scan module under Robolectric by acting for the device: it mounts storage, gives
 * media players a known length, grants camera and storage permissions, reports the preview surface
 * as created and builds camera preview frames. Tests call playDevice first, then build the screen
 * with scanScreen and open it with openScanScreen. They then call scan, which pushes a frame
 * through the shadow camera and polls the saved scan history until it grows. idle and waitFor run
 * the main looper, so work posted there from other threads gets handled before a test checks
 * results.
 */
package ctrip.android.qrcode;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;


import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import ctrip.android.qrcode.camera.QRCameraManager;
import ctrip.android.qrcode.fragment.QRScanFragment;
import ctrip.android.qrcode.util.QRScanHistoryHelper;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Plays Android's part for the tests and the start: storage, permissions, the surface and camera frames. */
public final class ScanTestSupport {

    public static void playDevice() {
        // Code that asks Environment for the external storage state sees it as mounted instead of
        // Robolectric's default state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                // Every data source reports a 100 ms length with no prepare delay, so a media
                // player the module creates can be prepared; Robolectric's shadow player otherwise
                // has no media info for the source.
                return new ShadowMediaPlayer.MediaInfo(100, 0);
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        // Permission checks made through the application context, such as checkSelfPermission, now
        // report these two permissions as granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Opens the scan screen as the bus does, and lets Android create its surface. */
    public static QRScanFragment openScanScreen(ActivityController<QRScanActivity> controller) {
        QRScanActivity activity = controller.setup().get();
        // Runs main-looper work queued during setup, such as asynchronous fragment commits, so the
        // lookup by tag below can find the fragment.
        idle();
        QRScanFragment fragment = (QRScanFragment) activity.getSupportFragmentManager().findFragmentByTag(QRScanFragment.TAG);
        createSurface(activity);
        return fragment;
    }

    public static void createSurface(QRScanActivity activity) {
        SurfaceView surfaceView = (SurfaceView) activity.findViewById(R.id.cmyn_scan_preview);
        SurfaceHolder holder = surfaceView.getHolder();
        // Robolectric's fake surface holder does not report creation on its own, so each callback
        // registered on the preview's holder is told by hand; idle then runs whatever those
        // callbacks posted.
        for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        idle();
    }

    public static ActivityController<QRScanActivity> scanScreen() {
        return Robolectric.buildActivity(QRScanActivity.class);
    }

    public static Camera camera() {
        // Reads the manager's private camera field by reflection, so it gives whatever the manager
        // holds at that moment and depends on the field keeping that name.
        return ReflectionHelpers.getField(QRCameraManager.get(null), "camera");
    }

    /** A YUV preview frame of the open camera with a QR code of the text at its centre. */
    public static byte[] frame(String text) throws Exception {
        Camera.Size size = camera().getParameters().getPreviewSize();
        // The buffer uses a YUV 4:2:0 layout: a width*height luminance plane, then half as many
        // chroma bytes. For example, 640x480 gives 307200 + 153600 = 460800 bytes.
        byte[] data = new byte[size.width * size.height * 3 / 2];
        // Chroma bytes of 128 are neutral (no colour), and the luminance plane is then set to 255,
        // so the frame starts pure white.
        Arrays.fill(data, (byte) 128);
        Arrays.fill(data, 0, size.width * size.height, (byte) 255);
        // A null text leaves a blank white frame that holds no code to decode.
        if (text != null) {
            // Only dark QR modules are written, as luminance 0; light ones stay white.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 120, 120);
            // The code is centred, so the preview must be at least 120 pixels each way. For
            // example, 640x480 gives left 260 and top 180.
            int left = (size.width - 120) / 2;
            int top = (size.height - 120) / 2;
            for (int y = 0; y < 120; y++) {
                for (int x = 0; x < 120; x++) {
                    if (matrix.get(x, y)) {
                        // Row-major indexing into the luminance plane: row (top + y) times the
                        // width, plus the column.
                        data[(top + y) * size.width + left + x] = 0;
                    }
                }
            }
        }
        return data;
    }

    /** Hands the camera one preview frame and waits until the decode thread's answer is handled. */
    public static void scan(String text) throws Exception {
        // A decoded code is detected by the saved history growing past this count. With a null or
        // undecodable frame it never grows, so waitFor runs out its full wait.
        final int before = history().size();
        // The shadow camera calls the preview callback the module registered, passing this frame.
        shadowOf(camera()).invokePreviewCallback(frame(text));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return history().size() > before;
            }
        });
    }

    public static java.util.List<QRScanHistoryHelper.ScanInfo> history() throws Exception {
        QRScanHistoryHelper.ScanHistory history = QRScanHistoryHelper.getInstance().loadHistory();
        // When nothing has been saved yet, loadHistory gives null, and that is treated as an empty
        // history.
        return history == null ? java.util.Collections.<QRScanHistoryHelper.ScanInfo>emptyList() : history.list;
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 500 times, 10 ms apart, which is roughly five seconds plus looper time. On
        // timeout it returns quietly instead of failing, so the caller's own assertions must catch
        // a missing result.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            idle();
            Thread.sleep(10);
        }
        // A last pass handles messages posted after the condition became true.
        idle();
    }

    public static void idle() {
        // Runs everything already queued on the main looper, which is where answers posted from
        // other threads arrive.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ScanTestSupport() {
    }
}
