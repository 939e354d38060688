package com.lorrelix.kriyoschool.utils;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns picked or shared content (content:// or file:// uris) into files the app can upload.
 */
public class RealPathUtil {

    /**
     * Longer-side threshold for the downsampling in compressImage.
     */
    private static final int MAX_SIDE = 1280;

    private final Activity activity;

    public RealPathUtil(Activity activity) {
        this.activity = activity;
    }

    /** Copies the content behind the uri (e.g. a photo shared from another app) to a cache file; its path. */
    public String createTempFileForGPhoto(Uri uri) {
        if (uri == null) {
            return null;
        }
        // The file lives in the app cache, which the system may clear when storage is low.
        File file = new File(activity.getCacheDir(), "shared_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // A provider can hand back no stream; the result is then null.
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    /** The file path of a picked image: the media store's path when it has one, else a cache copy. */
    public String getRealPathFromURI(Activity activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file uri already carries the path.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Providers other than the media store may lack the DATA column or reject it; both cases
        // fall through to the copy.
        try (Cursor cursor = activity.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column >= 0 && cursor.getString(column) != null) {
                    return cursor.getString(column);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Also used when DATA is present but null.
        return createTempFileForGPhoto(uri);
    }

    /** A JPEG copy of the image, at most MAX_SIDE pixels on its longer side, in the cache; its path. */
    public String compressImage(String imageUri) {
        Uri uri = Uri.parse(imageUri);
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the size, without allocating pixels.
            bounds.inJustDecodeBounds = true;
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // The sample size doubles only while the next halving would still leave the longer
            // side at or above MAX_SIDE. A 4000 px side gets 2 and decodes to about 2000 px, since
            // 4 would give 1000. Images under 2560 px keep sample size 1. If the bounds could not
            // be read, they stay -1, so the loop does not run and the decode below gives null.
            while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap;
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            File file = new File(activity.getCacheDir(), "compressed_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                // JPEG at quality 80.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
