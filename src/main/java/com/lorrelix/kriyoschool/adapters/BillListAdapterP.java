/*
 * Binds each BillingAndpaymentP in billingAndPayments to an invoices_summary_item_lay row. The
 * payment status is mapped to a label, a pale background tint and a dark text colour, and the due
 * date is formatted from epoch milliseconds. The tick comes from selBillsList, matched by _id
 * rather than by object identity. setData swaps that list and rebinds every row.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.BillingAndpaymentP;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * One child's bills: program, fee type, amount, due date and a status label; the bills picked for a
 * consolidated receipt carry a tick.
 */
public class BillListAdapterP extends RecyclerView.Adapter<BillListAdapterP.ViewHolder> {

    private final FragmentActivity mContext;
    /**
     * Public and held by reference, so the owner can change the bills directly; rows only update
     * after the adapter is notified.
     */
    public ArrayList<BillingAndpaymentP> billingAndPayments;
    private ArrayList<BillingAndpaymentP> selBillsList;

    public BillListAdapterP(FragmentActivity activity, ArrayList<BillingAndpaymentP> billingAndPayments, ArrayList<BillingAndpaymentP> selBillsList) {
        this.mContext = activity;
        this.billingAndPayments = billingAndPayments;
        this.selBillsList = selBillsList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.invoices_summary_item_lay, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BillingAndpaymentP bill = billingAndPayments.get(position);
        holder.txProgram.setText(bill.getProgramname());
        holder.txFeeType.setText(bill.getFeeType());
        holder.txAmount.setText(bill.getTotalAmount());
        // dueDate must be a numeric epoch-milliseconds string; parseLong throws on null, empty or
        // non-numeric text.
        holder.txDate.setText(formatDate(Long.parseLong(bill.getDueDate())));
        holder.txStatus.setText(bill.getPaymentStatus());
        int pale, dark;
        // Matching is exact and case-sensitive. Three statuses get a shorter label ("Partially",
        // "Clearance", "Pending"). Any status not listed, such as "Due", keeps its own text and
        // gets the red due colours.
        switch (bill.getPaymentStatus()) {
            case "Paid":
                pale = R.color.pale_green_color;
                dark = R.color.dark_green_color;
                break;
            case "Partly Paid":
                holder.txStatus.setText("Partially");
                pale = R.color.partially_pale_biscuit_color;
                dark = R.color.partially_dark_biscuit_color;
                break;
            case "Subject to Clearance":
                holder.txStatus.setText("Clearance");
                pale = R.color.clearance_pale_blue_color;
                dark = R.color.clearance_dark_blue_color;
                break;
            case "Pending for Approval":
                holder.txStatus.setText("Pending");
                pale = R.color.pending_pale_blue_color;
                dark = R.color.pending_dark_blue_color;
                break;
            case "Rejected":
                pale = R.color.rejected_pale_brinjal_color;
                dark = R.color.rejected_dark_brinjal_color;
                break;
            case "Refunded":
                pale = R.color.refunded_pale_grey_color;
                dark = R.color.refunded_dark_grey_color;
                break;
            default:
                pale = R.color.due_pale_red_color;
                dark = R.color.due_dark_red_color;
                break;
        }
        // The pale colour tints the label's background while the dark one colours its text, so
        // each status pairs two shades.
        holder.txStatus.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(pale)));
        holder.txStatus.setTextColor(mContext.getResources().getColor(dark));
        // The tax row appears when either the tax or the pre-tax amount is non-null and not the
        // string "0". The test is textual: tax "0" with pre-tax null hides it, tax "18" shows it,
        // and "0.00" also shows it.
        boolean taxed = (bill.getTax() != null && !bill.getTax().equals("0"))
                || (bill.getPretaxAmount() != null && !bill.getPretaxAmount().equals("0"));
        holder.taxesLay.setVisibility(taxed ? View.VISIBLE : View.GONE);
        holder.check.setVisibility(isSelected(bill) ? View.VISIBLE : View.GONE);
    }

    /**
     * A linear scan over the selected bills on every bind, comparing ids with equals; it needs
     * each selected bill's _id to be non-null.
     */
    private boolean isSelected(BillingAndpaymentP bill) {
        for (BillingAndpaymentP sel : selBillsList) {
            if (sel.get_id().equals(bill.get_id())) return true;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return billingAndPayments.size();
    }

    /** The bills picked for the consolidated receipt; the rows redraw their ticks. */
    public void setData(ArrayList<BillingAndpaymentP> selBillsList) {
        // Stores the given list by reference rather than copying it, then rebinds all rows so each
        // tick is recomputed.
        this.selBillsList = selBillsList;
        notifyDataSetChanged();
    }

    private String formatDate(long millis) {
        // A new formatter is made on each call. Locale.US keeps month abbreviations in English
        // (e.g. "Jan"), while Calendar uses the device time zone.
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return format.format(calendar.getTime());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView txProgram, txFeeType, txAmount, txDate, txStatus;
        private final LinearLayout taxesLay;
        private final ImageView check;

        ViewHolder(View view) {
            super(view);
            // The program name is shown in the view with id tx_child_name.
            txProgram = view.findViewById(R.id.tx_child_name);
            txFeeType = view.findViewById(R.id.tx_fee_type);
            txAmount = view.findViewById(R.id.tx_amount);
            txDate = view.findViewById(R.id.tx_date);
            txStatus = view.findViewById(R.id.tx_status);
            taxesLay = view.findViewById(R.id.tax_lay);
            check = view.findViewById(R.id.check);
        }
    }
}
