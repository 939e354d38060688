/*
 * Lists the items of an inventory bundle with an editable quantity, writing each edit straight
 * into the caller's itemsList models and stamping them with the current school's first name as
 * addedBy. Each view holder owns a single TextWatcher whose target row is reset on every bind. The
 * watcher is registered only while the row is attached to the window and is removed during
 * programmatic text changes, so recycled rows and binding do not write one row's text into another
 * row's model. The caller sees edits in the same list it passed in, because the list is kept by
 * reference.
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
import com.lorrelix.kriyoschool.models.InventoryBundleModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.shardpreferences.Shared;

import java.util.ArrayList;

public class AddBundleItemsAdapter extends RecyclerView.Adapter<AddBundleItemsAdapter.ViewHolder> {

    private Activity context;
    private ArrayList<InventoryBundleModel.Items> itemsList;
    private Shared sp = new Shared();
    /**
     * Read once at construction; its first name is what gets stamped into addedBy on each quantity
     * edit.
     */
    private Userdata.Details currentUser;

    public AddBundleItemsAdapter(Activity context, ArrayList<InventoryBundleModel.Items> itemsList) {
        this.context = context;
        this.itemsList = itemsList;
        currentUser = sp.getCurrentSchool(context);
    }

    @NonNull
    @Override
    public AddBundleItemsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_bundle_item_lay, parent, false);
        // One watcher is created per holder and reused for every row that holder later binds.
        return new AddBundleItemsAdapter.ViewHolder(v, new QuantityEditTextChnageListner());
    }

    @Override
    public void onBindViewHolder(@NonNull AddBundleItemsAdapter.ViewHolder holder, int position) {
        InventoryBundleModel.Items model = itemsList.get(position);
        // Repoints the holder's watcher at this row before any text change can reach it.
        holder.quantityEditTextChnageListner.updatePosition(holder.getAdapterPosition());
        holder.txItemName.setText(model.getItemName());
        holder.txItemCategory.setText(model.getCategory());
        // The watcher is detached around setText so binding never writes the value back or stamps
        // addedBy; it is re-attached only if the row is already on screen.
        holder.disableTextWatcher();
        holder.etQuantity.setText(model.getQuantity());
        if (holder.itemView.isAttachedToWindow()) {
            holder.enableTextWatcher();
        }
        // A null or empty cost is displayed as "0"; the same rule applies to the price below.
        if (model.getCost()!=null && !model.getCost().isEmpty()){
            holder.txCostVal.setText(model.getCost());
        } else {
            holder.txCostVal.setText("0");
        }
        if (model.getPrice()!=null && !model.getPrice().isEmpty()){
            holder.txPriceVal.setText(model.getPrice());
        } else {
            holder.txPriceVal.setText("0");
        }

    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    /**
     * Replaces the list reference; the watcher reads the outer itemsList on each keystroke, so
     * later edits go into this new list.
     */
    public void setData(ArrayList<InventoryBundleModel.Items> bundleItemsList) {

        this.itemsList = bundleItemsList;
        notifyDataSetChanged();

    }
    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder)
    {
        super.onViewAttachedToWindow(holder);
        // Start listening to quantity edits
        holder.enableTextWatcher();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder)
    {
        super.onViewDetachedFromWindow(holder);
        // Stop listening to quantity edits
        holder.disableTextWatcher();
    }
    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView txItemName;
        private TextView txItemCategory;
        private TextInputEditText etQuantity;
        private TextView txCostVal;
        private TextView txPriceVal;
        private QuantityEditTextChnageListner quantityEditTextChnageListner;

        public ViewHolder(View itemView, QuantityEditTextChnageListner quantityEditTextChnageListner) {
            super(itemView);
            txItemName = (TextView)itemView.findViewById(R.id.tx_item_name);
            txItemCategory = (TextView)itemView.findViewById(R.id.tx_category);
            etQuantity = (TextInputEditText)itemView.findViewById(R.id.et_quantity_val);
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
    /**
     * Runs on every keystroke through onTextChanged. Text that is blank after trimming is stored
     * as "0", and otherwise the text is stored as typed, without trimming: "  " becomes "0", while
     * " 5" stays " 5".
     */
    private class QuantityEditTextChnageListner implements TextWatcher {
        /**
         * Set by updatePosition at bind from getAdapterPosition; it indexes itemsList directly.
         */
        private int position;
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if(s.toString().trim().length()>0){
                itemsList.get(position).setQuantity(s.toString());
            } else {
                itemsList.get(position).setQuantity("0");
            }
            // addedBy is overwritten on every change, including when the field is cleared to "0".
            itemsList.get(position).setAddedBy(currentUser.getFirstname());
        }

        public void updatePosition(int position) {
            this.position = position;
        }
    }
}
