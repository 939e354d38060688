/*
 * Binds the album list into grid cells: each cell shows a cover image, the title with its image
 * count, and, in multi-pick mode, how many photos of that album are selected. Each row is a map
 * built by Function.mappingInbox. The selection map is the same object the activity edits, so
 * calling notifyDataSetChanged redraws the "selected" labels.
 */
package com.lorrelix.kriyoschool.customGalleryView;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorrelix.kriyoschool.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

class AlbumAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private String action;
    /**
     * Album name maps to selected paths; only its key lookup and list sizes are read here.
     */
    private HashMap<String, ArrayList<String>> selImageMap;

    public AlbumAdapter(Activity a, ArrayList<HashMap<String, String>> list, HashMap<String, ArrayList<String>> selImageMap, String action) {

        activity = a;
        data = list;
        this.selImageMap = selImageMap;
        this.action = action;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumViewHolder holder;
        View rowView;
        // PREPARE LISTROW
        if (convertView == null) {
            // New rows are inflated once and keep their views in an AlbumViewHolder tag, and
            // recycled rows reuse those views.
            holder = new AlbumViewHolder();

            LayoutInflater inflater = LayoutInflater.from(activity);
            rowView = inflater.inflate(R.layout.album_row, parent, false);

            holder.galleryImage = rowView.findViewById(R.id.galleryImage);
            holder.gallery_title = rowView.findViewById(R.id.gallery_title);
            holder.gallery_count = rowView.findViewById(R.id.gallery_count);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (AlbumViewHolder) rowView.getTag();
        }

        holder.galleryImage.setId(position);
        holder.gallery_count.setId(position);
        holder.gallery_title.setId(position);

        HashMap<String, String> song = new HashMap<>();
        song = data.get(position);
        try {
            // Example: album "Camera" with count "12" shows "Camera (12)".
            holder.gallery_title.setText(song.get(Function.KEY_ALBUM) + " (" + song.get(Function.KEY_COUNT) + ")");

            if (action.equalsIgnoreCase("little_soldiers.ACTION_IMAGE_MULTIPLE_PICK")) {
                if (!selImageMap.isEmpty()) {

                    // The label is shown only when this album has an entry, e.g. a list of two
                    // paths gives "2 selected".
                    if (selImageMap.containsKey(song.get(Function.KEY_ALBUM))) {
                        holder.gallery_count.setText(selImageMap.get(song.get(Function.KEY_ALBUM)).size() + " selected");
                        holder.gallery_count.setVisibility(View.VISIBLE);
                    } else
                        holder.gallery_count.setVisibility(View.GONE);
                } else
                    holder.gallery_count.setVisibility(View.GONE);
            } else
                holder.gallery_count.setVisibility(View.GONE);

            // The cover is the row's path, loaded from a local file with Glide.
            Glide.with(activity).load(new File(song.get(Function.KEY_PATH))).into(holder.galleryImage);

        } catch (Exception e) {
        }

        // If any binding step throws, the exception is caught and the row is returned as far as it
        // was filled.
        return rowView;
    }

}
