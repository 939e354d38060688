/*
 * Lists the pickup points of a transport route, each row showing the point's name and a time. The
 * route type decides which time is shown and in what colour: "Pickup" shows the pickup time in
 * pink, and any other value shows the drop time in blue. setRouteType switches the type and
 * redraws every row.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.PickupPointModel;

import java.util.ArrayList;
import java.util.List;

public class MyAdapterRecyclerView extends RecyclerView.Adapter<MyAdapterRecyclerView.MyViewHolder> {

    private List<PickupPointModel> mList;
    private String routeType;
    private Context context;

    public MyAdapterRecyclerView(ArrayList<PickupPointModel> mList, String routeType, Context context) {
        this.mList = mList;
        this.routeType = routeType;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        PickupPointModel pickupPointModel = mList.get(position);
        holder.setName(pickupPointModel.getPickuppointName());

        if (routeType.equals("Pickup")) {
            holder.time.setTextColor(context.getResources().getColor(R.color.pink));

            // A null time or the literal text "null" is shown as an empty string; the else branch
            // also clears text left over from a recycled row.
            if(pickupPointModel.getPickupPointtime()!=null && !pickupPointModel.getPickupPointtime().equals("null"))// Check if server send a null value
                holder.time.setText(pickupPointModel.getPickupPointtime());
            else
                holder.time.setText("");
        } else {
            holder.time.setTextColor(context.getResources().getColor(R.color.blue));

            if(pickupPointModel.getDropTime()!=null && !pickupPointModel.getDropTime().equals("null"))// Check if server send a null value
                holder.time.setText(pickupPointModel.getDropTime());
            else
                holder.time.setText("");
        }
    }


    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        if(mList == null)
            return 0;
        else
            return mList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView time;

        public MyViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.programText);
            time = (TextView) view.findViewById(R.id.time);

        }

        public void setName(String name) {
            tvName.setText(name);
        }
    }

    /**
     * Only the route type changes and the list stays the same; notifyDataSetChanged rebinds all
     * rows so the colours and times switch together.
     */
    public void setRouteType(String pickup) {
        this.routeType = pickup;

        notifyDataSetChanged();
    }
}
