/*
 * Shows a read-only list or grid of image paths, loading each into its cell through AppController
 * with R.drawable.placeholder as the placeholder image. Rows are recycled through a holder kept in
 * the view tag, and nothing in a row responds to taps.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.network.AppController;

import java.util.ArrayList;

public class AlbumPhotosAdapter extends BaseAdapter {
    private ArrayList<String> photosList;
    private Context context;

    public AlbumPhotosAdapter(Activity context, ArrayList<String> photosList) {
        this.context = context;
        this.photosList = photosList;
    }


    @Override
    public int getCount() {
        return photosList.size();
    }

    @Override
    public Object getItem(int position) {
        return photosList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change whenever photosList is reordered or shortened.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoViewHolder photoViewHolder;
        View row = convertView;

        // A row is inflated only when no recycled view is supplied; a reused row keeps its holder
        // in the tag.
        if (row == null) {
            photoViewHolder = new PhotoViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(R.layout.album_photos_item_lay, parent, false);
            photoViewHolder.albumImage = row.findViewById(R.id.galleryImage);
            row.setTag(photoViewHolder);
        } else {
            photoViewHolder = (PhotoViewHolder) row.getTag();
        }
        final String path = photosList.get(position);
        // This runs on every call, recycled or not, so a reused cell is pointed at the path for
        // its new position instead of keeping the old picture.
        AppController.getInstance().setImage(path, R.drawable.placeholder, photoViewHolder.albumImage);

        return row;
    }

    public class PhotoViewHolder {

        private ImageView albumImage;
    }
}
