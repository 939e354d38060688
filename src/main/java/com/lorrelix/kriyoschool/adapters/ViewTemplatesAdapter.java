/*
 * Lists fee templates, one row per template, showing its fee type, total amount and formatted due
 * date above a nested list of its fee break-ups. Each bind builds a fresh TemplateBreakUpsAdapter
 * for that template's details, and every nested list shares one view pool owned by this adapter.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.ChiledFeeEdit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ViewTemplatesAdapter extends RecyclerView.Adapter<ViewTemplatesAdapter.MyViewHolder> {

    private Activity mContext;
    private ArrayList<ChiledFeeEdit.Templates> templatesList;
    /**
     * Shared by all rows' nested break-up lists, so their row views can be reused between rows.
     */
    private RecyclerView.RecycledViewPool recycledViewPool;

    public ViewTemplatesAdapter(Activity mContext, ArrayList<ChiledFeeEdit.Templates> templatesList) {

        this.mContext = mContext;
        this.templatesList = templatesList;
        recycledViewPool = new RecyclerView.RecycledViewPool();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View defaulttemplateItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_template_item_lay, parent, false);
        return new MyViewHolder(defaulttemplateItem);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        ChiledFeeEdit.Templates item = templatesList.get(position);

        holder.txFeeType.setText(item.getFeeType());
        holder.txAmount.setText(item.getTotalAmount());
        // The due date is held as a string of epoch milliseconds; a value that does not parse as a
        // long throws NumberFormatException.
        holder.txDueDate.setText(formatDate(Long.parseLong(item.getDueDate())));

        // Null or empty fee details leave this list empty, so the nested list still gets a new
        // adapter showing no rows rather than keeping one from an earlier bind.
        ArrayList breakUpsList = new ArrayList<>();
        if (item.getFeeDetails() != null && !item.getFeeDetails().isEmpty()) {
            breakUpsList.addAll(item.getFeeDetails());
        }

        TemplateBreakUpsAdapter templateBreakUpsAdapter = new TemplateBreakUpsAdapter(mContext, breakUpsList);
        holder.breakPoinstsView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        holder.breakPoinstsView.setLayoutManager(linearLayoutManager);
        holder.breakPoinstsView.setAdapter(templateBreakUpsAdapter);
        holder.breakPoinstsView.setRecycledViewPool(recycledViewPool);
        templateBreakUpsAdapter.notifyDataSetChanged();


    }

    /**
     * Renders epoch milliseconds as day, short month name and four-digit year in US English, in
     * the default time zone taken by Calendar.getInstance(); for example 0 in UTC gives "01 Jan
     * 1970".
     */
    private String formatDate(long timeStamp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        String date = dateFormat.format(calendar.getTime());
        return date;
    }

    @Override
    public int getItemCount() {
        return templatesList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txFeeType, txAmount, txDueDate;
        private RecyclerView breakPoinstsView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            txFeeType = itemView.findViewById(R.id.tx_fee_type_name_val);
            txAmount = itemView.findViewById(R.id.tx_fee_amount_val);
            txDueDate = itemView.findViewById(R.id.tx_due_date_val);
            breakPoinstsView = itemView.findViewById(R.id.fee_break_ups_view);
        }

    }
}
