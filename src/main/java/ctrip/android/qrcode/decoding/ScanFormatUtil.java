/*
 * Both lists are built once when the class loads and wrapped read-only, so callers such as the
 * scan handler copy from them rather than change them.
 */
package ctrip.android.qrcode.decoding;

import com.google.zxing.BarcodeFormat;

import ctrip.android.qrcode.util.QRCodeBitmapUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Barcode formats the scanner reads: QR and 1D codes as main, Data Matrix as extra.
 */
public final class ScanFormatUtil {

    public static final List<BarcodeFormat> MAIN_FORMATS;
    public static final List<BarcodeFormat> EXTRA_FORMATS;

    static {
        List<BarcodeFormat> main = new ArrayList<BarcodeFormat>(QRCodeBitmapUtil.qrFormats);
        main.addAll(QRCodeBitmapUtil.oneDFormats);
        MAIN_FORMATS = Collections.unmodifiableList(main);
        EXTRA_FORMATS = Collections.unmodifiableList(new ArrayList<BarcodeFormat>(QRCodeBitmapUtil.dataMatrixFormats));
    }

    private ScanFormatUtil() {
    }

    public static boolean isQrCodeFormat(BarcodeFormat format) {
        // Only QR_CODE counts; Data Matrix and the 1D formats return false.
        return format == BarcodeFormat.QR_CODE;
    }
}
