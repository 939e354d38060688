/*
 * Shows enquiries as rows of parent name, relation, phone numbers and email, each with a checkbox
 * for picking entries. The adapter keeps its own copies of the enquiry list and the selected list.
 * Tapping a row's checkbox area flips the box, adds that enquiry to or removes it from the
 * selected copy, and reports the position and new state to the listener. setData replaces both
 * copies and redraws, which is how the caller pushes a new order or selection back in.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.EnquiriesModel;

import java.util.ArrayList;

public class RunCampaignAdapter extends RecyclerView.Adapter<RunCampaignAdapter.ViewHolder> {

    private Activity mContext;
    /**
     * Both lists belong to the adapter: the constructor and setData copy into them. Later changes
     * to the caller's lists therefore do not reach the adapter until setData is called.
     */
    private ArrayList<EnquiriesModel> enqList = new ArrayList<>();
    private ArrayList<EnquiriesModel> selEnqList = new ArrayList<>();
    /**
     * Told of each checkbox change with the row position and whether the box is now checked.
     */
    private onItemChangeListener mListener;

    public interface onItemChangeListener {
        void onItemUpdate(int position, boolean isChecked);
    }

    public RunCampaignAdapter(Activity context, ArrayList<EnquiriesModel> enqList, ArrayList<EnquiriesModel> selEnqList,
                              onItemChangeListener listener) {
        this.mContext = context;
        this.enqList.clear();
        this.enqList.addAll(enqList);
        this.selEnqList.clear();
        this.selEnqList.addAll(selEnqList);
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.run_campaign_item_lay, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        EnquiriesModel item = enqList.get(position);
        holder.txEnquirerName.setText(item.getParentname());

        if (item.getRelation() != null && !item.getRelation().isEmpty()) {
            // With child name A and relation Mother the line reads " - A's Mother"; with no child
            // name it reads " - Child's Mother".
            if (item.getChildname() != null && !item.getChildname().isEmpty())
                holder.txRelation.setText(" - " + item.getChildname() + "'s " + item.getRelation());
            else
                holder.txRelation.setText(" - " + "Child's " + item.getRelation());
            holder.txRelation.setVisibility(View.VISIBLE);
        } else
            holder.txRelation.setVisibility(View.GONE);


        holder.txMobile1.setText(item.getCountryCode() + " - " + item.getMobile());


        // The separator and the second number are shown or hidden together, and only when a
        // secondary contact exists.
        if (item.getSecodaryContact() != null && !item.getSecodaryContact().isEmpty()) {
            holder.txMobile2.setText(item.getSecodaryCountryCode() + " - " + item.getSecodaryContact());
            holder.txSep.setVisibility(View.VISIBLE);
            holder.txMobile2.setVisibility(View.VISIBLE);
        } else {
            holder.txSep.setVisibility(View.GONE);
            holder.txMobile2.setVisibility(View.GONE);
        }

        if (item.getEmail() != null && !item.getEmail().isEmpty()) {
            holder.txEmail.setText(item.getEmail());
            holder.txEmail.setVisibility(View.VISIBLE);
        } else
            holder.txEmail.setText("-");

        // The checked state is read from the selected list by id on every bind, not from the view,
        // so recycled rows show the right state.
        if (contains(item.get_id()))
            holder.checkBox.setChecked(true);
        else
            holder.checkBox.setChecked(false);

    }

    /**
     * Linear scan of the selected copy by _id; an empty list gives false.
     */
    private boolean contains(String _id) {
        if (selEnqList.size() > 0) {
            for (int i = 0; i < selEnqList.size(); i++) {
                if (selEnqList.get(i).get_id().equals(_id))
                    return true;
            }
        }

        return false;
    }

    @Override
    public int getItemCount() {
        return enqList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView txEnquirerName;
        private TextView txRelation;
        private TextView txMobile1, txMobile2;
        private TextView txEmail, txSep;
        private CheckBox checkBox;
        private LinearLayout checkBoxLay;

        public ViewHolder(View v) {
            super(v);

            txEnquirerName = (TextView) v.findViewById(R.id.tx_enquirer_name);
            txRelation = (TextView) v.findViewById(R.id.tx_relation);
            txMobile1 = (TextView) v.findViewById(R.id.tx_mobile_no1);
            txMobile2 = (TextView) v.findViewById(R.id.tx_mobile_no2);
            txEmail = (TextView) v.findViewById(R.id.tx_email);
            txSep = (TextView) v.findViewById(R.id.tx_sep);
            checkBox = (CheckBox) v.findViewById(R.id.checkbox);
            checkBoxLay = (LinearLayout) v.findViewById(R.id.checkbox_lay);

            // The whole checkbox area takes the tap and sets the box itself, so the box and the
            // selected list change together.
            checkBoxLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                        // Unchecking removes the first selected entry with this _id and then tells
                        // the listener false.
                        containsRemove(enqList.get(getAdapterPosition()).get_id());
                        mListener.onItemUpdate(getAdapterPosition(), false);
                    } else {
                        checkBox.setChecked(true);
                        // Checking appends the enquiry to the selected copy and then tells the
                        // listener true.
                        selEnqList.add(enqList.get(getAdapterPosition()));
                        mListener.onItemUpdate(getAdapterPosition(), true);
                    }
                }
            });
        }
    }

    /**
     * Clears and refills both copies from the given lists, then redraws all rows.
     */
    public void setData(ArrayList<EnquiriesModel> sortedEnqList, ArrayList<EnquiriesModel> selEnqList) {
        this.enqList.clear();
        this.enqList.addAll(sortedEnqList);
        this.selEnqList.clear();
        this.selEnqList.addAll(selEnqList);
        notifyDataSetChanged();
    }

    /**
     * Removes at most one entry, the first whose _id matches. The break ends the loop right after
     * the removal shifts the later indexes.
     */
    private void containsRemove(String _id) {
        if (selEnqList.size() > 0) {
            for (int i = 0; i < selEnqList.size(); i++) {
                if (selEnqList.get(i).get_id().equals(_id)) {
                    selEnqList.remove(i);
                    break;
                }
            }
        }
    }

}
