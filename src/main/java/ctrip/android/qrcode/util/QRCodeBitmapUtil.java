/*
 * Converts between text and barcode images with ZXing. encodeQRCode renders UTF-8 text into a
 * square black-and-white QR bitmap of a fixed pixel size, and decodeQRCode reads a bitmap by
 * trying every format in the public format lists. The static format vectors are filled in
 * declaration order, so later lists can copy earlier ones.
 */
package ctrip.android.qrcode.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import ctrip.android.qrcode.decoding.BitmapLuminanceSource;
import ctrip.business.util.DeviceInfoUtil;

import java.util.Hashtable;
import java.util.Vector;

public class QRCodeBitmapUtil {
    /**
     * Width and height come from the same 172dp conversion, so the generated bitmap is always
     * square.
     */
    private final static int width = DeviceInfoUtil.getPixelFromDip(172.0F);  // 二维码图片宽度
    private final static int height = DeviceInfoUtil.getPixelFromDip(172.0F); // 二维码图片高度

    public final static Vector<BarcodeFormat> productFormats = new Vector<BarcodeFormat>(5);
    static {
        productFormats.add(BarcodeFormat.UPC_A);
        productFormats.add(BarcodeFormat.UPC_E);
        productFormats.add(BarcodeFormat.EAN_13);
        productFormats.add(BarcodeFormat.EAN_8);
        productFormats.add(BarcodeFormat.RSS_14);
    }

    /**
     * Built after productFormats is filled, since static initializers run in textual order; it
     * holds the 5 product formats plus 4 more, 9 one-dimensional formats in total.
     */
    public final static Vector<BarcodeFormat> oneDFormats = new Vector<BarcodeFormat>(productFormats.size() + 4);
    static {
        oneDFormats.addAll(productFormats);
        oneDFormats.add(BarcodeFormat.CODE_39);
        oneDFormats.add(BarcodeFormat.CODE_93);
        oneDFormats.add(BarcodeFormat.CODE_128);
        oneDFormats.add(BarcodeFormat.ITF);
    }

    public final static Vector<BarcodeFormat> qrFormats = new Vector<BarcodeFormat>(1);
    static {
        qrFormats.add(BarcodeFormat.QR_CODE);
    }

    public final static Vector<BarcodeFormat> dataMatrixFormats = new Vector<BarcodeFormat>(1);
    static {
        dataMatrixFormats.add(BarcodeFormat.DATA_MATRIX);
    }


    public static Bitmap encodeQRCode(String content) {
        Bitmap bitmap = null;
        try {
            // Null or empty content returns null without calling the encoder.
            if (null == content || "".equals(content) || content.length() < 1) {
                return null;
            }
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 内容所使用编码
            BitMatrix bitMatrix = new QRCodeWriter().encode(content,
                    BarcodeFormat.QR_CODE, width, height, hints);
            // Holds one ARGB int per pixel in row-major order: with a width of 344, point (x=3,
            // y=2) lands at index 2*344+3 = 691.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Set matrix cells become opaque black, and unset cells become opaque white.
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static String decodeQRCode(Bitmap bitmap) {
        MultiFormatReader multiFormatReader = new MultiFormatReader();

        // 解码的参数
        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>(
                2);
        // 可以解析的编码类型
        Vector<BarcodeFormat> decodeFormats = new Vector<BarcodeFormat>();
        // The reader is limited to 11 formats: the 9 linear ones, QR Code and Data Matrix.
        decodeFormats.addAll(oneDFormats);
        decodeFormats.addAll(qrFormats);
        decodeFormats.addAll(dataMatrixFormats);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        multiFormatReader.setHints(hints);

        Result rawResult = null;
        String pictureResult = null;
        try {
            LuminanceSource source = new BitmapLuminanceSource(bitmap);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
            // decodeWithState uses the hints set above; if no code is found, the NotFoundException
            // is printed and null is returned.
            rawResult = multiFormatReader.decodeWithState(binaryBitmap);
            pictureResult = rawResult.getText();
        } catch (NotFoundException e) {
            e.printStackTrace();
        }

        return pictureResult;
    }

}
