/*
 * Shows inventory bundles in the current-stock row layout. Each bundle's category text, total cost
 * and total price are derived from its items at bind time. setData swaps the list reference and
 * rebinds.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.InventoryBundleModel;

import java.util.ArrayList;

public class CurrentStockBundlesAdapter extends RecyclerView.Adapter<CurrentStockBundlesAdapter.ViewHolder> {
    private Activity context;
    private ArrayList<InventoryBundleModel> bundlesList;

    public CurrentStockBundlesAdapter(Activity context, ArrayList<InventoryBundleModel> bundlesList) {
        this.context = context;
        this.bundlesList = bundlesList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.current_stock_item_lay, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        InventoryBundleModel model = bundlesList.get(position);

        holder.txItemName.setText(model.getName());
        holder.txItemQty.setText(model.getQuantity());

        String cat = null;
        int cost = 0, price = 0;

        // Items are joined as "name : qty" pairs separated by commas. With no items, cat stays
        // null and the field shows empty.
        for (InventoryBundleModel.Items item : model.getItems()) {
            if (cat != null) {
                cat = cat + ", " + item.getItemName() + " : " + item.getQuantity();
            } else {
                cat = item.getItemName() + " : " + item.getQuantity();
            }

            // Totals multiply each unit cost or price by the item's quantity and skip blank
            // values: cost 10 with quantity 3 plus cost 5 with quantity 2 gives 40. A non-numeric
            // cost, price or quantity throws NumberFormatException.
            if (item.getCost() != null && !item.getCost().isEmpty()) {
                cost = cost + (Integer.parseInt(item.getCost()) * Integer.parseInt(item.getQuantity()));
            }

            if (item.getPrice() != null && !item.getPrice().isEmpty()) {
                price = price + (Integer.parseInt(item.getPrice()) * Integer.parseInt(item.getQuantity()));
            }


        }

        holder.txItemCat.setText(cat);
        holder.txItemCost.setText(String.valueOf(cost));
        holder.txItemPrice.setText(String.valueOf(price));
    }

    @Override
    public int getItemCount() {
        return bundlesList.size();
    }

    /**
     * Stores the caller's list itself rather than a copy and redraws every row.
     */
    public void setData(ArrayList<InventoryBundleModel> data) {
        bundlesList = data;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txItemName, txItemQty, txItemCat, txItemCost, txItemPrice;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            txItemName = itemView.findViewById(R.id.item_name);
            txItemQty = itemView.findViewById(R.id.tx_qty_val);
            txItemCat = itemView.findViewById(R.id.tx_category_name);
            txItemCost = itemView.findViewById(R.id.tx_cost_val);
            txItemPrice = itemView.findViewById(R.id.tx_price_val);

        }
    }
}
