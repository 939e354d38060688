/*
 * Binds a list of BillingAndPayment invoices into RecyclerView rows. Each row shows the child
 * name, fee type, total amount, a due date formatted from an epoch-millisecond string, a colored
 * status label and an optional taxes section. The adapter owns its list: the constructor and
 * setData copy entries into it, and setData then redraws every row. onCreateViewHolder inflates a
 * row and has the holder look up its views once, and onBindViewHolder writes one invoice into
 * those cached views. getListUsing hands the caller the live internal list rather than a copy.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.BillingAndPayment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class InvoicesSummaryAdapter extends RecyclerView.Adapter<InvoicesSummaryAdapter.RecyclerViewHolders> {

    /**
     * The Activity is used only to resolve color resources while binding status labels.
     */
    private Activity mContext;
    /**
     * The constructor and setData copy entries into this list, so later changes the caller makes
     * to its own list are not seen until setData is called again.
     */
    private ArrayList<BillingAndPayment> adapterList = new ArrayList<>();

    public InvoicesSummaryAdapter(Activity context,  ArrayList<BillingAndPayment> adapterList){
        this.mContext=context;
        this.adapterList.clear();
        this.adapterList.addAll(adapterList);
    }

    @Override
    public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent so its XML layout params apply, but it is not
        // attached, because RecyclerView attaches rows itself.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.invoices_summary_item_lay, parent, false);
        RecyclerViewHolders rcv = new RecyclerViewHolders(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolders holder, int position) {
        BillingAndPayment invoice = adapterList.get(position);
        holder.txChildName.setText(invoice.getChildname());
        holder.txFeeType.setText(invoice.getFeeType());
        holder.txFeeAmount.setText(invoice.getTotalAmount());
        // The due date string is read as epoch milliseconds; a null or non-numeric value makes
        // Long.parseLong throw NumberFormatException and the bind fails.
        holder.txDate.setText(formatDate(Long.parseLong(invoice.getDueDate())));
        // Maps each status string to a shorter label, a pale background tint and a darker text
        // color, for example "Partly Paid" shows "Partially". A status not listed matches no case,
        // so the label keeps the text and colors the recycled holder already had. A null status
        // throws NullPointerException in the string switch.
        switch (invoice.getPaymentStatus()){
            case "Due":
                holder.txStatusLabel.setText("Due");
                holder.txStatusLabel.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.due_pale_red_color)));
                holder.txStatusLabel.setTextColor(mContext.getResources().getColor(R.color.due_dark_red_color));
                break;
            case "Paid":
                holder.txStatusLabel.setText("Paid");
                holder.txStatusLabel.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.pale_green_color)));
                holder.txStatusLabel.setTextColor(mContext.getResources().getColor(R.color.dark_green_color));
                break;
            case "Partly Paid":
                holder.txStatusLabel.setText("Partially");
                holder.txStatusLabel.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.partially_pale_biscuit_color)));
                holder.txStatusLabel.setTextColor(mContext.getResources().getColor(R.color.partially_dark_biscuit_color));
                break;
            case "Subject to Clearance":
                holder.txStatusLabel.setText("Clearance");
                holder.txStatusLabel.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.clearance_pale_blue_color)));
                holder.txStatusLabel.setTextColor(mContext.getResources().getColor(R.color.clearance_dark_blue_color));
                break;
            case "Pending for Approval":
                holder.txStatusLabel.setText("Pending");
                holder.txStatusLabel.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.pending_pale_blue_color)));
                holder.txStatusLabel.setTextColor(mContext.getResources().getColor(R.color.pending_dark_blue_color));
                break;
            case "Rejected":
                holder.txStatusLabel.setText("Rejected");
                holder.txStatusLabel.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.rejected_pale_brinjal_color)));
                holder.txStatusLabel.setTextColor(mContext.getResources().getColor(R.color.rejected_dark_brinjal_color));
                break;
            case "Refunded":
                holder.txStatusLabel.setText("Refunded");
                holder.txStatusLabel.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.refunded_pale_grey_color)));
                holder.txStatusLabel.setTextColor(mContext.getResources().getColor(R.color.refunded_dark_grey_color));
                break;
        }

        // The taxes section is shown when either the tax or the pre-tax amount is non-null and not
        // exactly the string "0". For example, tax "0" with pre-tax "1200" still shows it. The
        // test is string equality, so "0.00" counts as non-zero.
        if((invoice.getTax()!=null && !invoice.getTax().equals("0")) || (invoice.getPretaxAmount()!=null && !invoice.getPretaxAmount().equals("0"))){
            holder.taxesLay.setVisibility(View.VISIBLE);
        }else{
            holder.taxesLay.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return this.adapterList.size();
    }

    /**
     * Replaces the contents in place rather than swapping the reference, so a list obtained from
     * getListUsing sees the new data. notifyDataSetChanged then rebinds every visible row.
     */
    public void setData(ArrayList<BillingAndPayment> adapterList) {
        this.adapterList.clear();
        this.adapterList.addAll(adapterList);
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once per inflated layout, so binding does not repeat findViewById.
     */
    public class RecyclerViewHolders extends RecyclerView.ViewHolder {
        private TextView txChildName, txStatusLabel, txDate, txFeeType, txFeeAmount;
        private LinearLayout taxesLay;


        public RecyclerViewHolders(View itemView) {
            super(itemView);
            txStatusLabel = itemView.findViewById(R.id.tx_status);
            txChildName = itemView.findViewById(R.id.tx_child_name);
            txFeeType = itemView.findViewById(R.id.tx_fee_type);
            txFeeAmount = itemView.findViewById(R.id.tx_amount);
            txDate = itemView.findViewById(R.id.tx_date);

            taxesLay = itemView.findViewById(R.id.tax_lay);
        }
    }
    //format date
    private String formatDate(long timeStamp){
        // A new formatter is built on each call with the device's default locale, so month
        // abbreviations follow the device language. The Calendar interprets the epoch-millisecond
        // value in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        return sdf.format(calendar.getTime());
    }

    /**
     * Returns the internal list itself, so edits made through it change what the adapter displays.
     */
    public ArrayList<BillingAndPayment> getListUsing() {
        return adapterList;
    }
}
