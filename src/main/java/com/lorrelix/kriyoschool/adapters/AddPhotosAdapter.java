/*
 * Fills a list or grid with image paths, loading each cell's picture through AppController and
 * showing a delete icon that reports the cell's path to DeleteListener2. Cells are reused through
 * a holder stored in the view tag.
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

public class AddPhotosAdapter extends BaseAdapter {
    private ArrayList<String> photosList;
    private Context context;
    private DeleteListener2 mdeleteListener;

    public AddPhotosAdapter(Activity context, ArrayList<String> photosList, DeleteListener2 mdeleteListener) {
        this.context = context;
        this.photosList = photosList;
        this.mdeleteListener = mdeleteListener;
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
        // The position doubles as the id, so ids shift when photos are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoViewHolder photoViewHolder;
        View row = convertView;

        // A new row is inflated only when no recycled view is offered. Otherwise the holder saved
        // in the tag avoids repeating findViewById.
        if (row == null) {
            photoViewHolder = new PhotoViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(R.layout.add_photos_item_lay, parent, false);
            photoViewHolder.albumImage = row.findViewById(R.id.galleryImage);
            photoViewHolder.delete = row.findViewById(R.id.delete_icon);
            row.setTag(photoViewHolder);
        } else {
            photoViewHolder = (PhotoViewHolder) row.getTag();
        }
        final String path = photosList.get(position);
        AppController.getInstance().setImage(path, R.drawable.placeholder, photoViewHolder.albumImage);
        // The click listener is re-set on each call, so a reused row reports its current path and
        // not the one it was first built for. The adapter removes nothing itself; that is left to
        // the listener.
        photoViewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mdeleteListener.onDeleted(path);
            }
        });

        return row;
    }

    public class PhotoViewHolder {

        private ImageView albumImage,delete;
    }

    public interface DeleteListener2 {
        void onDeleted(String url);
    }
}
