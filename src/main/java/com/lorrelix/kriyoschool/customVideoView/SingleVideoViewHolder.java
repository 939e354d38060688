/*
 * Holds a video cell's image view so recycled cells skip findViewById.
 */
package com.lorrelix.kriyoschool.customVideoView;

import android.widget.ImageView;

class SingleVideoViewHolder {
    ImageView galleryImage;
}
