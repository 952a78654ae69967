/*
 * Robolectric tests for the result dialog that QRScanFragment shows when a decode is not routed
 * elsewhere. Each test opens the scan screen in setUp, feeds a zxing Result straight to
 * handleDecoded, and then inspects the dialog found by its fragment tag. The camera is released
 * after every test so the next setUp can open it again.
 */
package ctrip.android.qrcode;

import static ctrip.android.qrcode.ScanTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import ctrip.android.qrcode.camera.QRCameraManager;
import ctrip.android.qrcode.fragment.QRScanDialogFragment;
import ctrip.android.qrcode.fragment.QRScanFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class QRScanDialogFragmentTest {
    private ActivityController<QRScanActivity> controller;
    private QRScanFragment scanner;

    @Before
    public void setUp() {
        playDevice();
        controller = scanScreen();
        scanner = openScanScreen(controller);
    }

    @After
    public void tearDown() {
        // The manager is reached through get(null); releasing it here keeps one test's camera from
        // still being held when the next test opens the screen.
        QRCameraManager.get(null).releaseCamera();
    }

    /**
     * Looks the dialog up by tag on every call, so it returns null once the dialog has been
     * dismissed.
     */
    private QRScanDialogFragment dialog() {
        return (QRScanDialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(QRScanDialogFragment.FRAGMENT_TAG);
    }

    /**
     * The Result carries no raw bytes or result points. Idling the main looper lets the dialog's
     * fragment transaction commit before it is looked up.
     */
    private QRScanDialogFragment decode(String text, BarcodeFormat format) {
        scanner.handleDecoded(new Result(text, null, null, format), null);
        idle();
        return dialog();
    }

    private static View view(QRScanDialogFragment dialog, int id) {
        return dialog.getView().findViewById(id);
    }

    private static String text(QRScanDialogFragment dialog, int id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    private static void click(QRScanDialogFragment dialog, int id) {
        view(dialog, id).performClick();
        idle();
    }

    @Test
    public void linkDialogShowsPageTitleSavesItAndOpens() throws Exception {
        QRScanDialogFragment dialog = decode("https://example.org/a", BarcodeFormat.QR_CODE);
        assertEquals("扫描结果：二维码", text(dialog, R.id.textview_type));
        assertEquals("https://example.org/a", text(dialog, R.id.textview_content));
        WebView web = (WebView) view(dialog, R.id.webview);
        assertEquals("https://example.org/a", shadowOf(web).getLastLoadedUrl());
        // Fires the page-title callback by hand, since no real page loads here; the title must
        // reach both the dialog and the newest history entry.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "T");
        assertEquals("T", text(dialog, R.id.textview_title));
        assertEquals("T", history().get(0).tile);
        click(dialog, R.id.button_open);
        Intent intent = shadowOf(controller.get().getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.org/a"), intent.getData());
        // Opening the link also dismisses the dialog.
        assertNull(dialog());
    }

    @Test
    public void plainDialogShowsBarcodeAndCopies() {
        // CODE_128 is a one-dimensional format, so the type label differs from the QR case above,
        // and plain text gets no open button.
        QRScanDialogFragment dialog = decode("hello 123", BarcodeFormat.CODE_128);
        assertEquals("扫描结果：条形码", text(dialog, R.id.textview_type));
        assertEquals("hello 123", text(dialog, R.id.textview_content));
        assertEquals(View.GONE, view(dialog, R.id.button_open).getVisibility());
        click(dialog, R.id.button_copy);
        ClipboardManager clipboard = (ClipboardManager) controller.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello 123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertNull(dialog());
    }

    @Test
    public void copyAndCloseRestartScanning() throws Exception {
        // Each copy or close must dismiss the dialog and resume decoding; otherwise the third scan
        // would neither reach the history nor fill the dialog.
        scan("first text");
        click(dialog(), R.id.button_copy);
        scan("second text");
        click(dialog(), R.id.button_close);
        assertNull(dialog());
        scan("third text");
        assertEquals("third text", history().get(0).qrCode);
        assertEquals("third text", text(dialog(), R.id.textview_content));
    }
}
