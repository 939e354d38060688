/*
 * Binds each message summary to a list row. A row shows up to five circular staff avatars with a
 * "+N" overflow count, the author and update time, the message text with clickable links, an
 * attachment icon, and like and comment counts shown according to the item's action setting. The
 * constructor reads the current school user from Shared once, and onBindViewHolder uses that
 * user's id when counting responses. MyViewHolder caches the row's views once per inflated layout,
 * and formatDate turns the stored millisecond timestamp strings into display text.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.StaffComSummaryModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.shardpreferences.Shared;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class StaffComSummaryAdapter extends RecyclerView.Adapter<StaffComSummaryAdapter.MyViewHolder> {
    /**
     * Backing list held by reference, so changes the caller makes to it appear only after the
     * caller notifies the adapter.
     */
    private ArrayList<com.lorrelix.kriyoschool.models.StaffComSummaryModel> staffComsList;
    private Activity context;
    /**
     * Loaded once at construction; its id decides which status "1" responses are counted in
     * onBindViewHolder.
     */
    private Userdata.Details currentUser;

    public StaffComSummaryAdapter(Activity context, ArrayList<StaffComSummaryModel> valueList) {
        this.context = context;
        staffComsList = valueList;
        this.currentUser = new Shared().getCurrentSchool(context);
    }

    @Override
    public StaffComSummaryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView add the row itself, while the parent
        // still supplies layout params.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.staff_com_summary_item_lay, parent, false);

        return new StaffComSummaryAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(StaffComSummaryAdapter.MyViewHolder holder, int position) {
        StaffComSummaryModel mlist = staffComsList.get(position);

        // With a null or empty staff list the avatar and countMore views are all hidden, so a
        // recycled holder shows nothing left over from an earlier row.
        if (mlist.getStaff() != null && !mlist.getStaff().isEmpty()) {
            // More than five staff fill all five avatar slots and show the rest as a count; for
            // example, 8 staff gives avatars for indices 0 to 4 and "+3".
            if (mlist.getStaff().size() > 5) {
                holder.staff1.setVisibility(View.VISIBLE);
                holder.staff2.setVisibility(View.VISIBLE);
                holder.staff3.setVisibility(View.VISIBLE);
                holder.staff4.setVisibility(View.VISIBLE);
                holder.staff5.setVisibility(View.VISIBLE);
                holder.countMore.setVisibility(View.VISIBLE);

                // Each slot loads that staff member's profile picture as a 70 by 70 circle
                // thumbnail, with child_face_green as the placeholder.
                AppController.getInstance().setImageThumbNailCircle(mlist.getStaff().get(0).getProfilepic(), R.drawable.child_face_green, holder.staff1, 70, 70);
                AppController.getInstance().setImageThumbNailCircle(mlist.getStaff().get(1).getProfilepic(), R.drawable.child_face_green, holder.staff2, 70, 70);
                AppController.getInstance().setImageThumbNailCircle(mlist.getStaff().get(2).getProfilepic(), R.drawable.child_face_green, holder.staff3, 70, 70);
                AppController.getInstance().setImageThumbNailCircle(mlist.getStaff().get(3).getProfilepic(), R.drawable.child_face_green, holder.staff4, 70, 70);
                AppController.getInstance().setImageThumbNailCircle(mlist.getStaff().get(4).getProfilepic(), R.drawable.child_face_green, holder.staff5, 70, 70);

                int countMore = mlist.getStaff().size() - 5;
                holder.countMore.setText("+"+String.valueOf(countMore));
            } else {
                // Sizes 1 to 5 show exactly that many slots and hide the rest along with
                // countMore, so a recycled row that had more avatars does not keep them.
                switch(mlist.getStaff().size()) {
                    case 1:
                        holder.staff1.setVisibility(View.VISIBLE);
                        holder.staff2.setVisibility(View.GONE);
                        holder.staff3.setVisibility(View.GONE);
                        holder.staff4.setVisibility(View.GONE);
                        holder.staff5.setVisibility(View.GONE);
                        holder.countMore.setVisibility(View.GONE);

                        AppController.getInstance().setImageThumbNailCircle(mlist.getStaff().get(0).getProfilepic(), R.drawable.child_face_green, holder.staff1, 70, 70);
                        break;
                    case 2:
                        holder.staff1.setVisibility(View.VISIBLE);
                        holder.staff2.setVisibility(View.VISIBLE);
                        holder.staff3.setVisibility(View.GONE);
                        holder.staff4.setVisibility(View.GONE);
                        holder.staff5.setVisibility(View.GONE);
                        holder.countMore.setVisibility(View.GONE);

                        AppController.getInstance().setImageThumbNailCircle(mlist.getStaff().get(0).getProfilepic(), R.drawable.child_face_green, holder.staff1, 70, 70);
                        AppController.getInstance().setImageThumbNailCircle(mlist.getStaff().get(1).getProfilepic(), R.drawable.child_face_green, holder.staff2, 70, 70);

                        break;
                    case 3:
                        holder.staff1.setVisibility(View.VISIBLE);
                        holder.staff2.setVisibility(View.VISIBLE);
                        holder.staff3.setVisibility(View.VISIBLE);
                        holder.staff4.setVisibility(View.GONE);
                        holder.staff5.setVisibility(View.GONE);
                        holder.countMore.setVisibility(View.GONE);

                        AppController.getInstance().setImageThumbNailCircle(mlist.getStaff().get(0).getProfilepic(), R.drawable.child_face_green, holder.staff1, 70, 70);
                        AppController.getInstance().setImageThumbNailCircle(mlist.getStaff().get(1).getProfilepic(), R.drawable.child_face_green, holder.staff2, 70, 70);
                        AppController.getInstance().setImageThumbNailCircle(mlist.getStaff().get(2).getProfilepic(), R.drawable.child_face_green, holder.staff3, 70, 70);
                        break;
                    case 4:
                        holder.staff1.setVisibility(View.VISIBLE);
                        holder.staff2.setVisibility(View.VISIBLE);
                        holder.staff3.setVisibility(View.VISIBLE);
                        holder.staff4.setVisibility(View.VISIBLE);
                        holder.staff5.setVisibility(View.GONE);
                        holder.countMore.setVisibility(View.GONE);

                        AppController.getInstance().setImageThumbNailCircle(mlist.getStaff().get(0).getProfilepic(), R.drawable.child_face_green, holder.staff1, 70, 70);
                        AppController.getInstance().setImageThumbNailCircle(mlist.getStaff().get(1).getProfilepic(), R.drawable.child_face_green, holder.staff2, 70, 70);
                        AppController.getInstance().setImageThumbNailCircle(mlist.getStaff().get(2).getProfilepic(), R.drawable.child_face_green, holder.staff3, 70, 70);
                        AppController.getInstance().setImageThumbNailCircle(mlist.getStaff().get(3).getProfilepic(), R.drawable.child_face_green, holder.staff4, 70, 70);
                        break;
                    case 5:
                        holder.staff1.setVisibility(View.VISIBLE);
                        holder.staff2.setVisibility(View.VISIBLE);
                        holder.staff3.setVisibility(View.VISIBLE);
                        holder.staff4.setVisibility(View.VISIBLE);
                        holder.staff5.setVisibility(View.VISIBLE);
                        holder.countMore.setVisibility(View.GONE);

                        AppController.getInstance().setImageThumbNailCircle(mlist.getStaff().get(0).getProfilepic(), R.drawable.child_face_green, holder.staff1, 70, 70);
                        AppController.getInstance().setImageThumbNailCircle(mlist.getStaff().get(1).getProfilepic(), R.drawable.child_face_green, holder.staff2, 70, 70);
                        AppController.getInstance().setImageThumbNailCircle(mlist.getStaff().get(2).getProfilepic(), R.drawable.child_face_green, holder.staff3, 70, 70);
                        AppController.getInstance().setImageThumbNailCircle(mlist.getStaff().get(3).getProfilepic(), R.drawable.child_face_green, holder.staff4, 70, 70);
                        AppController.getInstance().setImageThumbNailCircle(mlist.getStaff().get(4).getProfilepic(), R.drawable.child_face_green, holder.staff5, 70, 70);
                        break;
                }

            }
        } else {
            holder.staff1.setVisibility(View.GONE);
            holder.staff2.setVisibility(View.GONE);
            holder.staff3.setVisibility(View.GONE);
            holder.staff4.setVisibility(View.GONE);
            holder.staff5.setVisibility(View.GONE);
            holder.countMore.setVisibility(View.GONE);
        }

        // The author label prefers the last editor's name and falls back to the teacher name when
        // no update is recorded.
        if(mlist.getMessageUpdatedBy() != null && !mlist.getMessageUpdatedBy().isEmpty()) {
            holder.txUpdatedBy.setText(mlist.getMessageUpdatedBy());
        } else {
            holder.txUpdatedBy.setText(mlist.getTeachername());
        }

        // Both timestamps are strings of epoch milliseconds; the update time wins when present,
        // otherwise the creation time is shown. A non-numeric value makes Long.parseLong throw
        // NumberFormatException, which is not caught here.
        if(mlist.getMessageUpdatedOn() != null && !mlist.getMessageUpdatedOn().isEmpty()) {
            holder.txUpdatedOn.setText(formatDate(Long.parseLong(mlist.getMessageUpdatedOn())));
        } else {
            holder.txUpdatedOn.setText(formatDate(Long.parseLong(mlist.getCreatedOn())));
        }

        holder.txMsg.setText(mlist.getMainMessage());
        // Linkify.ALL turns web addresses, email addresses and phone numbers in the text into
        // clickable spans; any failure is only logged to Crashlytics, and the plain text set above
        // stays.
        try {
            Linkify.addLinks(holder.txMsg, Linkify.ALL);
            holder.txMsg.setLinksClickable(true);
            holder.txMsg.setLinkTextColor(context.getResources().getColor(R.color.link_color));
        } catch (Exception e) { FirebaseCrashlytics.getInstance().log(e.getMessage()); }

        // The paperclip icon is shown when the item has at least one attachment and hidden
        // otherwise.
        if (mlist.getAttachments().size() > 0)
            holder.imgAttach.setVisibility(View.VISIBLE);
        else
            holder.imgAttach.setVisibility(View.GONE);


        // Counts are rebuilt from the response list on every bind, so they always match the
        // current model.
        int likeCount = 0;
        int commentCount = 0;
        for(int i=0; i < mlist.getResponse().size(); i++) {
            // Because && binds tighter than ||, a response counts if its status is "0", or if its
            // status is "1" and its staffId equals the current user's id; every other status is
            // skipped.
            if(mlist.getResponse().get(i).getStatus().equals("0") || mlist.getResponse().get(i).getStatus().equals("1") && mlist.getResponse().get(i).getStaffId().equals(currentUser.get_id())) {
                // Among the counted responses, only type "Like" adds to likes; any other type,
                // including a null type, adds to comments.
                if (mlist.getResponse().get(i).getType()!= null && mlist.getResponse().get(i).getType().equals("Like")) {
                    likeCount++;
                } else {
                    commentCount++;
                }
            }
        }

        holder.likeCount.setText(String.valueOf(likeCount));
        holder.commentCount.setText(String.valueOf(commentCount));

        // The action string picks which controls show: "Like & Comment" shows both, "Like" or
        // "Comment" shows one and keeps the other INVISIBLE so it still takes up space, and any
        // other value hides the whole bar.
        if (mlist.getAction() != null && !mlist.getAction().isEmpty()) {
            holder.likeCommentLayout.setVisibility(View.VISIBLE);
            if (mlist.getAction().equals("Like & Comment")) {
                holder.likeLayout.setVisibility(View.VISIBLE);
                holder.commentLayout.setVisibility(View.VISIBLE);
            } else if (mlist.getAction().equals("Like")) {
                holder.likeLayout.setVisibility(View.VISIBLE);
                holder.commentLayout.setVisibility(View.INVISIBLE);
            } else if (mlist.getAction().equals("Comment")) {
                holder.likeLayout.setVisibility(View.INVISIBLE);
                holder.commentLayout.setVisibility(View.VISIBLE);
            } else {
                holder.likeCommentLayout.setVisibility(View.GONE);
            }

        } else {
            holder.likeCommentLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // Row count follows the backing list size at the moment RecyclerView asks.
        return staffComsList.size();
    }

    // MODEL VIEW HOLDER
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txMsg, txUpdatedOn, txUpdatedBy, likeCount, commentCount, countMore;
        /**
         * staff1 to staff5 are the avatar slots that onBindViewHolder fills in list order.
         */
        private ImageView imgAttach, staff1, staff2, staff3, staff4, staff5, likeImage, commentImage;
        private LinearLayout likeCommentLayout, likeLayout, commentLayout;

        public MyViewHolder(View view) {
            super(view);
            txMsg = (TextView) view.findViewById(R.id.tx_msg);
            txUpdatedOn = (TextView) view.findViewById(R.id.tx_created_on);
            txUpdatedBy = (TextView) view.findViewById(R.id.tx_created_by);
            imgAttach = (ImageView)  view.findViewById(R.id.icon_attach);
            likeCommentLayout = (LinearLayout) view.findViewById(R.id.like_comment_lay);
            likeLayout = (LinearLayout) view.findViewById(R.id.like_layout);
            commentLayout = (LinearLayout) view.findViewById(R.id.comment_lay);
            likeCount = (TextView) view.findViewById(R.id.like_count);
            commentCount = (TextView) view.findViewById(R.id.comment_count);
            likeImage = (ImageView) view.findViewById(R.id.like_icon);
            commentImage = (ImageView) view.findViewById(R.id.comment_icon);
            staff1 = (ImageView) view.findViewById(R.id.staff1);
            staff2 = (ImageView) view.findViewById(R.id.staff2);
            staff3 = (ImageView) view.findViewById(R.id.staff3);
            staff4 = (ImageView) view.findViewById(R.id.staff4);
            staff5 = (ImageView) view.findViewById(R.id.staff5);
            countMore = (TextView) view.findViewById(R.id.tx_count_more);
        }
    }

    /**
     * Parses nothing itself; it takes epoch milliseconds and formats them in the device's default
     * time zone.
     */
    private String formatDate(long timestamp) {
        // Locale.US keeps English month abbreviations and AM/PM markers on any device. The pattern
        // gives a 12-hour time, then day, short month and year, with a trailing space.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aaa, dd MMM yyyy ", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return sdf.format(calendar.getTime());
    }

}
