/*
 * Turns a bitmap into the grey byte matrix that zxing binarizers read. The constructor converts
 * every ARGB pixel once into the luminances array, and getRow and getMatrix then only copy from or
 * return that array.
 */
package ctrip.android.qrcode.decoding;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * zxing luminance source over a bitmap's pixels; transparent pixels count as white and a null
 * bitmap as a single white pixel.
 */
public final class BitmapLuminanceSource extends LuminanceSource {

    private final byte[] luminances;

    public BitmapLuminanceSource(Bitmap bitmap) {
        super(bitmap == null ? 1 : bitmap.getWidth(), bitmap == null ? 1 : bitmap.getHeight());
        int width = getWidth();
        int height = getHeight();
        int[] pixels = new int[width * height];
        if (bitmap == null) {
            pixels[0] = 0xffffffff;
        } else {
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        }
        luminances = new byte[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int alpha = p >>> 24;
            // Green counts twice as much as red or blue, and the sum is divided by 4, so pure
            // opaque red gives (255 + 0 + 0) / 4 = 63.
            int grey = (((p >> 16) & 0xff) + 2 * ((p >> 8) & 0xff) + (p & 0xff)) / 4;
            // Blends toward white by alpha: alpha 0 gives 255 whatever the colour, and alpha 255
            // keeps the grey value unchanged.
            luminances[i] = (byte) ((grey * alpha + 255 * (255 - alpha)) / 255);
        }
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        int width = getWidth();
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        System.arraycopy(luminances, y * width, row, 0, width);
        return row;
    }

    @Override
    public byte[] getMatrix() {
        return luminances;
    }
}
