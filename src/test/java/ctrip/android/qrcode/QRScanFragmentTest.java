/*
 * Robolectric tests for the scan screen in QRScanActivity and its QRScanFragment. They cover
 * camera preview and viewfinder drawing, routing of decoded text by scheme, host and query,
 * developer links that change global settings, the torch, album decoding, the configured banner,
 * and the inactivity and rotation behaviour. Tests drive the fragment either through the shared
 * scan helper or directly through handleDecoded. They then read the next started intent, dialogs
 * found by tag, the history store or static managers. Static state a test touches (the camera, the
 * H5 title interface, proxy properties) is reset in tearDown or in a finally block.
 */
package ctrip.android.qrcode;

import static ctrip.android.qrcode.ScanTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import ctrip.android.bus.Bus;
import ctrip.android.qrcode.camera.QRCameraManager;
import ctrip.android.qrcode.fragment.QRScanDialogFragment;
import ctrip.android.qrcode.fragment.QRScanFragment;
import ctrip.android.qrcode.util.QRCodeBitmapUtil;
import ctrip.android.qrcode.util.QRScanHistoryHelper;
import ctrip.android.reactnative.tools.CRNDebugTool;
import ctrip.android.service.abtest.CtripABTestingManager;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.android.view.h5.view.H5Fragment;
import ctrip.business.ipstrategyv2.AWSManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRScanFragmentTest {
    private ActivityController<QRScanActivity> controller;

    @Before
    public void setUp() {
        playDevice();
        controller = scanScreen();
    }

    @After
    public void tearDown() {
        QRCameraManager.get(null).releaseCamera();
        // decodedTextIsHandledByItsType leaves the history helper registered as this static title
        // interface; clearing it keeps that from leaking into later tests.
        H5Fragment.setH5ContainerTitleInterface(null);
    }

    private Intent nextIntent() {
        // Pops the next queued activity start from the application shadow, or returns null when
        // none is queued; each call consumes one intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void decoded(QRScanFragment fragment, String text) {
        // Every decode here is reported as a QR code with no raw bytes or points. Idling the
        // looper commits any dialog or activity start it triggers.
        fragment.handleDecoded(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
        idle();
    }

    private Fragment fragmentByTag(String tag) {
        return controller.get().getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void scanScreenShowsPreviewFinderAndButtons() {
        openScanScreen(controller);
        QRScanActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cmyn_scan_preview).getVisibility());
        assertTrue(shadowOf(camera()).isPreviewing());
        View finder = activity.findViewById(R.id.cmyn_scan_viewfinder_view);
        // The finder is drawn into a bitmap of its own size so that single pixels can be checked.
        Bitmap drawn = Bitmap.createBitmap(finder.getWidth(), finder.getHeight(), Bitmap.Config.ARGB_8888);
        finder.draw(new Canvas(drawn));
        // A pixel near the corner lies outside the framing rectangle and must carry the mask
        // colour from that colour resource.
        assertEquals(activity.getColor(0x43040003), drawn.getPixel(1, 1));
        Rect frame = QRCameraManager.get(activity).getFramingRect();
        // The centre of the framing rectangle must stay fully transparent (pixel value 0), so the
        // preview shows through.
        assertEquals(0, drawn.getPixel(frame.centerX(), frame.centerY()));
        for (int id : new int[]{R.id.cmyn_scan_viewfinder_view, R.id.checkbox_flash, R.id.btn_photo, R.id.btn_history}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        ViewGroup banner = (ViewGroup) activity.findViewById(R.id.cmyn_scan_banner_container);
        // With no banner configured, the first child of the banner container opens the payment
        // code link.
        banner.getChildAt(0).performClick();
        assertEquals(Uri.parse("ctrip://wireless/pay_qrcode?needlogin=1&minappver=716.002&source=scan"), nextIntent().getData());
        activity.findViewById(R.id.btn_history).performClick();
        assertEquals(QRScanHistoryActivity.class.getName(), nextIntent().getComponent().getClassName());
        activity.findViewById(R.id.walle_base_title_left_layout).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutNetworkAnErrorDialogClosesItselfAfterTwoSeconds() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, the screen treats the device as offline when it opens.
        shadowOf(cm).setActiveNetworkInfo(null);
        openScanScreen(controller);
        assertNotNull(fragmentByTag("qrscan_network_error_dialog"));
        // Two seconds of looper time are enough for the error dialog to dismiss itself.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertNull(fragmentByTag("qrscan_network_error_dialog"));
    }

    @Test
    public void cameraFrameIsDecodedSavedAndRouted() throws Exception {
        openScanScreen(controller);
        scan("ctrip://wireless/hotel?id=1");
        assertEquals("ctrip://wireless/hotel?id=1", history().get(0).qrCode);
        // Type 1 is what the history records for this camera scan.
        assertEquals(1, history().get(0).type);
        assertEquals(Uri.parse("ctrip://wireless/hotel?id=1"), nextIntent().getData());
    }

    @Test
    public void decodedTextIsHandledByItsType() {
        QRScanFragment fragment = openScanScreen(controller);
        String appLink = "ctrip://wireless/flight";
        // The app link travels Base64-encoded, without line wrapping, in the app_open_url
        // parameter. The screen must decode it and open that link rather than the outer URL.
        decoded(fragment, "https://s.example.com/x?app_open_url=" + Base64.encodeToString(appLink.getBytes(), Base64.NO_WRAP));
        assertEquals(Uri.parse(appLink), nextIntent().getData());
        decoded(fragment, "https://m.ctrip.example/page");
        assertEquals(Uri.parse("https://m.ctrip.example/page"), nextIntent().getData());
        // Opening a page on the app's own host also registers the history helper as the H5 title
        // listener, so the page title can later be written into the history.
        assertSame(QRScanHistoryHelper.getInstance(), H5Fragment.getH5ContainerTitleInterface());
        decoded(fragment, "https://m.ctrip.example/rn?CRNModuleName=hotel");
        assertEquals("hotel", nextIntent().getData().getQueryParameter("CRNModuleName"));
        decoded(fragment, "trip-dev://debug");
        assertEquals(Uri.parse("trip-dev://debug"), nextIntent().getData());
        decoded(fragment, "https://example.org/a");
        assertEquals("dialog_type_uri", ((QRScanDialogFragment) fragmentByTag(QRScanDialogFragment.FRAGMENT_TAG)).getDialogType());
        decoded(fragment, "just some text");
        assertEquals("dialog_type_plain", ((QRScanDialogFragment) fragmentByTag(QRScanDialogFragment.FRAGMENT_TAG)).getDialogType());
        // Each earlier routed decode queued one start, and each was consumed above; null here
        // shows that the two dialog cases started no activity.
        assertNull(nextIntent());
    }

    @Test
    public void normalScanLinkPostsDeviceInfo() throws Exception {
        final AtomicReference<String> body = new AtomicReference<>();
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // Records the method and body so the test can check what was sent once the request
                // has been handled on the server's thread.
                body.set(exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
                byte[] answer = "{\"ok\":true}".getBytes();
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            }
        });
        server.start();
        try {
            QRScanFragment fragment = openScanScreen(controller);
            // The normal-scan path alone is not enough: on a host other than the app's own, the
            // link still falls to the URI dialog.
            decoded(fragment, "http://127.0.0.1:" + server.getAddress().getPort() + "/qr/scan/normal?ubt-scan.example");
            assertEquals("dialog_type_uri", ((QRScanDialogFragment) fragmentByTag(QRScanDialogFragment.FRAGMENT_TAG)).getDialogType());
            System.setProperty("http.proxyHost", "127.0.0.1"); // the app's own host is reached through this machine
            System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
            decoded(fragment, "http://m.ctrip.example/qr/scan/normal");
            // The post happens asynchronously, so the test polls until the handler has recorded a
            // body.
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return body.get() != null;
                }
            });
            // The body must be a POSTed JSON object with a cid field, and the own-host link must
            // show no dialog.
            assertTrue(body.get(), body.get().startsWith("POST {") && body.get().contains("\"cid\""));
            assertNull(fragmentByTag(QRScanDialogFragment.FRAGMENT_TAG));
        } finally {
            // Proxy settings are JVM-wide system properties, so they are cleared even when an
            // assertion fails.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
    }

    @Test
    public void developerLinks() throws Exception {
        QRScanFragment fragment = openScanScreen(controller);
        // A forcehost link that names a host outside the app's domain must leave AWSManager
        // disabled.
        decoded(fragment, "ctrip-network://forcehost?enable=1&host=evil.example");
        assertFalse(AWSManager.isEnabled());
        decoded(fragment, "ctrip-network://forcehost?enable=1&host=aws.ctrip.example");
        assertTrue(AWSManager.isEnabled());
        assertEquals("aws.ctrip.example", AWSManager.getHost());
        // enable=0 switches the forced host off again.
        decoded(fragment, "ctrip-network://forcehost?enable=0");
        assertFalse(AWSManager.isEnabled());
        decoded(fragment, "ctrip-network://customizeHeader?config=c1&alias=a1");
        Intent debug = nextIntent();
        assertEquals("c1", debug.getStringExtra("config"));
        assertEquals("a1", debug.getStringExtra("alias"));

        CtripABTestingManager.CtripABTestResultModel model = new CtripABTestingManager.CtripABTestResultModel();
        model.expCode = "exp1";
        model.expVersion = "A";
        ArrayList<CtripABTestingManager.CtripABTestResultModel> cached = new ArrayList<>();
        cached.add(model);
        // Seeds a cached result of version A for exp1 so that the abtest link has something to
        // override.
        CtripABTestingManager.getInstance().setAbtestResultList(cached);
        // Setting ispersistence to true is what puts the override into the kept items checked
        // below.
        String ext = "{\"abtest\":[{\"key\":\"exp1\",\"value\":\"B\"}],\"ispersistence\":true}";
        decoded(fragment, "http://crn-debug.example:8080/connect?op=abtest&ext=" + Base64.encodeToString(ext.getBytes(), Base64.NO_WRAP));
        assertEquals("B", CtripABTestingManager.getInstance().getABTestResultModelByExpCode("exp1", null).expVersion);
        assertEquals("B", CtripABTestingManager.getInstance().getKeepAbTestItems().get(0).expVersion);

        // Calling crnProfileTool through the bus starts a new QRScanActivity. Its intent is used
        // to rebuild the screen after the current one is destroyed and the camera released, so the
        // new screen can open the camera.
        Bus.register(new QRCodeBusObject("qrcode"));
        Bus.callData(controller.get(), "qrcode/crnProfileTool");
        controller.pause().stop().destroy();
        QRCameraManager.get(null).releaseCamera();
        controller = Robolectric.buildActivity(QRScanActivity.class, nextIntent());
        openScanScreen(controller);
        // The rebuilt screen hosts the scanner under the crn_profile tag. Decoding a debug connect
        // link there turns the websocket debug switch on.
        decoded((QRScanFragment) fragmentByTag("crn_profile"), "http://crn-debug.example:8080/connect");
        assertTrue(CRNDebugTool.getCRNSP().getBoolean("crn_ws_debug_switch", false));
    }

    @Test
    public void flashCheckBoxSwitchesTheTorch() {
        openScanScreen(controller);
        View flash = controller.get().findViewById(R.id.checkbox_flash);
        flash.performClick();
        // Each click toggles the camera flash mode between torch and off.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
    }

    @Test
    public void albumPictureIsDecodedOrReportedAsHavingNoCode() throws Exception {
        openScanScreen(controller);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File blank = new File(pictures, "blank.png");
        // An all-transparent 200 by 200 image holds no code, so the pick must end in the no-code
        // error dialog and add nothing to the history.
        save(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888), blank);
        controller.get().findViewById(R.id.btn_photo).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertNotNull(fragmentByTag("qrscan_qrcode_error_dialog"));
        assertTrue(history().isEmpty());

        File code = new File(pictures, "code.png");
        save(QRCodeBitmapUtil.encodeQRCode("album text"), code);
        // Makes code.png one second newer than blank.png; the second pick relies on it being the
        // more recent picture.
        code.setLastModified(blank.lastModified() + 1000);
        controller.get().findViewById(R.id.btn_photo).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals("album text", history().get(0).qrCode);
        // Plain text from the album is saved to the history and shown in the plain dialog, just as
        // with camera scans.
        assertEquals("dialog_type_plain", ((QRScanDialogFragment) fragmentByTag(QRScanDialogFragment.FRAGMENT_TAG)).getDialogType());
    }

    private static void save(Bitmap bitmap, File file) throws Exception {
        OutputStream out = new FileOutputStream(file);
        // PNG keeps the pixels exact, so the generated code stays decodable.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void bannerShowsOnlyWithinItsActivePeriod() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        // The active period runs from one hour before now to one hour after, in the format the
        // config uses; for example, at 12:00 it spans 11:00 to 13:00.
        String active = "{\"StartTime\":\"" + format.format(new Date(now - 3600000)) + "\",\"EndTime\":\"" + format.format(new Date(now + 3600000))
                + "\",\"LImageUrl\":\"file:///none.png\",\"LinkedUrl\":\"https://m.ctrip.example/event\"}";
        RuntimeEnvironment.getApplication().getSharedPreferences(CtripMobileConfigManager.SP_NAME, 0).edit().putString("scan_android", active).commit();
        openScanScreen(controller);
        ImageView image = findImage((ViewGroup) controller.get().findViewById(R.id.cmyn_scan_banner_container));
        image.performClick();
        assertEquals(Uri.parse("https://m.ctrip.example/event"), nextIntent().getData());
        controller.pause().stop().destroy();

        // Only the end time is swapped, to one minute before now. The period has therefore ended,
        // and the rebuilt screen must show no banner image.
        String expired = active.replace(format.format(new Date(now + 3600000)), format.format(new Date(now - 60000)));
        RuntimeEnvironment.getApplication().getSharedPreferences(CtripMobileConfigManager.SP_NAME, 0).edit().putString("scan_android", expired).commit();
        // The camera is released before the second screen is built, so that screen can open it
        // again.
        QRCameraManager.get(null).releaseCamera();
        controller = scanScreen();
        openScanScreen(controller);
        assertNull(findImage((ViewGroup) controller.get().findViewById(R.id.cmyn_scan_banner_container)));
    }

    private static ImageView findImage(ViewGroup group) {
        // Returns the first direct ImageView child, or null when the container holds none.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ImageView) {
                return (ImageView) group.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void inactivityClosesTheScreenAfterFiveMinutesWithoutAScan() {
        QRScanFragment fragment = openScanScreen(controller);
        // The scan at four minutes restarts the timeout. After eight minutes in total the screen
        // is still open, and it finishes only once five minutes have passed since that scan.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(4, TimeUnit.MINUTES);
        decoded(fragment, "ctrip://a");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(4, TimeUnit.MINUTES);
        assertFalse(controller.get().isFinishing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(1, TimeUnit.MINUTES);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void rotationReopensTheCamera() {
        openScanScreen(controller);
        Camera before = camera();
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // 200 ms of looper time lets the camera reopen after the configuration change.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        // A different Camera instance shows that the camera was closed and opened again, and its
        // preview must be running.
        assertNotSame(before, camera());
        assertTrue(shadowOf(camera()).isPreviewing());
    }
}
