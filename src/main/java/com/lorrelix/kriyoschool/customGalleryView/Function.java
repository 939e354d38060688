/*
 * Shared helpers for the gallery screens: a builder for the row maps that both activities and
 * adapters read through these keys, a MediaStore image count by bucket name, a timestamp formatter
 * and a dp-to-pixel converter.
 */
package com.lorrelix.kriyoschool.customGalleryView;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class Function {

    static final String KEY_ALBUM = "album_name";
    static final String KEY_PATH = "path";
    /**
     * Holds the count string for album rows, e.g. "7"; for image rows it is null.
     */
    static final String KEY_COUNT = "date";
    /**
     * This album name makes AlbumActivity query all images instead of filtering by folder.
     */
    static final String ALL_MEDIA = "All Media";
    static final String KEY_FOLDER_PATH = "folder_path";

    /**
     * Every row in this package is built here, so all four keys are always present, even when
     * their values are null.
     */
    public static HashMap<String, String> mappingInbox(String album, String path, String folderpath, String count) {

        HashMap<String, String> map = new HashMap<>();
        map.put(KEY_ALBUM, album);
        map.put(KEY_PATH, path);
        map.put(KEY_FOLDER_PATH, folderpath);
        map.put(KEY_COUNT, count);
        return map;
    }

    /**
     * Counts rows in both image stores whose bucket display name equals album_name exactly. Both
     * cursors are closed by try-with-resources, and any exception gives 0.
     */
    public static int getCount(Context c, String album_name) {

        Uri external = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri internal = MediaStore.Images.Media.INTERNAL_CONTENT_URI;

        int totalCount = 0;
        String[] projection = {MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_MODIFIED};

        try (Cursor cursor = c.getContentResolver().query(external, projection, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " = ?",
                new String[]{album_name}, null);
             Cursor cursor1 = c.getContentResolver().query(internal, projection, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " = ?",
                     new String[]{album_name}, null)) {
            Cursor cursor2 = new MergeCursor(new Cursor[]{cursor, cursor1});
            totalCount = cursor2.getCount();

        } catch (Exception e) {
        }
        return totalCount;

    }

    /**
     * Treats timestamp as epoch milliseconds and formats it with the default time zone;
     * non-numeric text throws NumberFormatException.
     */
    public static String converToTime(String timestamp) {

        long l = Long.parseLong(timestamp);
        Date date = new Date(l);

        return new SimpleDateFormat("dd/MM HH:mm").format(date);
    }

    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by density relative to the 160 dpi baseline, e.g. 10 dp at 320 dpi gives 20 px.
        return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
