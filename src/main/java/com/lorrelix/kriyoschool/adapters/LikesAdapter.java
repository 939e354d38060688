/*
 * Lists who responded to a post, from a list that may hold two kinds of response item. Diary
 * responses show a name built from the child name, parent relation and parent name. Staff
 * responses show the staff name, marked "(You)" when the staff id matches the signed-in school
 * user read once from shared storage at construction. Both kinds show their comment time as a
 * formatted local date and hide the divider under the last row, and setData swaps in a new list
 * and redraws everything.
 */
package com.lorrelix.kriyoschool.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.ActivityData;
import com.lorrelix.kriyoschool.models.SCViewModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.shardpreferences.Shared;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class LikesAdapter extends RecyclerView.Adapter<LikesAdapter.MyViewHolder> {

    private Activity mContext;
    /**
     * Wildcard element type: rows are dispatched by instanceof, and an item of any other type is
     * left showing whatever the reused holder last displayed.
     */
    private ArrayList<?> diaryLikesList;
    private Userdata.Details currentUser;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txName;
        private TextView txTime;
        private View seperator;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            txName = itemView.findViewById(R.id.person_name);
            txTime = itemView.findViewById(R.id.time);
            seperator = itemView.findViewById(R.id.seperator);
        }
    }

    public LikesAdapter(Activity context, ArrayList<?> diaryLikesList) {
        this.mContext = context;
        this.diaryLikesList = diaryLikesList;
        // Read only here, so setData does not refresh the current user.
        this.currentUser = new Shared().getCurrentSchool(mContext);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.like_item_lay, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final @SuppressLint("RecyclerView") int position) {
        Object aObject = diaryLikesList.get(position);

        if (aObject instanceof ActivityData.DiaryResponse) {
            ActivityData.DiaryResponse diaryResponse = (ActivityData.DiaryResponse) aObject;

            // Missing parts fall back to "Child" and "Parent", and to an empty parent name. With
            // only the relation "Mother" known, the row reads "Child's Mother " with a trailing
            // space.
            String childName = diaryResponse.getChildName() != null ? diaryResponse.getChildName() : "Child";
            String parentRelation = diaryResponse.getParentRelation() != null ? diaryResponse.getParentRelation() : "Parent";
            String parentName = diaryResponse.getParentName() != null ? diaryResponse.getParentName() : "";

            holder.txName.setText(childName + "'s " + parentRelation + " " + parentName);
            // The timestamp arrives as a string of epoch milliseconds; Long.parseLong throws
            // NumberFormatException if it is null or not a plain number.
            holder.txTime.setText(formatDate(Long.parseLong(diaryResponse.getCommentUpdatedOn())));

            // Only the last position hides the divider; the else branch is needed because holders
            // are recycled.
            if (position == diaryLikesList.size() - 1) {
                holder.seperator.setVisibility(View.GONE);
            } else {
                holder.seperator.setVisibility(View.VISIBLE);
            }
        } else if (aObject instanceof SCViewModel.Response){
            SCViewModel.Response scViewResponse = (SCViewModel.Response) aObject;

            if (currentUser != null) {
                if (scViewResponse.getStaffId().equals(currentUser.get_id())) {
                    holder.txName.setText(scViewResponse.getStaffName() + " (You)");
                } else {
                    holder.txName.setText(scViewResponse.getStaffName());
                }
            } else {
                holder.txName.setText(scViewResponse.getStaffName());
            }

            holder.txTime.setText(formatDate(Long.parseLong(scViewResponse.getCommentUpdatedOn())));

            if (position == diaryLikesList.size() - 1) {
                holder.seperator.setVisibility(View.GONE);
            } else {
                holder.seperator.setVisibility(View.VISIBLE);
            }
        }
    }

    private String formatDate(long milliSeconds) {
        // Formats in the device's default time zone and locale: a 12-hour clock with an AM/PM
        // marker, then the day, short month name and four-digit year.
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm aa, dd MMM yyyy");

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);

        return formatter.format(calendar.getTime());
    }

    @Override
    public int getItemCount() {
        return diaryLikesList.size();
    }

    public void setData(Activity context, ArrayList<?> diaryLikesList) {
        this.mContext = context;
        this.diaryLikesList = diaryLikesList;

        notifyDataSetChanged();
    }
}
