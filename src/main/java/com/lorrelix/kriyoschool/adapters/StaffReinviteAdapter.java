/*
 * Shows staff records as RecyclerView rows with a circular thumbnail, name, phone, email and
 * last-seen time, and one button per row that passes that row's record to the OnStaffReInviteSent
 * listener. The constructor and setData copy the caller's entries into the adapter's own list, so
 * later changes to the caller's list show only after setData is called again. Binding switches the
 * button between REINVITE in blue, when a last login exists, and INVITE in pink, when it does not.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.interfaces.OnStaffReInviteSent;
import com.lorrelix.kriyoschool.models.StaffReinviteModel;
import com.lorrelix.kriyoschool.network.AppController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class StaffReinviteAdapter extends RecyclerView.Adapter<StaffReinviteAdapter.ViewHolder> {
    private Context context;
    /**
     * Created here so the constructor and setData can clear and refill it in place.
     */
    private ArrayList<StaffReinviteModel> staffsList = new ArrayList<>();
    private OnStaffReInviteSent listener;

    public StaffReinviteAdapter(Context context, @NonNull ArrayList<StaffReinviteModel> staffsList, OnStaffReInviteSent listener) {
        this.context = context;
        this.staffsList.clear();

        this.staffsList.addAll(staffsList);
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.staff_reinvite_item_lay, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final StaffReinviteModel staff = staffsList.get(position);

        // Role "Staff" falls back to the staff placeholder; any other role uses
        // vector_act_drivers. The 40, 40 arguments are the thumbnail size.
        if (staff.getRole().equals("Staff"))
            AppController.getInstance().setImageThumbNailCircle(staff.getProfilePic(), R.drawable.staff_profile_image, holder.profilepIc, 40, 40);
        else
            AppController.getInstance().setImageThumbNailCircle(staff.getProfilePic(), R.drawable.vector_act_drivers, holder.profilepIc, 40, 40);

        holder.firstName.setText(staff.getFirstName());
        // Country code and number are joined with " - ", for example "+91" and "98765" give "+91 -
        // 98765".
        holder.mobile.setText(staff.getCountryCode() + " - " + staff.getMobile());
        // A null or empty email shows a dash, so a recycled row never keeps the previous row's
        // email.
        if (staff.getEmail() != null && !staff.getEmail().isEmpty())
            holder.email.setText(staff.getEmail());
        else
            holder.email.setText("-");
        // Both branches set the label and the button's text and tint, because holders are recycled
        // between rows.
        if (staff.getLastLogin() != null) {
            holder.lastLogin.setVisibility(View.VISIBLE);
            holder.lastLogin.setText("Last Seen : " + getDate(staff.getLastLogin()));
            holder.lastLogin.setVisibility(View.VISIBLE);
            holder.reInvite.setText("REINVITE");
            holder.reInvite.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.home_blue_color)));
        } else {
            holder.lastLogin.setText("Last Seen :");
            holder.lastLogin.setVisibility(View.GONE);
            holder.reInvite.setText("INVITE");
            holder.reInvite.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.home_pink_color)));
        }

        // The listener captures this row's record, so a click reports the staff that was bound.
        // Each bind replaces the previous listener.
        holder.reInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.selectedStaff(staff);
            }
        });
    }

    @Override
    public int getItemCount() {
        return staffsList.size();
    }

    public void setData(@NonNull ArrayList<StaffReinviteModel> staffsList) {
        this.staffsList.clear();
        this.staffsList.addAll(staffsList);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView firstName, mobile, email, lastLogin;
        private ImageView profilepIc;
        private MaterialButton reInvite;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            firstName = itemView.findViewById(R.id.tx_staff_name_val);
            profilepIc = itemView.findViewById(R.id.img_staff_pic);
            mobile = itemView.findViewById(R.id.tx_staff_mobile_val);
            email = itemView.findViewById(R.id.tx_staff_email_val);
            lastLogin = itemView.findViewById(R.id.tx_last_seen);
            reInvite = itemView.findViewById(R.id.invite_btn);
        }
    }

    /**
     * lastLogin must be a decimal millisecond count, or Long.parseLong throws
     * NumberFormatException. The result is 12-hour time with AM/PM, then day, short month and year
     * in US English, in the default time zone, with a trailing space.
     */
    private String getDate(String lastLogin) {
        return new SimpleDateFormat("hh:mm a dd MMM yyyy ", Locale.US).format(new Date(Long.parseLong(lastLogin)));
    }
}
