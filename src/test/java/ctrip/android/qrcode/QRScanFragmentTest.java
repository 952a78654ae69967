package ctrip.android.qrcode;

import static ctrip.android.qrcode.ScanTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import ctrip.android.qrcode.camera.QRCameraManager;
import ctrip.android.qrcode.fragment.QRScanFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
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
    }

    @Test
    public void cameraFrameWithAppLinkIsSavedAndRouted() throws Exception {
        QRScanFragment fragment = openScanScreen(controller);
        scan("ctrip://wireless/hotel?id=1");
        assertEquals("ctrip://wireless/hotel?id=1", history().get(0).qrCode);
        assertEquals(1, history().get(0).type);
        Intent intent = shadowOf(controller.get().getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("ctrip://wireless/hotel?id=1"), intent.getData());
    }
}
