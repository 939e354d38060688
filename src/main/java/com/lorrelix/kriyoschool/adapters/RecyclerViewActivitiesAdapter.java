/*
 * Shows a list of activities in a RecyclerView, where each row is a name and an icon taken from an
 * ActivitiesModel. The constructor and setData both store the list and reload the current school
 * from Shared. setData then calls notifyDataSetChanged so every visible row rebinds. The context
 * is held through a WeakReference, so each use calls get() at that moment rather than keeping the
 * context alive.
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
import com.lorrelix.kriyoschool.models.ActivitiesModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.shardpreferences.Shared;

import java.lang.ref.WeakReference;
import java.util.List;

public class RecyclerViewActivitiesAdapter extends RecyclerView.Adapter<RecyclerViewActivitiesAdapter.RecyclerViewHolders> {

    private final static String TAG = "RecyclerViewActivitiesA";
    private List<ActivitiesModel> itemList;
    private WeakReference<Context> mWRContext;
    private Userdata.Details currentSchool;
    private Shared sp = new Shared();

    public RecyclerViewActivitiesAdapter(Context context, List<ActivitiesModel> itemList) {
        this.mWRContext = new WeakReference<>(context);
        this.itemList = itemList;
        currentSchool = sp.getCurrentSchool(mWRContext.get());
    }

    @Override
    public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root means the layout_ attributes on the row's root element are
        // not applied at inflate time.
        View layoutView = LayoutInflater.from(mWRContext.get()).inflate(R.layout.activities_item, null);
        RecyclerViewHolders rcv = new RecyclerViewHolders(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolders holder, int position) {
        // A null entry is skipped, so a recycled holder keeps whatever name and icon it showed
        // before.
        if (itemList.get(position) != null) {
            holder.countryName.setText(itemList.get(position).getName());
            // getPhoto() is used directly as a drawable resource id.
            holder.countryPhoto.setImageResource(itemList.get(position).getPhoto());
        }
    }

    @Override
    public int getItemCount() {
        // itemList must be non-null here because its size is read without a check.
        return this.itemList.size();
    }

    /**
     * Stores the caller's list by reference, so later changes the caller makes to it reach the
     * adapter once it is notified.
     */
    public void setData(List<ActivitiesModel> allItems) {
        this.itemList = allItems;
        currentSchool = sp.getCurrentSchool(mWRContext.get());
        notifyDataSetChanged();
    }

    /**
     * Caches the row's views, looked up once per inflated row so binding does not search the view
     * tree again.
     */
    public class RecyclerViewHolders extends RecyclerView.ViewHolder {
        private TextView countryName;
        private ImageView countryPhoto,perDen;

        public RecyclerViewHolders(View itemView) {
            super(itemView);
            countryName = (TextView) itemView.findViewById(R.id.feature_name);
            countryPhoto = (ImageView) itemView.findViewById(R.id.feature_icon);
            perDen = (ImageView) itemView.findViewById(R.id.per_den);
        }
    }
}
