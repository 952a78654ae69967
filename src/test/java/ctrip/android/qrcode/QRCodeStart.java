/*
 * Runs the module end to end under Robolectric for one text and prints each step. It prints the QR
 * image size and its decoded text, then opens the scan screen through the bus and simulates a
 * scan. Last, it prints the saved history entry, what the scan led to, and the rows of the history
 * screen.
 */
package ctrip.android.qrcode;

import static ctrip.android.qrcode.ScanTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;
import android.widget.TextView;

import ctrip.android.bus.Bus;
import ctrip.android.qrcode.fragment.QRScanDialogFragment;
import ctrip.android.qrcode.util.QRScanHistoryHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the host app's part, under Robolectric, and prints what the module did with a text.
 * Run: mvn -B -q test -Dtest=QRCodeStart -Dmaven.test.redirectTestOutputToFile=false -Dtext="..."
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeStart {

    @Test
    public void start() throws Exception {
        // The text comes from the text system property, with a sample URL when that property is
        // absent.
        String text = System.getProperty("text", "https://example.org/hello");
        playDevice();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bus.register(new QRCodeBusObject("qrcode"));

        Bitmap image = (Bitmap) Bus.callData(host, "qrcode/createQRImage", text);
        System.out.println("QR image: " + image.getWidth() + "x" + image.getHeight());
        System.out.println("decoded back: " + Bus.callData(host, "qrcode/decodeBitmap2Url", image));

        // handleUrl only records a start intent on the host, because Robolectric does not launch
        // activities; the scan activity is then built from that intent.
        Bus.callData(host, "qrcode/handleUrl");
        ActivityController<QRScanActivity> scan = Robolectric.buildActivity(QRScanActivity.class,
                shadowOf(host).getNextStartedActivity());
        openScanScreen(scan);
        scan(text);
        QRScanHistoryHelper.ScanInfo saved = history().get(0);
        System.out.println("history entry saved: " + saved + " (type " + saved.type + ")");
        Intent next = shadowOf(scan.get()).getNextStartedActivity();
        QRScanDialogFragment dialog = (QRScanDialogFragment) scan.get().getSupportFragmentManager()
                .findFragmentByTag(QRScanDialogFragment.FRAGMENT_TAG);
        // A scan either starts another activity or shows the result dialog. Whichever happened is
        // printed, and nothing is printed if neither did.
        if (next != null) {
            System.out.println("then started: " + next);
        } else if (dialog != null) {
            System.out.println("then showed the result dialog: " + dialog.getDialogType() + ", "
                    + ((TextView) dialog.getView().findViewById(R.id.textview_type)).getText());
        }
        scan.get().findViewById(R.id.btn_history).performClick();
        ActivityController<QRScanHistoryActivity> historyScreen = Robolectric.buildActivity(QRScanHistoryActivity.class,
                shadowOf(scan.get()).getNextStartedActivity()).setup();
        idle();
        ListView list = (ListView) historyScreen.get().findViewById(R.id.history_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built through the adapter directly, without the list laying it out.
            android.view.View row = list.getAdapter().getView(i, null, list);
            System.out.println("history row: " + ((TextView) row.findViewById(R.id.record_content)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.record_time)).getText());
        }
    }
}
