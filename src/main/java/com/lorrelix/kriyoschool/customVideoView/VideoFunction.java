/*
 * Shared helpers and map keys for the video picker screens: building row maps, counting one
 * bucket, formatting a timestamp and converting dp to pixels.
 */
package com.lorrelix.kriyoschool.customVideoView;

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

public class VideoFunction {
    /**
     * Album name that makes SingleVideoFolderActivity list every video unfiltered.
     */
    static final String ALL_MEDIA = "All Media";
    static final String KEY_ALBUM = "album_name";
    static final String KEY_PATH = "path";
    static final String KEY_FOLDER_PATH = "folder_path";
    static final String KEY_COUNT = "date";

    /**
     * Builds the row map VideoFolderAdapter draws and VideoFolderActivity reads on a tap; a
     * HashMap stores null arguments as they are.
     */
    public static HashMap<String, String> mappingInbox(String album, String path, String folderPath, String count) {
        HashMap<String, String> map = new HashMap<>();
        map.put(KEY_ALBUM, album);
        map.put(KEY_PATH, path);
        map.put(KEY_FOLDER_PATH, folderPath);
        map.put(KEY_COUNT, count);
        return map;
    }

    /**
     * Counts rows in both video stores whose bucket name equals albumName exactly; the MergeCursor
     * count is the sum of both. A null name becomes the string "null".
     */
    public static int getCount(Context activity, String albumName) {
        final Uri uriExternal = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        final Uri uriInternal = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Video.VideoColumns.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATE_MODIFIED};
        Cursor cursorExternal = activity.getContentResolver().query(uriExternal,
                projection, MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?", new String[]{String.valueOf(albumName)}, null);
        Cursor cursorInternal = activity.getContentResolver().query(uriInternal,
                projection, MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?", new String[]{String.valueOf(albumName)}, null);
        Cursor cursor = new MergeCursor(new Cursor[]{cursorExternal, cursorInternal});
        int file_count = cursor.getCount();
        return file_count;
    }


    public static String converToTime(String timestamp) {
        long dv = Long.valueOf(timestamp);// its need to be in milisecond
        Date df = new java.util.Date(dv);
        // Uses the default time zone and locale; "0" in UTC gives "01/01 00:00". A non-numeric
        // string makes Long.valueOf throw NumberFormatException.
        String vv = new SimpleDateFormat("dd/MM HH:mm").format(df);
        return vv;
    }

    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // One dp is one pixel at 160 dpi, so 100 dp at 480 dpi is 300 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }
}
