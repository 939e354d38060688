/*
 * Renders each InventoryBundleModel in bundlesList as a bundles_summary_item_lay row. The row
 * total sums quantity times unit value over the bundle's items, with isFrom choosing cost or
 * price. In selection mode the checkbox state comes from selItemsList: a bundle counts as selected
 * when any order item carries its bundle ID. setSelectedList swaps that list and rebinds every
 * row. The checkbox only reflects state; nothing here changes the selection.
 */
package com.lorrelix.kriyoschool.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.InventoryBundleModel;
import com.lorrelix.kriyoschool.models.OrderItemCustomModel;

import java.util.ArrayList;

/**
 * Lists bundles with their item count and the bundle's total. isFrom == -1 is plain browsing;
 * any other value is the selection mode with a checkbox per row, where 0 (an order) totals the
 * items' cost and other values (issuing to parents) their price. Taps are handled by the screen.
 */
public class BundlesAdapter extends RecyclerView.Adapter<BundlesAdapter.ViewHolder> {
    private FragmentActivity context;
    private ArrayList<InventoryBundleModel> bundlesList;
    private ArrayList<OrderItemCustomModel> selItemsList;
    private int isFrom;

    public BundlesAdapter(FragmentActivity context, ArrayList<InventoryBundleModel> bundlesList, int isFrom, ArrayList<OrderItemCustomModel> selItemsList) {
        this.context = context;
        this.bundlesList = bundlesList;
        this.isFrom = isFrom;
        this.selItemsList = selItemsList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bundles_summary_item_lay, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        InventoryBundleModel model = bundlesList.get(position);
        holder.txName.setText(model.getName());
        // A bundle with null items shows "0 items"; exactly one item uses the singular "1 item".
        int count = model.getItems() != null ? model.getItems().size() : 0;
        holder.txItems.setText(count == 1 ? "1 item" : count + " items");

        float total = 0;
        if (model.getItems() != null) {
            for (InventoryBundleModel.Items item : model.getItems()) {
                // Browsing (-1) and ordering (0) total the cost, every other mode the price.
                // Example: items (qty "2", cost "50.5") and (qty "1", cost "") give 2 × 50.5 + 1 ×
                // 0 = 101.0, shown as "Cost: INR 101.0".
                String value = isFrom == -1 || isFrom == 0 ? item.getCost() : item.getPrice();
                total += number(item.getQuantity()) * number(value);
            }
        }
        holder.txAmount.setText((isFrom == -1 || isFrom == 0 ? "Cost: INR " : "Price: INR ") + total);

        // The checkbox row appears for every mode except -1, and its state is set on each bind
        // because holders are recycled.
        if (isFrom != -1) {
            holder.checkLay.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(isSelected(model.get_id()));
        } else {
            holder.checkLay.setVisibility(View.GONE);
        }
    }

    /**
     * Null, empty or unparsable text counts as 0, so a bad field lowers the total instead of
     * failing the bind; "12.5" gives 12.5 and "abc" gives 0.
     */
    private static float number(String value) {
        try {
            return value == null || value.isEmpty() ? 0 : Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A null selection list means nothing is selected.
     */
    private boolean isSelected(String bundleID) {
        if (selItemsList != null) {
            for (int i = 0; i < selItemsList.size(); i++) {
                if (selItemsList.get(i).getBundleID().equals(bundleID)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return bundlesList.size();
    }

    /**
     * Keeps the given list by reference and rebinds every row so the checkboxes follow it.
     */
    public void setSelectedList(ArrayList<OrderItemCustomModel> selItemsList) {
        this.selItemsList = selItemsList;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txName, txItems, txAmount;
        private LinearLayout checkLay;
        private MaterialCheckBox checkBox;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txName = itemView.findViewById(R.id.tx_bundle_name);
            txItems = itemView.findViewById(R.id.tx_bundle_items);
            txAmount = itemView.findViewById(R.id.tx_bundle_amount);
            checkLay = itemView.findViewById(R.id.bundle_check_lay);
            checkBox = itemView.findViewById(R.id.bundle_check);
        }
    }
}
