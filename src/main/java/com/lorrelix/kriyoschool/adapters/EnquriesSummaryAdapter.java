/*
 * Renders enquiry summary rows in a RecyclerView from the adapter's own copy of EnquiriesModel
 * items. The constructor and setData both clear the internal list and copy the given items into
 * it, so later changes to the caller's list are not seen until setData runs again, which also
 * redraws every row through notifyDataSetChanged. onBindViewHolder maps each model field onto the
 * views cached by ViewHolder, and hides a view or shows a dash when its source value is null or
 * empty. formatDate turns a follow-up timestamp into display text, and getData hands back the
 * internal list itself.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.EnquiriesModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class EnquriesSummaryAdapter extends RecyclerView.Adapter<EnquriesSummaryAdapter.ViewHolder> {

    private Activity mContext;

    /**
     * Owned by the adapter and filled only by copying, so the list object passed in by callers is
     * never held.
     */
    private ArrayList<EnquiriesModel> adapterEnqList = new ArrayList<>();

    public EnquriesSummaryAdapter(Activity context, ArrayList<EnquiriesModel> enqList) {
        mContext = context;
        // Clearing first keeps the copy an exact mirror of enqList.
        adapterEnqList.clear();
        adapterEnqList.addAll(enqList);

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.enquiries_summary_item_lay, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        EnquiriesModel model = adapterEnqList.get(position);

        // Every visibility is set on both branches because a recycled holder keeps whatever state
        // the previous row left on it.
        if (model.getEnrolled()) {
            holder.imgEnrolled.setVisibility(View.VISIBLE);
        } else {
            holder.imgEnrolled.setVisibility(View.GONE);
        }

        //enquirer name
        holder.txEnquirerName.setText(model.getParentname());

        // Relation text appears only when a relation exists: child name C and relation R give " -
        // C's R", and a missing child name gives " - Child's R".
        if (model.getRelation() != null && !model.getRelation().isEmpty()) {

            if (model.getChildname() != null && !model.getChildname().isEmpty()) {
                holder.txRelOfChild.setText(" - " + model.getChildname() + "'s " + model.getRelation());
            } else {
                holder.txRelOfChild.setText(" - " + "Child's " + model.getRelation());

            }

            holder.txRelOfChild.setVisibility(View.VISIBLE);
        } else {
            holder.txRelOfChild.setVisibility(View.GONE);

        }

        // The follow-up value is text holding epoch milliseconds, parsed to a long before
        // formatting; null or empty shows "-".
        if (model.getFollowup() != null && !model.getFollowup().isEmpty()) {
            holder.txFollowUpDateVal.setText(formatDate(Long.parseLong(model.getFollowup())));
        } else {
            holder.txFollowUpDateVal.setText("-");
        }

        if (model.getAssignToName() != null && !model.getAssignToName().isEmpty()) {
            holder.txAssignedStaffval.setText(model.getAssignToName());
        } else {
            holder.txAssignedStaffval.setText("-");
        }

        // At most two labels are shown. One label fills the first tag and hides the second, and
        // two or more fill both tags from the first two entries and ignore the rest.
        if (model.getLabelNames() != null && model.getLabelNames().size() > 0) {
            if (model.getLabelNames().size() == 1) {
                holder.txStatusTag1.setText(model.getLabelNames().get(0).getName());
                holder.txStatusTag2.setVisibility(View.GONE);
                holder.txStatusTag1.setVisibility(View.VISIBLE);
            } else {
                holder.txStatusTag1.setText(model.getLabelNames().get(0).getName());
                holder.txStatusTag2.setText(model.getLabelNames().get(1).getName());

                holder.txStatusTag1.setVisibility(View.VISIBLE);
                holder.txStatusTag2.setVisibility(View.VISIBLE);

            }

        } else {
            holder.txStatusTag1.setVisibility(View.GONE);
            holder.txStatusTag2.setVisibility(View.GONE);
        }

        // Only a priority of exactly "1" shows the star.
        if (model.getPriority().equals("1")) {
            holder.imgStarIcon.setVisibility(View.VISIBLE);
        } else {
            holder.imgStarIcon.setVisibility(View.GONE);
        }

    }


    @Override
    public int getItemCount() {
        return adapterEnqList.size();
    }

    /* PUBLIC METHODS */
    public void setData(ArrayList<EnquiriesModel> enqList) {
        adapterEnqList.clear();
        adapterEnqList.addAll(enqList);
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's child views once per inflated row, so binding does not search the view
     * tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgStarIcon, imgEnrolled;
        private TextView txEnquirerName, txRelOfChild, txFollowUpDateVal, txAssignedStaffval, txStatusTag1, txStatusTag2;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            txEnquirerName = (TextView) itemView.findViewById(R.id.tx_enquirer_name);
            txRelOfChild = (TextView) itemView.findViewById(R.id.tx_rel_of_child);
            imgStarIcon = (ImageView) itemView.findViewById(R.id.imp_icon);
            txFollowUpDateVal = (TextView) itemView.findViewById(R.id.tx_follow_update_val);
            txAssignedStaffval = (TextView) itemView.findViewById(R.id.tx_assigned_staff_val);
            txStatusTag1 = (TextView) itemView.findViewById(R.id.tx_status_tag1);
            txStatusTag2 = (TextView) itemView.findViewById(R.id.tx_status_tag2);
            imgEnrolled = (ImageView) itemView.findViewById(R.id.img_enrolled);
        }
    }

    /**
     * Formats epoch milliseconds in the device's default time zone, since Calendar.getInstance is
     * used, with US month and AM/PM text: a 12-hour clock hour, minutes, marker, then day, short
     * month and four-digit year.
     */
    private String formatDate(long enquiryDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa dd MMM yyyy", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(enquiryDate);
        String date = sdf.format(calendar.getTime());
        return date;
    }

    /**
     * Returns the internal list itself, not a copy. Edits made through it change what later binds
     * show but do not notify the RecyclerView.
     */
    public ArrayList<EnquiriesModel> getData() {
        return adapterEnqList;
    }

}
