/*
 * Shows drivers as name-and-photo cells and marks those found in the previously selected list
 * passed in. Binding a row also feeds the fragment's selectedList: each bound driver whose id is
 * in that list is added there once, so the fragment's selection builds up as rows are displayed
 * rather than in one pass. The adapter never changes its own two lists; it only reads items and
 * the previous selection, and writes to frag.selectedList.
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
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.fragments.AddDriversFragment;
import com.lorrelix.kriyoschool.models.DriverModel;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.shardpreferences.Shared;

import java.util.ArrayList;

public class RouteDriverAdapter extends RecyclerView.Adapter<RouteDriverAdapter.ViewHolder> {
    private ArrayList<DriverModel> items;
    private Context context;
    private int previousPosition = -1;
    private boolean flagFirstItemSelected = false;
    Shared sp = new Shared();
    RecyclerView mRecyclerList;
    private static final String TAG = "RouteDriverAdapter";
    private AddDriversFragment frag;
    /**
     * Previously selected drivers; a row gets the check mark when its driver id matches one of
     * these.
     */
    private ArrayList<DriverModel> star;

    public RouteDriverAdapter(Context context, ArrayList<DriverModel> items, ArrayList<DriverModel> priviesselectedList, AddDriversFragment frag, RecyclerView mRecyclerList) {
        this.context = context;
        this.items = items;
        this.star = priviesselectedList;
        this.frag = frag;
        this.mRecyclerList = mRecyclerList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.program_staff_select, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final DriverModel item = items.get(position);
        // The context must be a MainActivity, because the name is capitalised through it; any
        // other context makes this cast throw. The capitalised name is then shortened by
        // getTenCharPerLineString.
        holder.staffName.setText(getTenCharPerLineString(((MainActivity) context).captilizeFirstLetter(item.getDrivername())));

        AppController.getInstance().setImageThumbNailCircle(item.getDriverpic(), R.drawable.vector_act_drivers, holder.staffPhoto, 60, 60);

        // A starred driver is added to frag.selectedList only if no driver with its id is there yet.
        if (this.star.size() > 0) {
            if (contains(star, item.getDriverid())) {
                if (!hasDriverId(frag.selectedList, item.getDriverid())) {
                    frag.selectedList.add(item);
                }
                holder.check.setVisibility(View.VISIBLE);
            } else {
                // Every branch sets the check visibility, because a recycled holder may still show
                // the mark from the driver it was last bound to.
                holder.check.setVisibility(View.GONE);
            }
        } else {
            holder.check.setVisibility(View.GONE);
        }


    }

    /**
     * Linear scan by driver id; an empty list gives false.
     */
    boolean contains(ArrayList<DriverModel> star2, String name) {
        for (DriverModel item : star2) {
            if (item.getDriverid().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same id scan as contains, but it compares from the given id and accepts any Iterable, here
     * the fragment's selectedList. This keeps a driver from being added twice when its row is
     * bound again on scroll.
     */
    private boolean hasDriverId(Iterable<DriverModel> list, String id) {
        for (DriverModel d : list) {
            if (id.equals(d.getDriverid())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView staffName;
        ImageView staffPhoto, check;

        public ViewHolder(final View itemView) {
            super(itemView);
            staffName = (TextView) itemView.findViewById(R.id.grid_text);
            staffPhoto = (ImageView) itemView.findViewById(R.id.grid_image);
            check = (ImageView) itemView.findViewById(R.id.check);
        }
    }


    /**
     * Names longer than 13 characters are cut to their first 13 plus "..", so a 16-character name
     * becomes 15 characters. A name of 13 or fewer comes back unchanged.
     */
    public String getTenCharPerLineString(String realString) {
        if (realString.length() > 13) {
            String shortString = realString.substring(0, 13) + "..";
            return shortString;
        } else
            return realString;
    }

}
