/*
 * Lets the user edit the quantity of each stock item in a list, writing every edit back into the
 * StockItemsModel at that row. Each holder owns one TextWatcher, which stores the position it
 * currently serves. Binding updates that position first, then fills the name, category, quantity,
 * and cost and price, with "0" shown when cost or price is blank. The watcher is added when a row
 * is attached to the window and removed when it is detached, so text set during binding of a
 * detached row does not trigger it.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.StockItemsModel;

import java.util.ArrayList;

public class UpdateStockQuanAdapter extends RecyclerView.Adapter<UpdateStockQuanAdapter.ViewHolder> {

    private ArrayList<StockItemsModel> itemsList;
    private Activity context;

    public UpdateStockQuanAdapter(Activity context, ArrayList<StockItemsModel> itemsList) {
        this.context = context;
        this.itemsList = itemsList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.add_bundle_item_lay, parent, false);

        // Each holder gets its own watcher instance, so an edit in one row never overwrites the
        // position another row tracks.
        final ViewHolder viewHolder = new ViewHolder(view, new QuantityEditTextChnageListner());


        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        StockItemsModel itemsModel = itemsList.get(position);
        // The position is updated before the quantity text is set. If the watcher is already
        // attached on a rebind, the setText below writes the value back to the right item instead
        // of the row's previous item.
        holder.quantityEditTextChnageListner.updatePosition(holder.getAdapterPosition());

        holder.txItemName.setText(itemsModel.getItem());
        holder.txItemCategory.setText(itemsModel.getCategory());
        holder.etQuantity.setText(itemsModel.getPresquantity());

        // A null or empty cost is shown as "0" without changing the model. The same rule applies
        // to price below.
        if (itemsModel.getCost() != null && !itemsModel.getCost().isEmpty()) {
            holder.txCostVal.setText(itemsModel.getCost());
        } else {
            holder.txCostVal.setText("0");
        }

        if (itemsModel.getPrice() != null && !itemsModel.getPrice().isEmpty()) {
            holder.txPriceVal.setText(itemsModel.getPrice());
        } else {
            holder.txPriceVal.setText("0");
        }
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }


    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Adding on attach and removing on detach keeps at most one registration of this watcher
        // on the field. Adding it again without removing would make every keystroke write twice.
        holder.enableTextWatcher();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.disableTextWatcher();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView txItemName, txItemCategory, txCostVal, txPriceVal;
        private TextInputEditText etQuantity;
        private QuantityEditTextChnageListner quantityEditTextChnageListner;

        public ViewHolder(@NonNull View itemView, QuantityEditTextChnageListner quantityEditTextChnageListner) {
            super(itemView);
            txItemName = itemView.findViewById(R.id.tx_item_name);
            txItemCategory = itemView.findViewById(R.id.tx_category);
            etQuantity = itemView.findViewById(R.id.et_quantity_val);
            txCostVal = itemView.findViewById(R.id.tx_cost_val);
            txPriceVal = itemView.findViewById(R.id.tx_price_val);

            this.quantityEditTextChnageListner = quantityEditTextChnageListner;


        }

        void enableTextWatcher() {
            etQuantity.addTextChangedListener(quantityEditTextChnageListner);
        }

        void disableTextWatcher() {
            etQuantity.removeTextChangedListener(quantityEditTextChnageListner);
        }
    }

    private class QuantityEditTextChnageListner implements TextWatcher {

        /**
         * This is the adapter index last given by updatePosition. It is used to pick the item in
         * itemsList, so it is only correct between binds of this holder.
         */
        private int position;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Whitespace-only or empty input is stored as "0". Other input is stored untrimmed, so
            // " 5" is saved as " 5".
            if (s.toString().trim().length() > 0) {
                itemsList.get(position).setPresquantity(s.toString());

            } else {
                itemsList.get(position).setPresquantity("0");
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

        public void updatePosition(int position) {
            this.position = position;
        }
    }

}
