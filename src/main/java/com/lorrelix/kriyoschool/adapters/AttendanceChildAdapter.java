/*
 * Shows a grid of people for attendance marking, where each item is either a child
 * (SummaryChiledModel) or a staff member (StaffModel) held in one untyped list. Binding checks
 * each item's runtime type, then styles the card from the item's status string, shows the last
 * update time, and for staff shows a crown when the person is an admin. The check mark comes from
 * selection state owned by the parent fragment: per-program child lists in stdSelForMap, keyed by
 * programName, or the flat selectedstaffList for staff. The context must be a MainActivity,
 * because binding casts it to call captilizeFirstLetter.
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
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.fragments.AttendanceParentFrag;
import com.lorrelix.kriyoschool.models.StaffModel;
import com.lorrelix.kriyoschool.models.SummaryChiledModel;
import com.lorrelix.kriyoschool.network.AppController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class AttendanceChildAdapter extends RecyclerView.Adapter<AttendanceChildAdapter.ViewHolder> {

    /**
     * Holds either SummaryChiledModel or StaffModel items; an item of any other type matches
     * neither branch in onBindViewHolder, so its recycled view keeps whatever the previous item
     * left on it.
     */
    private ArrayList<?> totalPersonsList=new ArrayList<>();
    private Context mContext;
    /**
     * Read on every bind, so changes to the fragment's selections show after the next notify.
     */
    private AttendanceParentFrag parentFrag;
    /**
     * Key into parentFrag.stdSelForMap that picks which program's selected children apply to this
     * grid.
     */
    private String programName;
            /**
             * mContext must be a MainActivity, since onBindViewHolder casts it.
             */
            public AttendanceChildAdapter(Context mContext, ArrayList<?> childList, AttendanceParentFrag attendanceParentFrag, String prgName) {
        this.mContext = mContext;
        this.totalPersonsList = childList;
        parentFrag=attendanceParentFrag;
        programName=prgName;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.att_child_item_lay_new, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if ((totalPersonsList.get(position)) instanceof SummaryChiledModel){
            // Children never show the crown; it is hidden explicitly because a holder may be
            // recycled from an admin staff row.
            holder.crownIcon.setVisibility(View.INVISIBLE);
            SummaryChiledModel childModel=(SummaryChiledModel) (totalPersonsList.get(position));
            // Capitalises first, then cuts to at most 13 characters plus "..", so the suffix is
            // counted after capitalisation.
            holder.personName.setText(getTenCharPerLineString(((MainActivity)mContext).captilizeFirstLetter(childModel.getFirstname())));
            // Loads a 53x53 circular thumbnail, with the child placeholder drawable when there is
            // no picture.
            AppController.getInstance().setImageThumbNailCircle(childModel.getProfilepic(), R.drawable.child_face_green, holder.personPic,53,53);
            if (childModel.getStatus()!=null){
                // UNMARK and a null status both reset to the unmarked look (transparent tint and
                // card, black name, hidden time). Every style field is set again because holders
                // are reused.
                if (childModel.getStatus().equals("UNMARK")){
                    holder.personPic.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
                    holder.cardView.setCardBackgroundColor(Color.TRANSPARENT);
                    holder.personName.setTextColor(Color.BLACK);
                    holder.statusTime.setVisibility(View.INVISIBLE);
                }
                else {
                    holder.personName.setTextColor(mContext.getResources().getColor(R.color.white));
                    holder.statusTime.setTextColor(mContext.getResources().getColor(R.color.white));
                    if (childModel.getUpdatedOn() != null) {
                        // updatedOn is parsed as epoch milliseconds; a non-numeric string throws
                        // NumberFormatException from parseLong.
                        String message = formatDate(Long.parseLong(childModel.getUpdatedOn()));
                        holder.statusTime.setText(message);
                    } else {
                        holder.statusTime.setText("-");
                    }
                    holder.statusTime.setVisibility(View.VISIBLE);
                    // Only these four statuses set a tint and card colour; any other non-UNMARK
                    // status keeps the text white and the time visible but leaves the colours as
                    // the holder last had them.
                    switch (childModel.getStatus()) {
                        case "IN":
                            holder.personPic.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.in)));
                            holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.in));
                            break;
                        case "LEAVE":
                            holder.personPic.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.leave)));
                            holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.leave));
                            break;
                        case "OUT":
                            holder.personPic.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.out)));
                            holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.out));
                            break;
                        case "ABSENT":
                            holder.personPic.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.not_in)));
                            holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.not_in));
                            break;
                    }
                }
            }
            else {
                holder.personPic.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
                holder.cardView.setCardBackgroundColor(Color.TRANSPARENT);
                holder.personName.setTextColor(Color.BLACK);
                holder.statusTime.setVisibility(View.INVISIBLE);
            }
            // The check shows only when the fragment has a selection list for this program and
            // that list holds a child with the same id.
            if (parentFrag.stdSelForMap.isEmpty()){
                holder.check.setVisibility(View.GONE);
            }
            else {
                if (parentFrag.stdSelForMap.containsKey(programName)){
                    if (containsId(parentFrag.stdSelForMap,childModel.getId(),programName))
                        holder.check.setVisibility(View.VISIBLE);
                    else
                        holder.check.setVisibility(View.GONE);
                }
                else {
                    holder.check.setVisibility(View.GONE);
                }
            }
        }
        else if (totalPersonsList.get(position) instanceof StaffModel){
            StaffModel staffModel=(StaffModel)(totalPersonsList.get(position));
            // Unlike the child branch, the name is cut to 13 characters before it is capitalised.
            holder.personName.setText(((MainActivity)mContext).captilizeFirstLetter(getTenCharPerLineString(staffModel.getFirstname())));
            // Staff rows use the staff placeholder drawable for a missing picture.
            AppController.getInstance().setImageThumbNailCircle(staffModel.getProfilepic(), R.drawable.staff_profile_image, holder.personPic,53,53);
            if (staffModel.getStatus()!=null){
                if (staffModel.getStatus().equals("UNMARK")){
                    holder.personPic.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
                    holder.cardView.setCardBackgroundColor(Color.TRANSPARENT);
                    holder.personName.setTextColor(Color.BLACK);
                    holder.statusTime.setVisibility(View.INVISIBLE);
                }
                else {
                    holder.personName.setTextColor(mContext.getResources().getColor(R.color.white));
                    holder.statusTime.setTextColor(mContext.getResources().getColor(R.color.white));
                    if (staffModel.getUpdatedOn() != null) {
                        String message = formatDate(Long.parseLong(staffModel.getUpdatedOn()));
                        holder.statusTime.setText(message);
                    } else {
                        holder.statusTime.setText("-");
                    }
                    holder.statusTime.setVisibility(View.VISIBLE);
                    switch (staffModel.getStatus()) {
                        case "IN":
                            holder.personPic.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.in)));
                            holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.in));
                            break;
                        case "LEAVE":
                            holder.personPic.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.leave)));
                            holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.leave));
                            break;
                        case "OUT":
                            holder.personPic.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.out)));
                            holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.out));
                            break;
                        case "ABSENT":
                            holder.personPic.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.not_in)));
                            holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.not_in));
                            break;
                    }
                }
            }
            else {
                holder.personPic.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
                holder.cardView.setCardBackgroundColor(Color.TRANSPARENT);
                holder.personName.setTextColor(Color.BLACK);
                holder.statusTime.setVisibility(View.INVISIBLE);
            }

            // Staff selection is a flat list, matched by _id through contains().
            if (parentFrag.selectedstaffList.size() > 0) {
            if(contains(staffModel.get_id())){
                holder.check.setVisibility(View.VISIBLE);
            }else {
                holder.check.setVisibility(View.GONE);
            }
            } else {
                holder.check.setVisibility(View.GONE);
            }
            //Crown icon visibility
            if(staffModel.isAdmin()){
                holder.crownIcon.setVisibility(View.VISIBLE);
            }else {
                holder.crownIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts items of both model types together.
        return totalPersonsList.size();
    }

    /**
     * Keeps the caller's list itself rather than a copy, and refreshes the whole grid.
     */
    public void setStaffData(ArrayList<StaffModel> totalChildList) {
       this.totalPersonsList=totalChildList;
        notifyDataSetChanged();
    }

    /**
     * Same as setStaffData but for children; switching between the two lists changes which branch
     * binds each row.
     */
    public void setData(ArrayList<SummaryChiledModel> totalChildList) {
        this.totalPersonsList=totalChildList;
        notifyDataSetChanged();
    }

    /**
     * Returns "" for null; text of 13 characters or fewer is unchanged, and longer text keeps its
     * first 13 characters plus "..", e.g. "Christopherson" (14) becomes "Christopherso..".
     */
    private String getTenCharPerLineString(String str) {
        if (str != null) {
            if (str.length() > 13) {
                return str.substring(0, 13) + "..";
            }
            return str;
        } else {
            return "";
        }
    }

    /**
     * Looks up each view once per inflated item so that binding does no findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView personName,statusTime;
        private ImageView personPic,check;
        private ImageView crownIcon;
        private CardView cardView;

        public ViewHolder(View itemView) {
            super(itemView);
            personName = (TextView) itemView.findViewById(R.id.grid_text);
            personPic = (ImageView) itemView.findViewById(R.id.grid_image);
            cardView = (CardView) itemView.findViewById(R.id.imagecard);
            check = (ImageView) itemView.findViewById(R.id.check);
            statusTime=(TextView) itemView.findViewById(R.id.status_time) ;
            crownIcon=(ImageView)itemView.findViewById(R.id.crown);
        }
    }
    /**
     * Formats epoch milliseconds as a 12-hour time with an AM/PM marker in the device's default
     * time zone, e.g. 13:05 local becomes "01:05 PM"; the date part is dropped.
     */
    private String formatDate(long date) {
        String dateStr;
        SimpleDateFormat timeformat = new SimpleDateFormat("hh:mm aa", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        timeformat.setTimeZone(TimeZone.getDefault());
        dateStr = timeformat.format(calendar.getTime());
        return dateStr;
    }

    /**
     * Linear scan of the fragment's selected staff, calling equals on each selected member's _id
     * with the id being checked.
     */
    boolean contains(String idToBeChecked) {
        for (StaffModel staff : parentFrag.selectedstaffList) {
            if (staff.get_id().equals(idToBeChecked))
                return true;
        }
        return false;
    }

    /**
     * Callers check containsKey(prgName) first, so the lookup finds a list; matching is by equals
     * on each selected child's id.
     */
    private boolean containsId(HashMap<String, ArrayList<SummaryChiledModel>> stdSelForMap, String id, String prgName) {
        ArrayList<SummaryChiledModel> stdMdl=stdSelForMap.get(prgName);
        for(SummaryChiledModel model:stdMdl){
            if (model.getId().equals(id))
                return true;
        }
        return false;
    }
}
