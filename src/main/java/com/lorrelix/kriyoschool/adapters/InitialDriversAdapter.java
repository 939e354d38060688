/*
 * Shows drivers as a grid of tiles, each with a name and a round thumbnail. The name is shortened
 * before display by getTenCharPerLineString. The photo is loaded through AppController at 60 by
 * 60, with vector_act_drivers as the placeholder.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.DriverModel;
import com.lorrelix.kriyoschool.network.AppController;

import java.util.ArrayList;
import java.util.List;

public class InitialDriversAdapter extends RecyclerView.Adapter<InitialDriversAdapter.RecyclerViewHolders> {

    private List<DriverModel> itemList;
    private Context context;


    public InitialDriversAdapter(Context context, List<DriverModel> rowListItem) {

        this.itemList = rowListItem;
        this.context = context;
    }


    @Override
    public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {

        View layoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.staff_container, null);
        RecyclerViewHolders rcv = new RecyclerViewHolders(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolders holder, int position) {

        DriverModel staffModel = itemList.get(position);
        // Long names are cut here so the tile label stays short.
        holder.staffName.setText(getTenCharPerLineString(staffModel.getDrivername()));
        AppController.getInstance().setImageThumbNailCircle(staffModel.getDriverpic(), R.drawable.vector_act_drivers,
                holder.staffPhoto, 60, 60);

    }

    @Override
    public int getItemCount() {
        return this.itemList.size();
    }

    public class RecyclerViewHolders extends RecyclerView.ViewHolder {
        public TextView staffName;
        public ImageView staffPhoto;

        public RecyclerViewHolders(View itemView) {
            super(itemView);
            staffName = itemView.findViewById(R.id.grid_text);
            staffPhoto = itemView.findViewById(R.id.grid_image);
        }
    }

    /**
     * Keeps at most 13 characters and appends "..", so a 20-character name becomes 15 characters.
     * Names of 13 characters or fewer are returned unchanged. data must not be null, since
     * length() is called on it directly.
     */
    public String getTenCharPerLineString(String data) {
        if (data.length() > 13) {
            data = data.substring(0, 13) + "..";
        }
        return data;
    }

    /**
     * Linear search by driver id that returns true on the first match and false for an empty list.
     * Every driver id in the list must be non-null, because equals is called on it.
     */
    boolean contains(ArrayList<DriverModel> items2, String item) {

        for (DriverModel staff : items2) {
            if (staff.getDriverid().equals(item)) {
                return true;
            }
        }
        return false;
    }
}
