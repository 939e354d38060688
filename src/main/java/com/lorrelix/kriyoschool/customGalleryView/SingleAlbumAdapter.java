/*
 * Backs a list of image rows: each row loads the file at its data entry's "path" key with Glide
 * and shows a check mark only in multiple-pick mode for paths in the selection list.
 * changeSelection toggles a path in that list when a row is tapped, and getSelected hands the same
 * list back. The selection list is the caller's own object and is changed in place, so the caller
 * sees every add and remove.
 */
package com.lorrelix.kriyoschool.customGalleryView;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.network.AppController;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

class SingleAlbumAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, String>> data;
    private Activity activity;
    private ArrayList<String> alreadySelectedList;
    /**
     * Only the multiple-pick action string, compared ignoring case, can make check marks visible;
     * any other value keeps them hidden.
     */
    private String action;

    public SingleAlbumAdapter(Activity activity, ArrayList<HashMap<String, String>> arrayList, ArrayList<String> alreadySelectedList, String action) {
        this.activity = activity;
        this.data = arrayList;
        this.alreadySelectedList = alreadySelectedList;
        this.action = action;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView when one is given and keeps its holder in the view tag; a new row is
     * inflated only when no recycled view exists.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        SingleAlbumViewHolder holder;
        if (convertView == null) {
            holder = new SingleAlbumViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.single_album_row, parent, false);

            holder.galleryImage = (ImageView) convertView.findViewById(R.id.galleryImage);
            holder.checkBox = (ImageView) convertView.findViewById(R.id.check_box);

            convertView.setTag(holder);
        } else {
            holder = (SingleAlbumViewHolder) convertView.getTag();
        }

        holder.galleryImage.setId(position);
        HashMap<String, String> song = new HashMap<>();
        song = data.get(position);
        try {
            Glide.with(activity).load(new File(song.get("path"))).into(holder.galleryImage);
            // Visibility is set on every branch because a recycled row still carries the
            // check-mark state of the row it last showed.
            if (action.equalsIgnoreCase("little_soldiers.ACTION_IMAGE_MULTIPLE_PICK")) {
                if (isAlreadySelected(song.get("path"))) {
                    holder.checkBox.setVisibility(View.VISIBLE);
                } else {
                    holder.checkBox.setVisibility(View.GONE);
                }
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
        return convertView;
    }


    private boolean isAlreadySelected(String path) {
        if (alreadySelectedList.size() > 0) {
            return alreadySelectedList.contains(path);
        }
        return false;
    }

    /**
     * Toggles the tapped row: a selected path is removed and its mark hidden; otherwise it is
     * added only while selections here plus alreadySelCount stay under maxLimit. With maxLimit 5,
     * alreadySelCount 2 and three paths listed, 3 + 2 = 5 is not below 5, so a toast is shown
     * instead. v must be a row built by getView, since its tag is read as the holder.
     */
    public void changeSelection(View v, int position, int maxLimit, int alreadySelCount) {
        if (isAlreadySelected(data.get(position).get("path"))) {
            alreadySelectedList.remove(data.get(position).get("path"));
            ((SingleAlbumViewHolder) v.getTag()).checkBox.setVisibility(View.GONE);
        } else {
            if (alreadySelectedList.size() + alreadySelCount < maxLimit) {
                alreadySelectedList.add(data.get(position).get("path"));
                ((SingleAlbumViewHolder) v.getTag()).checkBox.setVisibility(View.VISIBLE);
            } else {
                AppController.getInstance().setToast("Maximum limit is " + maxLimit + " photos");
            }
        }
    }

    /**
     * Returns the live list that changeSelection edits, not a copy.
     */
    public ArrayList<String> getSelected() {
        return alreadySelectedList;
    }
}
