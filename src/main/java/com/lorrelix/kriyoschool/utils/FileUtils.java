package com.lorrelix.kriyoschool.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for attachments: turning picked or captured URIs into file paths and names, making
 * temporary copies for upload, and writing size-bounded JPEG copies of photos. A path argument may
 * be a content:// or file:// URI string or a plain file path.
 */
public class FileUtils {

    private final Context context;

    public FileUtils(Context context) {
        this.context = context;
    }

    /** The name the file is shown under: the provider's display name, else the last path segment. */
    public static String getFileName(Uri uri, Context context) {
        String name = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        return name;
    }

    /**
     * A copy of the file in the app's cache, under its own name, for measuring and uploading; null
     * when it can't be read.
     */
    public static File getTempFile(Context context, String uriString) {
        Uri uri = Uri.parse(uriString);
        String name = getFileName(uri, context);
        if (name != null) {
            // Only the last segment of the display name is kept, and "." and ".." are rejected, so
            // the copy always lands directly in cache/temp.
            name = new File(name).getName();
        }
        if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")) {
            return null;
        }
        File dir = new File(context.getCacheDir(), "temp");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // A file of the same name from an earlier copy is overwritten.
        File tempFile = new File(dir, name);
        try (InputStream in = open(context, uriString); OutputStream out = new FileOutputStream(tempFile)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A partial copy is removed, so no half-written file is left under that name.
            tempFile.delete();
            return null;
        }
        return tempFile;
    }

    /**
     * Writes a JPEG copy of the image scaled down to fit maxWidth x maxHeight (never up), turned
     * upright by its EXIF orientation, and returns its path; null when the image can't be read.
     */
    public String compressImage(String imageUri, int maxWidth, int maxHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only the size, without decoding pixels.
            options.inJustDecodeBounds = true;
            try (InputStream in = open(context, imageUri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sampleSize = 1;
            // Doubles while both halved sides still reach the bounds. 4000x3000 with 1000x1000:
            // 2000x1500 passes, 1000x750 doesn't, so sampleSize 2 decodes about 2000x1500, scaled
            // by 0.5 to 1000x750.
            while (options.outWidth / (sampleSize * 2) >= maxWidth && options.outHeight / (sampleSize * 2) >= maxHeight) {
                sampleSize *= 2;
            }
            // New options, so inJustDecodeBounds is off for the real decode.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap;
            try (InputStream in = open(context, imageUri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            // Capped at 1 so an image already inside the bounds is never enlarged.
            float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            int orientation;
            // Each decode uses up its stream, so the file is opened a third time for EXIF.
            try (InputStream in = open(context, imageUri)) {
                orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            }
            // Scaling comes before rotation, so the bounds apply to the stored width and height;
            // mirrored orientations stay as stored.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            File dir = new File(context.getCacheDir(), "compressed");
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            File out = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream os = new FileOutputStream(out)) {
                scaled.compress(Bitmap.CompressFormat.JPEG, 80, os);
            }
            return out.getAbsolutePath();
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Deletes the file and its media-store entry, if it has one. */
    public void deleteImage(File file, Context activity) {
        if (file == null) {
            return;
        }
        try {
            // Removes media-store rows whose data path is this file; a failure is logged and the
            // file is still deleted.
            activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (file.exists()) {
            file.delete();
        }
    }

    public String getRealPathFromURI(String contentUri) {
        return getPath(contentUri);
    }

    public String getAudioRealPathFromURI(String contentUri) {
        return getPath(contentUri);
    }

    public String getRealVideoPathFromURI(String contentUri) {
        return getPath(contentUri);
    }

    /**
     * The file path behind the URI: the media store's data column for content:// URIs (null when
     * it has none), the path of a file:// URI, or the text itself when it is already a path.
     */
    private String getPath(String uriString) {
        if (uriString == null) {
            return null;
        }
        Uri uri = Uri.parse(uriString);
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        return uriString;
    }

    private static InputStream open(Context context, String uriString) throws IOException {
        Uri uri = Uri.parse(uriString);
        if (uri.getScheme() == null) {
            return new FileInputStream(uriString);
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            // A null stream becomes an IOException, so callers handle it like any other read
            // failure.
            throw new IOException("Can't open " + uriString);
        }
        return in;
    }
}
