/*
 * Holds an album row's thumbnail and two labels so AlbumAdapter can reuse them.
 */
package com.lorrelix.kriyoschool.customGalleryView;

import android.widget.ImageView;
import android.widget.TextView;

class AlbumViewHolder {
    ImageView galleryImage;
    TextView gallery_count, gallery_title;
}
