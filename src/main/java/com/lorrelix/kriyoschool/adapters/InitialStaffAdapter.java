/*
 * Renders staff tiles in one of two modes chosen by the state given to the constructor. State 1
 * shows a plain staff grid with name, photo and an admin crown. Any other state shows an
 * attendance tile coloured by the staff member's status, with the time of the last update and a
 * check mark. The state decides the inflated layout, the views the holder looks up and the branch
 * onBindViewHolder takes, so all three must agree; the views of the other mode stay unassigned.
 * setData, setData1 and clearSelectedList replace or reset the item and selection lists and then
 * redraw every row.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.models.StaffModel;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.shardpreferences.Shared;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class InitialStaffAdapter extends RecyclerView.Adapter<InitialStaffAdapter.RecyclerViewHolders> {

    private List<StaffModel> itemList;
    private Context context;

    private static final String TAG = "InitialStaffAdapter";
    Shared sp = new Shared();
    /**
     * Fixed at construction: 1 selects the staff grid, and any other value selects the attendance
     * layout.
     */
    int state;
    /**
     * Filled from the lists passed to setData and setData1, and emptied by clearSelectedList.
     */
    List<StaffModel> selected = new ArrayList<>();
    /**
     * Ids in this list decide which attendance tiles show the check mark; while it is empty, every
     * check is hidden.
     */
    ArrayList<StaffModel> selectedstafflist = new ArrayList<>();


    public InitialStaffAdapter(FragmentActivity activity, List<StaffModel> rowListItem, int state) {
        this.itemList = rowListItem;
        context = activity;
        this.state = state;

    }


    @Override
    public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView;
        if (state == 1) {
            layoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.staff_container, null);
        } else {
            layoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.child_select_container, null);
        }
        RecyclerViewHolders rcv = new RecyclerViewHolders(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolders holder, int position) {
        StaffModel staffModel = itemList.get(position);
        // Any state other than 1 inflates the attendance layout and is bound as attendance.
        if (state != 1) {
            if (staffModel.isAdmin()) {
                holder.crownIcon.setVisibility(View.VISIBLE);
            } else {
                holder.crownIcon.setVisibility(View.INVISIBLE);
            }
            // In attendance mode the name is truncated before its first letter is capitalized,
            // while the staff grid below does the reverse. The context must be a MainActivity for
            // the cast to succeed.
            String name = ((MainActivity) context).captilizeFirstLetter(getTenCharPerLineString(staffModel.getFirstname()));
            holder.textView.setText(name);
            AppController.getInstance().setImageThumbNailCircle(staffModel.getProfilepic(), R.drawable.staff_profile_image,
                    holder.imageView, 60, 60);

            // A null status is drawn the same as "UNMARK": transparent tint and card, black name
            // and no time.
            if (staffModel.getStatus() != null) {
                if (staffModel.getStatus().equals("UNMARK")) {
                    holder.imageView.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
                    holder.cardView.setCardBackgroundColor(Color.TRANSPARENT);
                    holder.textView.setTextColor(Color.BLACK);
                    holder.statusTime.setVisibility(View.GONE);

                } else {
                    // Any marked status draws white name and time text over a coloured card.
                    holder.textView.setTextColor(context.getResources().getColor(R.color.white));
                    holder.statusTime.setTextColor(context.getResources().getColor(R.color.white));

                    if (staffModel.getUpdatedOn() != null) {
                        // updatedOn holds epoch milliseconds as a string. Long.parseLong throws
                        // NumberFormatException if it is not a whole number.
                        holder.statusTime.setText(formatDate(Long.parseLong(staffModel.getUpdatedOn())));
                    } else {
                        holder.statusTime.setText("-");
                    }
                    holder.statusTime.setVisibility(View.VISIBLE);
                    // Each of the four known statuses picks its colour resource for both the photo
                    // tint and the card; a status outside these four sets no colour here.
                    switch (staffModel.getStatus()) {
                        case "IN":
                            holder.imageView.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.in)));
                            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.in));
                            break;
                        case "OUT":
                            holder.imageView.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.out)));
                            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.out));
                            break;
                        case "LEAVE":
                            holder.imageView.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.leave)));
                            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.leave));
                            break;
                        case "ABSENT":
                            holder.imageView.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.not_in)));
                            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.not_in));
                            break;

                    }

                }
            } else {
                holder.imageView.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
                holder.cardView.setCardBackgroundColor(Color.TRANSPARENT);
                holder.textView.setTextColor(Color.BLACK);
                holder.statusTime.setVisibility(View.GONE);
            }

            // The check is set in every branch because holders are recycled and would otherwise
            // keep the previous row's check.
            if (selectedstafflist.size() > 0) {
                if (contains(selectedstafflist, staffModel.get_id())) {
                    holder.check.setVisibility(View.VISIBLE);
                } else {
                    holder.check.setVisibility(View.GONE);
                }
            } else {
                holder.check.setVisibility(View.GONE);
            }
        } else {
            if (staffModel.isAdmin()) {
                holder.crownIcon.setVisibility(View.VISIBLE);
            } else {
                holder.crownIcon.setVisibility(View.INVISIBLE);
            }
            holder.staffName.setText(getTenCharPerLineString(((MainActivity) context).captilizeFirstLetter(staffModel.getFirstname())));
            AppController.getInstance().setImageThumbNailCircle(staffModel.getProfilepic(), R.drawable.staff_profile_image,
                    holder.staffPhoto, 60, 60);
        }

    }

    @Override
    public int getItemCount() {
        return this.itemList.size();
    }

    /**
     * Replaces the displayed list, refills selected with every item of it, and redraws all rows.
     */
    public void setData(ArrayList<StaffModel> classesList) {
        this.itemList = classesList;
        selected.clear();
        selected.addAll(classesList);
        notifyDataSetChanged();
    }

    /**
     * Works like setData, but selected is filled from the separate selectedlist. That parameter is
     * a raw ArrayList, so its elements are not type-checked.
     */
    public void setData1(ArrayList<StaffModel> stafflist, ArrayList selectedlist) {
        this.itemList = stafflist;
        selected.clear();
        selected.addAll(selectedlist);
        notifyDataSetChanged();
    }

    public class RecyclerViewHolders extends RecyclerView.ViewHolder {
        public TextView staffName;
        public ImageView staffPhoto;
        TextView textView;
        public ImageView imageView;
        public ImageView check;
        private ImageView crownIcon;
        public CardView cardView;
        private TextView statusTime;

        public RecyclerViewHolders(View itemView) {
            super(itemView);
            // Must branch on the same state as onCreateViewHolder, since each layout contains only
            // its own views. In attendance mode status_time starts visible, and onBindViewHolder
            // hides it for unmarked staff.
            if (state == 1) {
                staffName = itemView.findViewById(R.id.grid_text);
                staffPhoto = itemView.findViewById(R.id.grid_image);
                crownIcon = itemView.findViewById(R.id.crown);
            } else {
                textView = itemView.findViewById(R.id.grid_text);
                imageView = itemView.findViewById(R.id.grid_image);
                check = itemView.findViewById(R.id.check);
                cardView = itemView.findViewById(R.id.imagecard);
                statusTime = itemView.findViewById(R.id.status_time);
                statusTime.setVisibility(View.VISIBLE);
                crownIcon = itemView.findViewById(R.id.crown);
            }
        }
    }

    public void clearSelectedList() {
        selected.clear();
        notifyDataSetChanged();
    }

    /**
     * Keeps at most 13 characters and appends "..", so "Administration" (14 characters) becomes
     * "Administratio..". data must not be null.
     */
    public String getTenCharPerLineString(String data) {
        if (data.length() > 13) {
            data = data.substring(0, 13) + "..";
        }
        return data;
    }

    /**
     * True when any staff member in items2 has an _id equal to item; an empty list gives false.
     */
    boolean contains(ArrayList<StaffModel> items2, String item) {

        for (StaffModel staff : items2) {
            if (staff.get_id().equals(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same search as contains, but it also removes the first match from items2. It returns
     * immediately after remove, so the for-each loop never advances over the modified list, which
     * would otherwise throw ConcurrentModificationException.
     */
    boolean contains3(ArrayList<StaffModel> items2, String item) {

        for (StaffModel staff : items2) {
            if (staff.get_id().equals(item)) {
                items2.remove(staff);

                return true;
            }
        }
        return false;
    }

    /**
     * Formats epoch milliseconds as a 12-hour clock time in the device's default time zone, such
     * as "03:05 PM". Locale.US keeps the AM/PM marker in English whatever the device locale.
     */
    private String formatDate(long date) {

        SimpleDateFormat DurationDateTime = new SimpleDateFormat("hh:mm aa", Locale.US);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        DurationDateTime.setTimeZone(TimeZone.getDefault());
        String dateTime = DurationDateTime.format(cal.getTime());
        return dateTime;
    }
}
