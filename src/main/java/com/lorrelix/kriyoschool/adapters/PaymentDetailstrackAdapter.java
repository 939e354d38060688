/*
 * Renders payment-tracker records as cards, one per record, each showing amount, payment mode,
 * reference number, dates, payer and a coloured status badge. The constructor copies the caller's
 * records into the adapter's own list, so later changes to the caller's list do not show here.
 * onBindViewHolder reads one record, fills the holder, and shows or hides optional rows depending
 * on whether their values are present. formatDate turns the millisecond strings into readable
 * text. Because RecyclerView reuses holders, each optional row is set explicitly to visible or
 * gone on every bind.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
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
import java.util.Locale;

/**
 * All holders come from one layout, so there is a single view type and each position maps straight
 * to an index in paymentsTrackers.
 */
public class PaymentDetailstrackAdapter extends RecyclerView.Adapter<PaymentDetailstrackAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The adapter's own list of records. It is filled only in the constructor and never replaced,
     * so getItemCount stays at the size captured then.
     */
    private ArrayList<BillingAndPayment.PaymentsTracker> paymentsTrackers = new ArrayList<>();

    /**
     * Clears the list and then copies into it, which keeps it independent of the list passed in.
     * The context is kept for the colour lookups during binding.
     */
    public PaymentDetailstrackAdapter(Context mContext, ArrayList<BillingAndPayment.PaymentsTracker> paymentsTrackers) {
        this.mContext = mContext;
        this.paymentsTrackers.clear();
        this.paymentsTrackers.addAll(paymentsTrackers);
    }

    /**
     * Looks up every view once per inflated item, so binding only has to set text, colours and
     * visibility.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView txUpdatedTimeVal;
        private TextView txAmtPaidVal;
        private TextView txStatus;
        private TextView txPayModeVal;
        private TextView txRefNoval;
        private TextView txPayDateVal;
        private TextView txpaidByVal;
        private TextView txRecNoVal;
        private TextView txCollectedByVal;
        private LinearLayout recNoLay;
        private LinearLayout collectedByLay;
        private TextView txRejReason;
        private LinearLayout rejReasonLay;
        private TextView txAmtPaidHeader;
        private TextView txReasonHeader;


        /**
         * Each of these ids must exist in payment_details_track_item_lay, because onBindViewHolder
         * uses every field without a null check.
         */
        public ViewHolder(View view) {
            super(view);

            txUpdatedTimeVal = view.findViewById(R.id.tx_updated_time_val);
            txStatus = view.findViewById(R.id.tx_status);
            txAmtPaidVal = view.findViewById(R.id.tx_amt_pay_val);
            txPayModeVal = view.findViewById(R.id.tx_pay_mode_val);
            txRefNoval = view.findViewById(R.id.tx_ref_no_val);
            txPayDateVal = view.findViewById(R.id.tx_pay_date_val);
            txpaidByVal = view.findViewById(R.id.tx_pay_by_val);
            txRecNoVal = view.findViewById(R.id.tx_rec_no_val);
            txCollectedByVal = view.findViewById(R.id.tx_collected_by_val);

            recNoLay = view.findViewById(R.id.rec_no_lay);
            collectedByLay = view.findViewById(R.id.collected_by_lay);
            txRejReason = view.findViewById(R.id.tx_reason_val);
            rejReasonLay = view.findViewById(R.id.reason_rej_lay);
            txAmtPaidHeader = view.findViewById(R.id.tx_amt_paid_header);
            txReasonHeader = view.findViewById(R.id.tx_reason_header);
        }
    }

    @Override
    public PaymentDetailstrackAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.payment_details_track_item_lay, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PaymentDetailstrackAdapter.ViewHolder holder, int position) {

        BillingAndPayment.PaymentsTracker paymentTracker = this.paymentsTrackers.get(position);

        // The updated time is optional. A null or empty string hides the field; any other value
        // must parse as epoch milliseconds before it is formatted.
        if (paymentTracker.getPaymentUpdatedTime() != null && !paymentTracker.getPaymentUpdatedTime().isEmpty()) {
            holder.txUpdatedTimeVal.setText(formatDate(Long.parseLong(paymentTracker.getPaymentUpdatedTime())));
            holder.txUpdatedTimeVal.setVisibility(View.VISIBLE);
        } else {
            holder.txUpdatedTimeVal.setVisibility(View.GONE);
        }

        holder.txAmtPaidVal.setText(paymentTracker.getPaid_Amount());
        holder.txPayModeVal.setText(paymentTracker.getMode_Of_Payment());

        // A missing reference number does not hide its row as the receipt and collector rows do;
        // it shows "-" instead.
        if (paymentTracker.getReferenceNumber() != null && !paymentTracker.getReferenceNumber().isEmpty())
            holder.txRefNoval.setText(paymentTracker.getReferenceNumber());
        else
            holder.txRefNoval.setText("-");

        // The payment date is not checked, so it must always be a millisecond string. The payer
        // line joins the trimmed name with the relation in brackets: name "A " with relation
        // "Father" gives "A (Father)".
        holder.txPayDateVal.setText(formatDate(Long.parseLong(paymentTracker.getPaymentDate())));
        holder.txpaidByVal.setText(paymentTracker.getPaid_By_Name().trim()
                + " (" + paymentTracker.getPaid_By_Relation() + ")");

        // For the receipt number, and for the collector below, a null or empty value hides the
        // whole surrounding layout, label included.
        if (paymentTracker.getSchool_receiptno() != null && !paymentTracker.getSchool_receiptno().isEmpty()) {
            holder.txRecNoVal.setText(paymentTracker.getSchool_receiptno());
            holder.recNoLay.setVisibility(View.VISIBLE);
        } else {
            holder.recNoLay.setVisibility(View.GONE);
        }

        if (paymentTracker.getCollectedBy() != null && !paymentTracker.getCollectedBy().isEmpty()) {
            holder.txCollectedByVal.setText(paymentTracker.getCollectedBy());
            holder.collectedByLay.setVisibility(View.VISIBLE);
        } else {
            holder.collectedByLay.setVisibility(View.GONE);
        }

        // Maps the server's status strings to a short badge label, a pale background tint and a
        // darker text colour of the same hue. "Subject to Clearance" becomes "Clearance", "Partly
        // Paid" becomes "Partially" and "Pending for Approval" becomes "Pending". Only these seven
        // exact, case-sensitive strings are matched.
        switch (paymentTracker.getPaymentStatus()) {
            case "Paid":
                holder.txStatus.setText("Paid");
                holder.txStatus.setBackgroundTintList(ColorStateList
                        .valueOf(mContext.getResources().getColor(R.color.pale_green_color)));
                holder.txStatus.setTextColor(mContext.getResources().getColor(R.color.dark_green_color));
                break;//success, green

            case "Due":
                holder.txStatus.setText("Due");
                holder.txStatus.setBackgroundTintList(ColorStateList
                        .valueOf(mContext.getResources().getColor(R.color.due_pale_red_color)));
                holder.txStatus.setTextColor(mContext.getResources().getColor(R.color.due_dark_red_color));
                break;//due, red

            case "Subject to Clearance":
                holder.txStatus.setText("Clearance");
                holder.txStatus.setBackgroundTintList(ColorStateList
                        .valueOf(mContext.getResources().getColor(R.color.clearance_pale_blue_color)));
                holder.txStatus.setTextColor(mContext.getResources().getColor(R.color.clearance_dark_blue_color));
                break;//clearance, blue

            case "Partly Paid":
                holder.txStatus.setText("Partially");
                holder.txStatus.setBackgroundTintList(ColorStateList
                        .valueOf(mContext.getResources().getColor(R.color.partially_pale_biscuit_color)));
                holder.txStatus.setTextColor(mContext.getResources().getColor(R.color.partially_dark_biscuit_color));
                break;//partially, biscuit

            case "Pending for Approval":
                holder.txStatus.setText("Pending");
                holder.txStatus.setBackgroundTintList(ColorStateList
                        .valueOf(mContext.getResources().getColor(R.color.pending_pale_blue_color)));
                holder.txStatus.setTextColor(mContext.getResources().getColor(R.color.pending_dark_blue_color));
                break;//pending, dark blue

            case "Rejected":
                holder.txStatus.setText("Rejected");
                holder.txStatus.setBackgroundTintList(ColorStateList
                        .valueOf(mContext.getResources().getColor(R.color.rejected_pale_brinjal_color)));
                holder.txStatus.setTextColor(mContext.getResources().getColor(R.color.rejected_dark_brinjal_color));
                break;//rejected, brinjal

            case "Refunded":
                holder.txStatus.setText("Refunded");
                holder.txStatus.setBackgroundTintList(ColorStateList
                        .valueOf(mContext.getResources().getColor(R.color.refunded_pale_grey_color)));
                holder.txStatus.setTextColor(mContext.getResources().getColor(R.color.refunded_dark_grey_color));
                break;//refund, dark grey

        }

        // A refunded record reuses the amount field, so only the header text changes.
        if (paymentTracker.getPaymentStatus().equals("Refunded")) {
            holder.txAmtPaidHeader.setText("Amount Refunded");
        } else {
            holder.txAmtPaidHeader.setText("Amount Paid");
        }

        // The reason row appears only for Rejected or Refunded records that carry a non-empty
        // reason, and its header matches the status. Every other status hides the row.
        if (paymentTracker.getPaymentStatus().equals("Rejected") ||
                paymentTracker.getPaymentStatus().equals("Refunded")) {

            if (paymentTracker.getPaymentStatus().equals("Refunded")) {
                holder.txReasonHeader.setText("Reason for Refund");
            } else {
                holder.txReasonHeader.setText("Reason for Rejection");
            }

            if (paymentTracker.getReason() != null && !paymentTracker.getReason().isEmpty()) {
                holder.txRejReason.setText(paymentTracker.getReason());
                holder.rejReasonLay.setVisibility(View.VISIBLE);
            } else {
                holder.rejReasonLay.setVisibility(View.GONE);
            }
        } else {
            holder.rejReasonLay.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return this.paymentsTrackers.size();
    }

    /**
     * Uses the device's default time zone, because Calendar.getInstance takes it. The output is
     * the day, the English month abbreviation (from Locale.US), the four-digit year, then hours
     * and minutes on a 12-hour clock with an AM/PM marker. A new formatter is built on every call.
     */
    private String formatDate(long timeinmil) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm aa", Locale.US);
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeinmil);
        final String fromDate = simpleDateFormat.format(cal.getTime());
        return fromDate;
    }

}
