/*
 * Shows a list of strings as styled text, one string per row, by parsing each one as HTML in
 * legacy mode.
 */
package com.lorrelix.kriyoschool.adapters;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;

import java.util.ArrayList;

/**
 * The rows of the payment gateway's charges popup; each row is a line of simple HTML (the method
 * name in a font colour, then its charge).
 */
public class PayChargesDtAdapter extends RecyclerView.Adapter<PayChargesDtAdapter.ViewHolder> {
    private final FragmentActivity activity;
    /**
     * Kept by reference, so rows change only when the caller edits this list and notifies the
     * adapter.
     */
    private final ArrayList<String> dataList;

    public PayChargesDtAdapter(FragmentActivity activity, ArrayList<String> dataList) {
        this.activity = activity;
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. Passing the parent
        // still lets the item layout's own layout params apply.
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.pay_charges_dt_item_lay, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Legacy mode puts two line breaks between block elements. A string with no tags shows as
        // written, except that any HTML entities in it are decoded.
        holder.txCharge.setText(Html.fromHtml(dataList.get(position), Html.FROM_HTML_MODE_LEGACY));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txCharge;

        ViewHolder(View view) {
            super(view);
            txCharge = view.findViewById(R.id.tx_charge);
        }
    }
}
