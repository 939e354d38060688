/*
 * Lists a route's pickup points as bordered text rows with a time beside each, and highlights
 * those also found in a second, selected list. The route type picks which time and colour are
 * shown: "Pickup" gives the pickup time in pink, and any other value gives the drop time in blue.
 * Selection is matched by pickup point name, and setSelectedData swaps the selected list and
 * redraws every row.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.PickupPointModel;

import java.util.ArrayList;

public class RoutePickupAdapter extends RecyclerView.Adapter<RoutePickupAdapter.ViewHolder> {
    Context context;
    /**
     * programnames holds the rows shown; privies holds the selected points and is used only for
     * highlighting.
     */
    ArrayList<PickupPointModel> programnames, privies;
    public int count = 1;
    String mRouteType;

    public RoutePickupAdapter(Context context, ArrayList<PickupPointModel> programnames, ArrayList<PickupPointModel> privies, String routeType) {
        this.context = context;
        this.programnames = programnames;
        this.privies = privies;
        this.mRouteType = routeType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_text, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final PickupPointModel item = programnames.get(position);
        String pickuppointName = item.getPickuppointName();
        holder.wordName.setText(pickuppointName);

        // The comparison is exact and case-sensitive, so only the string "Pickup" selects pickup
        // times.
        if (mRouteType.equals("Pickup")) {
            holder.time.setTextColor(context.getResources().getColor(R.color.pink));
            // A time that is null or the literal text "null" shows as empty. Setting "" also
            // clears any time left in a recycled row.
            if (item.getPickupPointtime() != null && !item.getPickupPointtime().equals("null")) {
                holder.time.setText(item.getPickupPointtime());
            } else {
                holder.time.setText("");
            }
        } else {
            holder.time.setTextColor(context.getResources().getColor(R.color.blue));
            if (item.getDropTime() != null && !item.getDropTime().equals("null")) {
                holder.time.setText(item.getDropTime());
            } else {
                holder.time.setText("");
            }
        }

        // Both the background and the name colour are set in each branch, so a recycled row never
        // keeps the highlight of its earlier point. An empty selection leaves every row plain.
        if (this.privies.size() > 0) {
            if (contains(privies, item.getPickuppointName())) {
                holder.lay.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.text_view_last_select_border));
                holder.wordName.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                holder.lay.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.border));
                holder.wordName.setTextColor(context.getResources().getColor(R.color.ash));
            }
        } else {
            holder.lay.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.border));
            holder.wordName.setTextColor(context.getResources().getColor(R.color.ash));
        }
    }

    /**
     * Matches by name, so when one point is selected, every point sharing its name is highlighted
     * too.
     */
    boolean contains(ArrayList<PickupPointModel> star2, String name) {
        for (PickupPointModel item : star2) {
            if (item.getPickuppointName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return programnames.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView wordName;
        TextView time;
        LinearLayout lay;

        public ViewHolder(View view) {
            super(view);
            wordName = (TextView) view.findViewById(R.id.programText);
            time = (TextView) view.findViewById(R.id.time);
            lay = view.findViewById(R.id.lay);
        }
    }

    /**
     * Replaces the selection by reference and calls notifyDataSetChanged, so every visible row
     * rebinds with the new highlight.
     */
    public void setSelectedData(ArrayList<PickupPointModel> programsModelArrayList) {
        this.privies = programsModelArrayList;
        notifyDataSetChanged();
    }
}
