/*
 * Lists stock items with an editable alert quantity and an on/off alert switch, and writes every
 * edit straight back into the shared StockAlertModel list. Each holder owns one TextWatcher.
 * Binding records the holder's row in that watcher, and the adapter attaches the watcher when the
 * view is attached to the window and removes it when the view is detached. Callers read the edited
 * values by inspecting the same list they passed in.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.StockAlertModel;

import java.util.ArrayList;

public class AlertsAdapter extends RecyclerView.Adapter<AlertsAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<StockAlertModel> stockAlertsList;

    public AlertsAdapter(Context mContext, ArrayList<StockAlertModel> stockAlertModels) {
        this.mContext = mContext;
        this.stockAlertsList = stockAlertModels;
    }

    @Override
    public AlertsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stock_alert_item_lay, parent, false);
        // Gives each holder its own watcher instance, so each visible row records its own position
        // independently.
        return new AlertsAdapter.MyViewHolder(view, new QuantityEditTextChnageListner());
    }

    @Override
    public void onBindViewHolder(final AlertsAdapter.MyViewHolder myViewHolder, int position) {
        StockAlertModel stockAlertModel = stockAlertsList.get(position);
        // Points this holder's watcher at the row being bound before the text is set, so later
        // typing updates that row's model.
        myViewHolder.quantityEditTextChnageListner.updatePosition(myViewHolder.getAdapterPosition());
        myViewHolder.txItemName.setText(stockAlertModel.getItem());
        myViewHolder.txCategoryName.setText(stockAlertModel.getCategory());
        myViewHolder.etQuantity.setText(stockAlertModel.getAlertQuantity());
        // Only the exact string "1" turns the switch on; null or any other value shows it off.
        if (stockAlertModel.getAlert() != null && stockAlertModel.getAlert().equals("1")) {
            myViewHolder.toggleSWitch.setChecked(true);
        } else {
            myViewHolder.toggleSWitch.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return stockAlertsList.size();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull MyViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.enableTextWatcher();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull MyViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.disableTextWatcher();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txItemName, txCategoryName;
        private TextInputEditText etQuantity;
        private SwitchMaterial toggleSWitch;
        private QuantityEditTextChnageListner quantityEditTextChnageListner;

        public MyViewHolder(View itemView, QuantityEditTextChnageListner quantityEditTextChnageListner) {
            super(itemView);
            txItemName = (TextView) itemView.findViewById(R.id.item_name);
            txCategoryName = (TextView) itemView.findViewById(R.id.tx_category_name);
            etQuantity = (TextInputEditText) itemView.findViewById(R.id.et_quantity_val);
            toggleSWitch = (SwitchMaterial) itemView.findViewById(R.id.toggle_switch);
            this.quantityEditTextChnageListner = quantityEditTextChnageListner;
            toggleSWitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Looks up the row at the moment of the change rather than at creation time,
                    // because the holder is reused for different rows. The setChecked call in
                    // onBindViewHolder also reaches here and stores the same value again.
                    StockAlertModel stockAlertModel = stockAlertsList.get(getAdapterPosition());
                    if (isChecked) {
                        stockAlertModel.setAlert("1");
                    } else {
                        stockAlertModel.setAlert("0");
                    }
                }
            });
        }

        void enableTextWatcher() {
            etQuantity.addTextChangedListener(this.quantityEditTextChnageListner);
        }

        void disableTextWatcher() {
            etQuantity.removeTextChangedListener(this.quantityEditTextChnageListner);
        }
    }


    private class QuantityEditTextChnageListner implements TextWatcher {
        private int position;

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Blank or whitespace-only input is stored as "0"; anything else is stored exactly as
            // typed, including surrounding spaces.
            if (charSequence.toString().trim().length() > 0) {
                stockAlertsList.get(position).setAlertQuantity(charSequence.toString());
            } else {
                stockAlertsList.get(position).setAlertQuantity("0");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

        public void updatePosition(int position) {
            this.position = position;
        }
    }
}
