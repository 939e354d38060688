package com.lorrelix.kriyoschool.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Draws QR codes (zxing) for the attendance, enquiry-form and school-page QR screens.
 */
public class QrCodeGenerator {

    /**
     * The contents as a black-on-white QR bitmap of the given size, or null if it can't be encoded.
     */
    public static Bitmap encodeAsBitmap(String contents, int width, int height) {
        BitMatrix result;
        try {
            // Null hints mean zxing's defaults apply. Empty contents make zxing throw
            // IllegalArgumentException.
            result = new MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE, width, height, null);
        } catch (IllegalArgumentException | WriterException e) {
            return null;
        }
        // The matrix can be larger than requested when the code needs more modules, so the bitmap
        // takes the matrix's own size.
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            // Pixels are row-major. For example, with w = 200, row 3 starts at index 600.
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The stride w matches the row-major packing above.
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * A printable card: the school name and the QR's title above a 200x200 QR of the contents.
     * Null if the contents can't be encoded.
     */
    public static Bitmap encodeAsBitmapAndString(String contents, String title, String schoolName, Activity activity) {
        Bitmap qr = encodeAsBitmap(contents, 200, 200);
        if (qr == null) {
            return null;
        }
        // Card layout: 300 px wide. The QR at x = 50 is centred (50 + 200 + 50), and its bottom at
        // y = 300 leaves 30 px below.
        Bitmap bitmap = Bitmap.createBitmap(300, 330, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        // Text sizes are raw px, not scaled by screen density.
        paint.setTextSize(15);
        paint.setColor(Color.BLACK);
        // With CENTER alignment, x = 150 is the middle of the text, and y is its baseline. A null
        // name draws nothing.
        canvas.drawText(schoolName == null ? "" : schoolName, 150, 35, paint);
        paint.setTextSize(13);
        paint.setColor(Color.DKGRAY);
        canvas.drawText(title == null ? "" : title, 150, 65, paint);
        canvas.drawBitmap(qr, 50, 100, null);
        return bitmap;
    }
}
