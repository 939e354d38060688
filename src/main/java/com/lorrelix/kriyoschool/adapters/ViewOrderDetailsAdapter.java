/*
 * Lists the items of an order, one row per OrderItemCustomModel, and the first child's bundle ID
 * decides whether a row is a single item or a bundle. A single item shows its own name and
 * quantity with its line cost. A bundle shows its bundle name and its quantity, with a nested list
 * of its children built by OrderItemsChildAdapter. Every row's header joins the name and an " @INR
 * " cost into one styled text, and all nested lists draw from one shared view pool.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.OrderItemCustomModel;
import com.lorrelix.kriyoschool.models.ViewOrderModel;

import java.util.ArrayList;

public class ViewOrderDetailsAdapter extends RecyclerView.Adapter<ViewOrderDetailsAdapter.ViewHolder> {

    private Activity mContext;
    private ArrayList<OrderItemCustomModel> orderItemsList;
    /**
     * One pool is handed to every row's nested list, so child row views can be reused across rows
     * instead of each nested list keeping its own.
     */
    private RecyclerView.RecycledViewPool recycledViewPool;

    public ViewOrderDetailsAdapter(Activity mContext, ArrayList<OrderItemCustomModel> orderItemsList) {

        this.mContext = mContext;
        this.orderItemsList = orderItemsList;
        recycledViewPool = new RecyclerView.RecycledViewPool();

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View dashboardCardView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_order_dt_item_lay, parent, false);
        return new ViewHolder(dashboardCardView);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        String cost = null;
        // Each row needs a non-empty item list, since both branches read index 0. Its quantities
        // and costs must parse as numbers, or parsing throws NumberFormatException.
        OrderItemCustomModel item = orderItemsList.get(i);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        viewHolder.childItemsView.setHasFixedSize(true);
        viewHolder.childItemsView.setLayoutManager(linearLayoutManager);
        SpannableString spannableString = null;
        String itemName = null;

        // An empty bundle ID on the first child marks a single item; for example quantity "2" and
        // cost "12.5" give " @INR 25.0".
        if (item.getItems().get(0).getBundleID().isEmpty()) {
            itemName = item.getItems().get(0).getItemName();
            viewHolder.txHeaderName.setText(item.getItems().get(0).getItemName());
            viewHolder.txHeaderQuan.setText(item.getItems().get(0).getQuantity());
            viewHolder.childItemsView.setVisibility(View.GONE);
            // Clears any child adapter that a recycled holder may still carry from a bundle row it
            // showed earlier.
            viewHolder.childItemsView.setAdapter(null);

            cost = " @INR " + (((float) Long.parseLong(item.getItems().get(0).getQuantity())) * (Float.parseFloat(item.getItems().get(0).getCost())));

        } else {
            viewHolder.childItemsView.setVisibility(View.VISIBLE);
            itemName = item.getItems().get(0).getBundleName();
            viewHolder.txHeaderQuan.setText(item.getQuantity());
            OrderItemsChildAdapter childAdapter = new OrderItemsChildAdapter(mContext, item.getItems(), 0, item.getQuantity());
            viewHolder.childItemsView.setAdapter(childAdapter);
            childAdapter.notifyDataSetChanged();
            float costValue = 0;
            for (int j = 0; j < item.getItems().size(); j++) {
                ViewOrderModel.Items childItem = item.getItems().get(j);
                costValue = costValue + ((float) Long.parseLong(childItem.getQuantity()) * Float.parseFloat(childItem.getCost()));
            }
            // Bundle cost is the sum of each child's quantity times cost, scaled by the bundle
            // quantity: children 2×50 and 1×30 give 130, and bundle quantity "3" gives " @INR
            // 390.0".
            cost = " @INR " + (costValue * Integer.parseInt(item.getQuantity()));
        }

        spannableString = new SpannableString(itemName + cost);
        // The name spans [0, name length) at 1.2× size in black, and the cost takes the rest at
        // normal size in grey, so both span offsets rely on itemName being non-null.
        spannableString.setSpan(new RelativeSizeSpan(1.2f), 0, itemName.length(),0);
        spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, itemName.length(), 0);
        spannableString.setSpan(new RelativeSizeSpan(1f), itemName.length(), itemName.length()+cost.length(),0);
        spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.txt_color_grey_2)), itemName.length(), itemName.length()+cost.length(), 0);
        viewHolder.txHeaderName.setText(spannableString);
        viewHolder.childItemsView.setRecycledViewPool(recycledViewPool);
    }

    @Override
    public int getItemCount() {
        return orderItemsList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView txHeaderName, txHeaderQuan;
        private RecyclerView childItemsView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txHeaderName = itemView.findViewById(R.id.tx_header_name);
            txHeaderQuan = itemView.findViewById(R.id.tx_header_quantity);
            childItemsView = itemView.findViewById(R.id.bundle_items_child_view);
        }
    }

}
