/*
 * Robolectric tests of the qrcode bus object as other modules call it. setUp prepares the device
 * through ScanTestSupport, registers the object under qrcode and builds a caller activity, and
 * tearDown releases the camera singleton. The tests cover making and reading images, an async scan
 * answered with the first code, the close path answering null, and the React Native plugin
 * reporting success or failure.
 */
package ctrip.android.qrcode;

import static ctrip.android.qrcode.ScanTestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.oned.Code128Writer;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.bus.Bus;
import ctrip.android.bus.BusObject;
import ctrip.android.qrcode.camera.QRCameraManager;
import ctrip.android.qrcode.fragment.QRScanFragment;
import ctrip.android.reactnative.manager.CRNPluginManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QRCodeBusObjectTest {
    private final List<Object[]> answers = new ArrayList<>();
    /**
     * Collects each answer's result array; element 0 holds the scanned text or null.
     */
    private final BusObject.AsyncCallResultListener listener = (error, result) -> answers.add(result);
    private CtripBaseActivity caller;

    @Before
    public void setUp() {
        playDevice();
        Bus.register(new QRCodeBusObject("qrcode"));
        caller = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        QRCameraManager.get(null).releaseCamera();
    }

    private QRScanFragment scanner() {
        return (QRScanFragment) caller.getSupportFragmentManager().findFragmentByTag(QRScanFragment.TAG);
    }

    private void read(String text) {
        // Feeds a decoded QR result straight to the scan fragment, as the scan handler does after
        // a successful frame, then lets idle run whatever that posted.
        scanner().handleDecoded(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
        idle();
    }

    private static Bitmap bitmap(BitMatrix m) {
        // Draws the matrix black on white with a 20 px white margin on every side, so the readers
        // can find the code's edges.
        Bitmap b = Bitmap.createBitmap(m.getWidth() + 40, m.getHeight() + 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                if (m.get(x, y)) {
                    b.setPixel(x + 20, y + 20, Color.BLACK);
                }
            }
        }
        return b;
    }

    @Test
    public void makesReadsAndNamesThroughTheBus() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        String text = "扫码 https://example.org/a?b=1";
        Bitmap image = (Bitmap) Bus.callData(c, "qrcode/createQRImage", text);
        // 172 dp converted to pixels with rounding; at density 2 this gives 172 * 2 + 0.5, which
        // truncates to 344.
        int side = (int) (172 * c.getResources().getDisplayMetrics().density + 0.5f);
        assertEquals(side, image.getWidth());
        assertEquals(side, image.getHeight());
        // Round-trips a text with non-ASCII characters and a URL, so the character set must
        // survive encoding and decoding.
        assertEquals(text, Bus.callData(c, "qrcode/decodeBitmap2Url", image));
        assertEquals("CODE-128", Bus.callData(c, "qrcode/decodeBitmap2Url",
                bitmap(new Code128Writer().encode("CODE-128", BarcodeFormat.CODE_128, 300, 80))));
        assertEquals("matrix", Bus.callData(c, "qrcode/decodeBitmap2Url",
                bitmap(new DataMatrixWriter().encode("matrix", BarcodeFormat.DATA_MATRIX, 120, 120))));
        Bitmap blank = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        // A plain white image holds no code and decodes to null, and an empty text makes no image.
        assertNull(Bus.callData(c, "qrcode/decodeBitmap2Url", blank));
        assertNull(Bus.callData(c, "qrcode/createQRImage", ""));
        assertEquals(QRScanActivity.class, Bus.callData(c, "qrcode/getQRScanActivity"));
    }

    @Test
    public void scanForCallerAnswersFirstCodeAndLeaves() {
        Bus.asyncCallData(caller, "qrcode/scanQRCode", listener);
        idle();
        // The first code both answers the caller and removes the scan fragment from the caller's
        // fragment manager.
        read("first");
        assertTrue(caller.getSupportFragmentManager().getFragments().isEmpty());
        assertEquals(1, answers.size());
        assertEquals("first", answers.get(0)[0]);
    }

    @Test
    public void closeButtonAndSyncCallAnswerNull() {
        Bus.asyncCallData(caller, "qrcode/scanQRCode", listener);
        idle();
        Bus.callData(caller, "qrcode/scanQRCode");
        scanner().getView().findViewById(R.id.walle_base_title_left_layout).performClick();
        idle();
        assertTrue(caller.getSupportFragmentManager().getFragments().isEmpty());
        // After the extra synchronous call and the close click, the listener is expected to hold
        // two answers, both null.
        assertEquals(2, answers.size());
        assertNull(answers.get(0)[0]);
        assertNull(answers.get(1)[0]);
    }

    @Test
    public void reactNativeScanAnswersKeyWordsOrFailure() {
        List<Object[]> calls = new ArrayList<>();
        Callback callback = args -> calls.add(args);
        CRNPluginManager.get().invoke(caller, "QRCode", "scanQRCode", "1", new WritableNativeMap(), callback);
        idle();
        read("kw");
        assertEquals(1, calls.size());
        assertEquals("success", ((ReadableMap) calls.get(0)[0]).getString("status"));
        assertEquals("kw", ((ReadableMap) calls.get(0)[1]).getString("keyWords"));

        // Takes the qrcode object out of Bus's static map so the plugin's failure path runs, and
        // the finally block puts it back for the other tests.
        Map<String, BusObject> objects = ReflectionHelpers.getStaticField(Bus.class, "objects");
        BusObject qrcode = objects.remove("qrcode");
        try {
            CRNPluginManager.get().invoke(caller, "QRCode", "scanQRCode", "2", new WritableNativeMap(), callback);
        } finally {
            objects.put("qrcode", qrcode);
        }
        assertEquals(2, calls.size());
        assertEquals("failed", ((ReadableMap) calls.get(1)[0]).getString("status"));
        assertTrue(((ReadableMap) calls.get(1)[0]).getString("errorDesc").contains("qrcode/scanQRCode"));
    }
}
