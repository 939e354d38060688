/*
 * Shows the active activity-log filter tags as a list headed by a fixed clear-all row. Row 0 is
 * always the header and each tag sits one position after its index in filterTagsList, so
 * getItemCount adds one and binding subtracts one. Taps go to CancelListener: the header calls
 * onCancelAll, and a tag row calls onCancelTag unless the tag's type is "Time", whose rows also
 * hide the clear icon.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.ActLogFilterModel;

import java.util.ArrayList;

public class SelectedFilterTagsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mContext;
    private ArrayList<ActLogFilterModel> filterTagsList;
    /**
     * Row view types; HEADER is returned only for position 0.
     */
    private static final int HEADER = 0, ITEM = 1;
    /**
     * Gets clear-all and single-tag removal requests; the adapter itself never changes
     * filterTagsList.
     */
    private CancelListener mListener;

    public SelectedFilterTagsAdapter(Activity context, ArrayList<ActLogFilterModel> filterTagsList,
                                     CancelListener cancelListener) {
        this.mContext = context;
        this.filterTagsList = filterTagsList;
        this.mListener = cancelListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;
        View view;
        if (viewType == HEADER) {
            view = inflater.inflate(R.layout.clear_all_filter_tags_item_lay, parent, false);
            holder = new HeaderHolder(view);
        } else {
            view = inflater.inflate(R.layout.sel_filter_tag_item_lay, parent, false);
            holder = new ItemHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof HeaderHolder) {

            ((HeaderHolder) holder).headerLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onCancelAll();
                }
            });

        } else if (holder instanceof ItemHolder) {

            // Position 0 is the "clear all" header, so tags are shifted by one
            final ActLogFilterModel filterTag = filterTagsList.get(position - 1);
            ItemHolder holder1 = (ItemHolder) holder;
            holder1.txTagName.setText(filterTag.getTagName());

            // Time tags hide the clear icon; both states are set because a holder may be reused
            // between Time and other tags.
            if(filterTag.getTagType().equals("Time")) {
                holder1.imgClear.setVisibility(View.GONE);
            } else {
                holder1.imgClear.setVisibility(View.VISIBLE);
            }

            holder1.selTagLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Checked again at tap time so a Time tag's row does nothing even though its
                    // whole layout is clickable.
                    if(!filterTag.getTagType().equals("Time")) {
                        mListener.onCancelTag(filterTag);
                    }

                }
            });

        }

    }

    @Override
    public int getItemCount() {
        // One extra row for the header, e.g. three tags give four rows; an empty list still shows
        // the header alone.
        return filterTagsList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEADER;
        } else {
            return ITEM;
        }
    }

    private class HeaderHolder extends RecyclerView.ViewHolder {

        private LinearLayout headerLay;

        public HeaderHolder(View itemView) {
            super(itemView);

            headerLay = (LinearLayout) itemView.findViewById(R.id.clear_all_lay);
        }

    }

    private class ItemHolder extends RecyclerView.ViewHolder {

        private TextView txTagName;
        private LinearLayout selTagLay;
        private ImageView imgClear;

        public ItemHolder(View itemView) {
            super(itemView);

            txTagName = (TextView) itemView.findViewById(R.id.sel_tag_name);
            selTagLay = (LinearLayout) itemView.findViewById(R.id.sel_tag_lay);
            imgClear = (ImageView) itemView.findViewById(R.id.img_clear);
        }

    }

    /**
     * Callbacks for removal requests; since the adapter neither edits filterTagsList nor notifies
     * itself, the implementer has to do both for the list to change.
     */
    public interface CancelListener {
        void onCancelAll();

        void onCancelTag(ActLogFilterModel tag);
    }

}
