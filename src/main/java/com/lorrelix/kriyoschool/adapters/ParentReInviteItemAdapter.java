/*
 * Binds one parent of a child: the name with an optional relation, the phone with its country
 * code, the email, and an invite button. The button's wording and tint depend on whether the
 * parent has a last-login time. A tap on the button passes this parent and the child name given at
 * construction to the listener, which does the actual sending.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.interfaces.OnParentReInviteSent;
import com.lorrelix.kriyoschool.models.ParentReInviteModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ParentReInviteItemAdapter extends RecyclerView.Adapter<ParentReInviteItemAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, and may be null; getItemCount treats null as an empty list.
     */
    private List<ParentReInviteModel.Parents> parentsList;
    private Context context;
    private OnParentReInviteSent listener;
    private String childName;

    public ParentReInviteItemAdapter(List<ParentReInviteModel.Parents> parentsList, Context context, OnParentReInviteSent listener
            , String childname) {
        this.parentsList = parentsList;
        this.context = context;
        this.listener = listener;
        this.childName = childname;
    }

    @Override
    public ParentReInviteItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.invite_parent_inner_item_lay, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ParentReInviteItemAdapter.ViewHolder holder, final int position) {
        final ParentReInviteModel.Parents parent = parentsList.get(position);
        // The relation is added only when present and non-empty, giving "name - Mother"; otherwise
        // the bare name is shown.
        if (parent.getRelation() != null && !parent.getRelation().isEmpty()) {
            holder.parentName.setText(parent.getParentname() + " - " + parent.getRelation());
        } else {
            holder.parentName.setText(parent.getParentname());
        }
        // Both parts are always joined by string concatenation, so a missing code or number prints
        // as "null".
        holder.parentNo.setText(parent.getCountryCode() + " - " + parent.getMobile());
        if (parent.getEmail() != null && !parent.getEmail().isEmpty()) {
            holder.parentEmail.setText(parent.getEmail());
        } else {
            holder.parentEmail.setText("-");
        }

        // A non-null last login means the parent has signed in: show the last-seen time and offer
        // REINVITE on blue. Otherwise hide the time and offer INVITE on pink. Both branches set
        // the text, visibility and tint, because a recycled holder may carry the other state.
        if (parent.getLastLogin() != null) {
            holder.parentLoginTime.setVisibility(View.VISIBLE);
            holder.parentLoginTime.setText("Last Seen : " + getDate(parent.getLastLogin()));
            holder.parentLoginTime.setVisibility(View.VISIBLE);
            holder.reInvite.setText("REINVITE");
            holder.reInvite.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.home_blue_color)));
        } else {
            holder.parentLoginTime.setText("Last Seen :");
            holder.parentLoginTime.setVisibility(View.GONE);
            holder.reInvite.setText("INVITE");
            holder.reInvite.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.home_pink_color)));
        }

        // The listener is called without a null check, so it must be supplied; the final parent
        // and the child name identify which parent to invite.
        holder.reInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.selectedParent(parent, childName);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so binding never runs on it.
        return parentsList != null ? parentsList.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView parentName;
        protected TextView parentNo;
        protected TextView parentEmail;
        private LinearLayout emailLay;
        protected TextView parentLoginTime;
        protected Button reInvite;

        public ViewHolder(View itemView) {
            super(itemView);
            this.parentName = (TextView) itemView.findViewById(R.id.tx_parent_dt_val);
            this.parentNo = (TextView) itemView.findViewById(R.id.tx_parent_mobile_val);
            this.parentEmail = (TextView) itemView.findViewById(R.id.tx_email_val);
            this.parentLoginTime = (TextView) itemView.findViewById(R.id.tx_last_seen);
            this.reInvite = (Button) itemView.findViewById(R.id.invite_btn);
            this.emailLay = (LinearLayout) itemView.findViewById(R.id.email_lay);
        }
    }

    /**
     * Reads the string as epoch milliseconds and formats it in the device time zone. It uses US
     * month names, 12-hour time with AM/PM, and a trailing space. A non-numeric string throws
     * NumberFormatException.
     */
    private String getDate(String args) {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a dd MMM yyyy ", Locale.US);
        Date netDate = new Date(Long.parseLong(args));
        return sdf.format(netDate);
    }
}
