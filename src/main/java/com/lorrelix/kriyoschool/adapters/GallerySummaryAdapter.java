/*
 * Feeds a ListView-style widget with album summary cards through the BaseAdapter contract. getView
 * reuses an old row when it is given one and finds its child views through a holder kept in the
 * row's tag. It then fills in the cover image, the title, the photo count and the shared status.
 * When an album has no cover URL, the first letter of its title is shown over the image area
 * instead. setImage performs the cover load with Glide, using no disk cache and a 30-second
 * timeout.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.AlbumSummaryModel;

import java.util.ArrayList;

public class GallerySummaryAdapter extends BaseAdapter {
    /**
     * The Activity is used for inflating rows and reading colours, while Glide is given the
     * application context instead.
     */
    private Activity context;
    private ArrayList<AlbumSummaryModel> albumsList;

    public GallerySummaryAdapter(Activity context, ArrayList<AlbumSummaryModel> albumsList) {
        this.context = context;
        this.albumsList = albumsList;
    }

    @Override
    public int getCount() {
        return albumsList.size();
    }

    @Override
    public Object getItem(int position) {
        return albumsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an album if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GalleryViewHolder holder = null;
        // A new row is inflated and its holder stored in the tag only once. Recycled rows get
        // their holder back from the tag. Both paths clear the image so that the previous album's
        // cover is not shown while the new one loads.
        if (convertView == null) {
            holder = new GalleryViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.gallery_summary_item, parent, false);
            holder.albumImage = (ImageView) convertView.findViewById(R.id.galleryImage);
            holder.albumText= (TextView) convertView.findViewById(R.id.galleryText);
            holder.albumName = (TextView) convertView.findViewById(R.id.gallery_title);
            holder.albumCount = (TextView) convertView.findViewById(R.id.gallery_count);
            holder.isAlbumShared= (TextView)convertView.findViewById(R.id.is_shared_text);
            holder.albumImage.setImageDrawable(null);
            convertView.setTag(holder);
        } else {
            holder = (GalleryViewHolder) convertView.getTag();
            holder.albumImage.setImageDrawable(null);
        }

        final AlbumSummaryModel model = albumsList.get(position);

        // The letter view is hidden first, because a recycled row may still show the letter from
        // an album that had no cover.
        holder.albumText.setVisibility(View.GONE);
        // This load runs before the empty-URL check, so rows without a cover also pass through
        // Glide and its placeholder.
        setImage(model.getFolderPic(),holder.albumImage);
        // Without a cover picture, show the album title's first letter instead
        if (model.getFolderPic()==null || model.getFolderPic().isEmpty())
        {
            holder.albumText.setVisibility(View.VISIBLE);
            // An empty folder title shows no letter.
            holder.albumText.setText(model.getFolderTitle().isEmpty() ? "" : String.valueOf(model.getFolderTitle().charAt(0)));
        }

        holder.albumName.setText(model.getFolderTitle());
        // A count of 12 gives "12 photos". A count of 1 still gets the plural form.
        holder.albumCount.setText(String.valueOf(model.getAttachmentsCount())+" photos");
        // Any programs count above zero marks the album as shared in green. A count of zero or
        // below shows "Not Shared" in pink.
        if (model.getProgramsCount()>0){
            holder.isAlbumShared.setText("Shared");
            holder.isAlbumShared.setTextColor(ColorStateList.valueOf(context.getResources().getColor(R.color.food_green)));

        }else {
            holder.isAlbumShared.setText("Not Shared");
            holder.isAlbumShared.setTextColor(ColorStateList.valueOf(context.getResources().getColor(R.color.home_pink_color)));

        }

        return convertView;
    }
    public void setImage(String url, ImageView image) {
        // DiskCacheStrategy.NONE means covers are not written to disk, so every new load fetches
        // over the network again unless Glide's memory cache holds the image.
        RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).timeout(30000);

        // Both listener callbacks return false, which leaves Glide to complete the request its
        // default way by putting the image or error result into the target view.
        Glide.with(context.getApplicationContext()).load(url).placeholder(R.drawable.photos_background).apply(requestOptions).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        }).into(image);
    }

    /**
     * This is a plain holder object attached through setTag, so that findViewById runs only when a
     * row is first inflated.
     */
    public class GalleryViewHolder {
        private ImageView albumImage;
        private TextView albumName;
        private TextView  albumCount;
        private TextView isAlbumShared;

        private TextView albumText;
    }
}
