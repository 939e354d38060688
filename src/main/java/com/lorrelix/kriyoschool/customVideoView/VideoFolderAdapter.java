/*
 * Binds each folder map to a grid cell showing a small picture, the folder name and its video
 * count. It reads the list it is given by reference, and VideoFolderActivity clears that same list
 * before each reload.
 */
package com.lorrelix.kriyoschool.customVideoView;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lorrelix.kriyoschool.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

class VideoFolderAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;

    public VideoFolderAdapter(Activity a, ArrayList<HashMap<String, String>> b) {
        activity = a;
        data = b;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Recycled cells keep a VideoFolderViewHolder in the tag, so the three child views are looked
     * up only when a cell is first inflated.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final VideoFolderViewHolder holder;
        if (convertView == null) {
            holder = new VideoFolderViewHolder();
            vi = LayoutInflater.from(activity).inflate(
                    R.layout.video_folder_item_lay, parent, false);
            holder.videoThumnail = (ImageView) vi.findViewById(R.id.videoImage);
            holder.videoTitle = (TextView) vi.findViewById(R.id.video_title);
            holder.videoCount = (TextView) vi.findViewById(R.id.video_count);
            vi.setTag(holder);
        } else {
            holder = (VideoFolderViewHolder) vi.getTag();
        }

        // Each bind overwrites the three views' ids with the row position.
        holder.videoThumnail.setId(position);
        holder.videoTitle.setId(position);
        holder.videoCount.setId(position);
        HashMap<String, String> song = new HashMap<>();
        // song becomes the map at this position, built by VideoFunction.mappingInbox.
        song = data.get(position);
        try {

            holder.videoTitle.setText(song.get(VideoFunction.KEY_ALBUM));
            // The count arrives as a decimal string, e.g. "5", stored under KEY_COUNT.
            holder.videoCount.setText(song.get(VideoFunction.KEY_COUNT));
            RequestOptions requestOptions = new RequestOptions();
            // Crops to fill the cell, decodes at 100 by 100 pixels and keeps the fetched source
            // data in Glide's disk cache.
            requestOptions.centerCrop().override(100,100).diskCacheStrategy(DiskCacheStrategy.DATA);
            Glide.with(activity)
                    .asBitmap()
                    .load(Uri.fromFile(new File(song.get(VideoFunction.KEY_PATH))))
                    .apply(requestOptions)
                    .into(holder.videoThumnail);

        } catch (Exception e) {
        }

        return vi;
    }

}
