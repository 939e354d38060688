/*
 * Caches a folder cell's picture, title and count views for reuse.
 */
package com.lorrelix.kriyoschool.customVideoView;

import android.widget.ImageView;
import android.widget.TextView;

class VideoFolderViewHolder {
    ImageView videoThumnail;
    TextView videoTitle, videoCount;
}
