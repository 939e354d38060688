package com.lorrelix.kriyoschool.remote;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.IOException;

/**
 * Hands a downloaded or picked attachment to another app for viewing. The type is the app's
 * attachment type ("pdf", "image", "audio", "video"); anything else is offered to any app.
 * When no app can open it, startActivity throws ActivityNotFoundException to the caller.
 */
public class FileOpen {

    public static void openFile(Activity context, Uri uri, String type) throws IOException {
        String mimeType;
        if ("pdf".equals(type)) {
            mimeType = "application/pdf";
        } else if ("image".equals(type)) {
            mimeType = "image/*";
        } else if ("audio".equals(type)) {
            mimeType = "audio/*";
        } else if ("video".equals(type)) {
            mimeType = "video/*";
        } else {
            mimeType = "*/*";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        // Lets the receiving app read a content uri from this app; without the grant it cannot
        // open the file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
