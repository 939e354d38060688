/*
 * Binds a list of notices into cards for a RecyclerView. onCreateViewHolder inflates each card,
 * MyViewHolder caches its views, and onBindViewHolder fills in the title, details, attachment
 * icon, a status label with a card colour, and a date. The date comes from the newest of the
 * notice's updates, found by sorting them with CustomComparator, or from the creation time when
 * there are no updates. setData can swap the notice list, and each tap goes to the
 * OnItemClickListener given at construction, along with the row position and the notice.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.NoticeModel;
import com.lorrelix.kriyoschool.models.Prog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class NoticeListAdapter extends RecyclerView.Adapter<NoticeListAdapter.MyViewHolder> {
    /**
     * Backing list whose size drives getItemCount, so it must not be null.
     */
    private ArrayList<NoticeModel> notice;
    private OnItemClickListener onItemClickListener;
    String programname;
    Context context;
    public NoticeListAdapter(Context context, ArrayList<NoticeModel> notices, OnItemClickListener itemClickListener) {
        this.context = context;
        this.notice = notices;
        this.onItemClickListener = itemClickListener;
    }

    /**
     * Takes the new list by reference and rebinds every row through notifyDataSetChanged.
     */
    public void setData(ArrayList<NoticeModel> notices) {
        this.notice = notices;
        notifyDataSetChanged();
    }

    @Override
    public NoticeListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notices_new_item_lay, parent, false);
        return new NoticeListAdapter.MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final NoticeListAdapter.MyViewHolder holder, int position) {
        NoticeModel notice = this.notice.get(position);
        String title = notice.getTitle();

        holder.noticeTitle.setText(title);


        // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift between
        // rows with and without attachments.
        if(notice.getAttachments().size() > 0){
            holder.attachIcon.setVisibility(View.VISIBLE);
        } else{
            holder.attachIcon.setVisibility(View.INVISIBLE);
        }

        // Archived status wins over priority, priority "1" marks a notice Important, and any other
        // case hides the label and uses a white card. Every branch sets both the label's
        // visibility and the card colour because holders are recycled and would otherwise keep the
        // previous notice's look.
        String showTime;
        if(notice.getStatus() != null) {
            if (notice.getStatus().equals("Archive")) {
                holder.noticeLabel.setText("Archived");
                holder.noticeLabel.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.notice_arch_color)));
                holder.noticeLabel.setVisibility(View.VISIBLE);
                holder.parentCard.setCardBackgroundColor(context.getResources().getColor(R.color.arch_card_color));
            } else if (notice.getPriority() != null) {
                if (notice.getPriority().equals("1")){
                    holder.noticeLabel.setText("Important");
                    holder.noticeLabel.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.notice_imp_color)));
                    holder.noticeLabel.setVisibility(View.VISIBLE);
                    holder.parentCard.setCardBackgroundColor(context.getResources().getColor(R.color.imp_card_color));


                } else {
                    holder.noticeLabel.setVisibility(View.INVISIBLE);

                    holder.parentCard.setCardBackgroundColor(context.getResources().getColor(R.color.white));
                }
            } else {
                holder.parentCard.setCardBackgroundColor(context.getResources().getColor(R.color.white));
                holder.noticeLabel.setVisibility(View.INVISIBLE);
            }
        }else{
            if (notice.getPriority() != null){
                if(notice.getPriority().equals("1")){
                    holder.noticeLabel.setText("Important");
                    holder.noticeLabel.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.notice_imp_color)));
                    holder.noticeLabel.setVisibility(View.VISIBLE);
                    holder.parentCard.setCardBackgroundColor(context.getResources().getColor(R.color.imp_card_color));
                }else {
                    holder.noticeLabel.setVisibility(View.INVISIBLE);
                    holder.parentCard.setCardBackgroundColor(context.getResources().getColor(R.color.white));
                }
            } else {
                holder.noticeLabel.setVisibility(View.INVISIBLE);
                holder.parentCard.setCardBackgroundColor(context.getResources().getColor(R.color.white));
            }
        }

        // Sorting puts the latest update at index 0. Time strings are parsed as epoch
        // milliseconds, so a non-numeric value makes parseLong throw.
        if (notice.getUpdated() != null && notice.getUpdated().size() > 0) {
            Collections.sort(notice.getUpdated(), new CustomComparator());
            showTime = formatDate(Long.parseLong(notice.getUpdated().get(0).getUpdatedTime()));

        } else {
            showTime = formatDate(Long.parseLong(notice.getCreatedOn()));
        }
        holder.updatesTime.setText(showTime);
        holder.noticeDetails.setText(notice.getDetails());
        holder.itemView(notice, onItemClickListener);
    }

    /**
     * Formats epoch milliseconds as day, short month and year in the device's default time zone;
     * the US locale fixes the month names in English.
     */
    private String formatDate(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return sdf.format(calendar.getTime());
    }

    /**
     * Receives the layout position at tap time together with the notice bound to that row.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, NoticeModel notice);
    }

    @Override
    public int getItemCount() {
        return notice.size();
    }

    // Orders updates newest first
    public class CustomComparator implements Comparator<Prog.Updated> {


        @Override

        public int compare(Prog.Updated o1, Prog.Updated o2) {

            // Compares the time strings as text and negates the result, so among millisecond
            // strings of the same length the larger, later time sorts first.
            return o1.getUpdatedTime().compareToIgnoreCase(o2.getUpdatedTime()) * -1;

        }


    }

    /**
     * Looks up the card's child views once per inflated row, so each bind reuses them instead of
     * searching again.
     */
    public class  MyViewHolder extends RecyclerView.ViewHolder {

        private TextView noticeTitle, noticeDetails, updatesTime, noticeLabel;
        private ImageView attachIcon;
        private CardView parentCard;

        View view;
        public MyViewHolder(View itemView) {
            super(itemView);
            parentCard = itemView.findViewById(R.id.parent_lay_card);
            noticeTitle = itemView.findViewById(R.id.notice_header);
            noticeDetails = itemView.findViewById(R.id.notice_details);
            updatesTime = itemView.findViewById(R.id.updated_time);
            noticeLabel = itemView.findViewById(R.id.label_name);
            attachIcon = itemView.findViewById(R.id.attach_icon);
            view = itemView;
        }

        /**
         * Replaces the row's click listener on each bind, so a recycled row reports the notice it
         * currently shows.
         */
        public void itemView(final NoticeModel notice, final OnItemClickListener listener){
            itemView.setOnClickListener(view -> listener.onItemClick(getLayoutPosition(), notice));
        }
    }
}
