/*
 * Caches a gallery row's image view and check-mark view for reuse.
 */
package com.lorrelix.kriyoschool.customGalleryView;

import android.widget.ImageView;

class SingleAlbumViewHolder {
    ImageView galleryImage, checkBox;
}
