/*
 * Lists pickup points, one row each, showing the point's name, pickup time and drop time. The list
 * is held by reference and read directly by onBindViewHolder and getItemCount, so the caller must
 * notify the adapter after changing it.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.PickupPointModel;
import com.lorrelix.kriyoschool.views.CustomFontTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PickupListAdapter extends RecyclerView.Adapter<PickupListAdapter.MyViewHolder> {
    /**
     * A WeakReference does not stop the Context from being garbage-collected.
     */
    private WeakReference<Context> mWRContext;
    private ArrayList<PickupPointModel> pickupPointModels;

    public PickupListAdapter(Context mContext, ArrayList<PickupPointModel> pickupPointList) {
        this.pickupPointModels = pickupPointList;
        mWRContext = new WeakReference<>(mContext);
    }


    @Override
    public PickupListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pickuppoints_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        PickupPointModel pickupPointModel = pickupPointModels.get(position);
        String programName = pickupPointModel.getPickuppointName();
        holder.programName.setText(programName);
        // Each time shows "-" when its value is Java null or the literal text "null". Otherwise
        // the value follows the label unchanged, so "08:30" shows "Pickup Time : 08:30"; the drop
        // time works the same way.
        if(pickupPointModel.getPickupPointtime()!=null && !pickupPointModel.getPickupPointtime().equals("null"))
            holder.pickupTime.setText("Pickup Time : "+pickupPointModel.getPickupPointtime());
        else holder.pickupTime.setText("Pickup Time : -");
        if(pickupPointModel.getDropTime()!=null && !pickupPointModel.getDropTime().equals("null"))
            holder.dropTime.setText("Drop Time : "+pickupPointModel.getDropTime());
        else holder.dropTime.setText("Drop Time : -");
    }

    @Override
    public int getItemCount() {
        return pickupPointModels.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * The casts below need these three ids to be CustomFontTextView in pickuppoints_item.
         */
        CustomFontTextView programName,pickupTime,dropTime;
        View view;

        public MyViewHolder(View view) {
            super(view);

            programName = (CustomFontTextView) view.findViewById(R.id.programText);
            pickupTime = (CustomFontTextView)view.findViewById(R.id.pickup_time);
            dropTime = (CustomFontTextView)view.findViewById(R.id.drop_time);
            this.view = view;
        }
    }
}
