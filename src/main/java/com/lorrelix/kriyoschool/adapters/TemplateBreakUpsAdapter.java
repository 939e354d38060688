/*
 * Lists fee break-up entries, one break_up_item_lay row per FeeDetails, with the entry's fee tag
 * as the label and its tag amount as the value. The holder caches both text views, so binding
 * copies the two values for that position and does nothing else.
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
import com.lorrelix.kriyoschool.models.ChiledFeeEdit;

import java.util.ArrayList;

public class TemplateBreakUpsAdapter extends RecyclerView.Adapter<TemplateBreakUpsAdapter.MyViewHolder> {

    /**
     * The list is held by reference, so the caller's changes to it need a notify call before the
     * rows update.
     */
    private ArrayList<ChiledFeeEdit.FeeDetails> splitItemsList;
    private Activity mContext;

    public TemplateBreakUpsAdapter(Activity context, ArrayList<ChiledFeeEdit.FeeDetails> splitItemsList) {
        mContext = context;
        this.splitItemsList = splitItemsList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.break_up_item_lay, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        ChiledFeeEdit.FeeDetails itemsModel = splitItemsList.get(position);

        // Both values are shown as the model returns them, with no formatting and no fallback
        // text, so a null tag or amount leaves that view empty.
        holder.txBreakupType.setText(itemsModel.getFeeTag());
        holder.txBreakupVal.setText(itemsModel.getFeeTag_amount());
    }


    @Override
    public int getItemCount() {
        return splitItemsList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txBreakupType, txBreakupVal;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            // The two ids must exist in break_up_item_lay, because binding writes to these views
            // without a null check.
            txBreakupType = itemView.findViewById(R.id.tx_break_up_type);
            txBreakupVal = itemView.findViewById(R.id.tx_break_up_amount);
        }
    }
}
