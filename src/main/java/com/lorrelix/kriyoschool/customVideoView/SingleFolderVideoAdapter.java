/*
 * Feeds a GridView with one cell per video file path, drawing each file into its cell with Glide.
 * The constructor keeps the caller's list itself, so the grid shows later changes to that list
 * only after notifyDataSetChanged is called.
 */
package com.lorrelix.kriyoschool.customVideoView;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lorrelix.kriyoschool.R;

import java.io.File;
import java.util.ArrayList;

class SingleFolderVideoAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Absolute file paths; each grid position is an index into this list.
     */
    private ArrayList<String> videosList;


    public SingleFolderVideoAdapter(Activity a, ArrayList<String> videoList) {
        activity = a;
        videosList = videoList;

    }

    public int getCount() {
        return videosList.size();
    }

    public Object getItem(int position) {
        return videosList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled cell carries its holder in the tag, so the layout is inflated and findViewById
     * runs only for new cells.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final SingleVideoViewHolder holder;
        if (convertView == null) {
            holder = new SingleVideoViewHolder();
            vi = LayoutInflater.from(activity).inflate(
                    R.layout.single_folder_video_item_lay, parent, false);
            holder.galleryImage = (ImageView) vi.findViewById(R.id.galleryImage);
            vi.setTag(holder);
        } else {
            holder = (SingleVideoViewHolder) vi.getTag();
        }

        holder.galleryImage.setId(position);
        String song = videosList.get(position);
        try {
            Glide.with(activity)
                    .load(new File(song)).into(holder.galleryImage);
        } catch (Exception e) {
        } 
        return vi;
    }

}
