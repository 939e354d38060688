/*
 * Shows the items of an inventory bundle, one row each, with name, category, quantity, cost and
 * price. A missing or empty cost or price is shown as "0".
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.InventoryBundleModel;

import java.util.ArrayList;

/**
 * Adapter over the caller's list of bundle items. It never changes the list.
 */
public class ViewBundleItemsAdapter extends RecyclerView.Adapter<ViewBundleItemsAdapter.ViewHolder> {

    private Activity context;
    private ArrayList<InventoryBundleModel.Items> itemsList;
    public ViewBundleItemsAdapter(Activity activity, ArrayList<InventoryBundleModel.Items> itemsList) {
        this.context =activity;
        this.itemsList = itemsList;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.frag_view_bundle_item_lay, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        InventoryBundleModel.Items model= itemsList.get(position);
        holder.txItemName.setText(model.getItemName());
        holder.txCategoryName.setText(model.getCategory());
        holder.txQuantity.setText(model.getQuantity());
        // Null or empty cost is shown as "0". For example, a cost of "" displays "0", while
        // "12.50" is shown unchanged.
        if(model.getCost()!=null && !model.getCost().isEmpty()) {
            holder.txCostVal.setText(model.getCost());
        }else holder.txCostVal.setText("0");
        // Price follows the same rule as cost.
        if(model.getPrice()!=null && !model.getPrice().isEmpty())
        holder.txPriceVal.setText(model.getPrice());
        else holder.txPriceVal.setText("0");

    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    /**
     * Holds the five text views looked up once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txItemName, txCategoryName, txQuantity, txCostVal, txPriceVal;

        public ViewHolder(View itemView) {
            super(itemView);

            txItemName = (TextView) itemView.findViewById(R.id.tx_item_name);
            txCategoryName = (TextView) itemView.findViewById(R.id.tx_category);
            txQuantity = (TextView) itemView.findViewById(R.id.tx_item_quantity);
            txCostVal = (TextView) itemView.findViewById(R.id.tx_cost_val);
            txPriceVal = (TextView) itemView.findViewById(R.id.tx_price_val);
        }
    }
}
