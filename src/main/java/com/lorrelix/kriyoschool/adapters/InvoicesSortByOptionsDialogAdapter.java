/*
 * Lists the invoice sort options in a dialog and marks the one currently chosen. Each item is
 * shown as text. The item whose text equals the selected sort type gets the highlight colour, a
 * tick and, depending on the sort order, an arrow. The selection is fixed at construction and has
 * no setter, so a different choice needs a new adapter.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;

import java.util.ArrayList;

public class InvoicesSortByOptionsDialogAdapter extends RecyclerView.Adapter<InvoicesSortByOptionsDialogAdapter.ViewHolder> {

    private Activity mContext;
    /**
     * Typed as a list of anything, but onBindViewHolder casts each element to String, so the list
     * must hold Strings or binding throws ClassCastException.
     */
    private ArrayList<?> sortByOptionsList = new ArrayList<>();
    private String selSortType;
    /**
     * 0 means no direction and hides the arrow, 1 shows the upward arrow, and any other value
     * shows the downward arrow.
     */
    private int selSortOrder;


    public InvoicesSortByOptionsDialogAdapter(Activity context, ArrayList<?> items, String sortType, int sortOrder){
        mContext = context;
        sortByOptionsList = items;
        selSortType = sortType;
        selSortOrder = sortOrder;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.invoices_sort_by_options_item_lay, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        String sortByName = (String) sortByOptionsList.get(position);
        holder.txSortByName.setText(sortByName);
        // Matching is by exact text, so the sort type must be spelled as it appears in the list; a
        // null sort type highlights nothing.
        if ((selSortType != null) && (selSortType.equals(sortByName))){
            holder.txSortByName.setTextColor(mContext.getResources().getColor(R.color.home_pink_color));
            holder.tickIcon.setVisibility(View.VISIBLE);
            if(selSortOrder != 0){
                holder.sortTypeIcon.setVisibility(View.VISIBLE);
                if(selSortOrder == 1){
                    holder.sortTypeIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.upward_arrow,null));
                }else {
                    holder.sortTypeIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.downward_arrow,null));
                }
            }else {
                holder.sortTypeIcon.setVisibility(View.INVISIBLE);
            }
        }else {
            // Unselected rows hide both icons so that recycled holders do not keep them from a
            // previously selected row.
            holder.tickIcon.setVisibility(View.INVISIBLE);
            holder.sortTypeIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return sortByOptionsList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txSortByName;
        private ImageView tickIcon,sortTypeIcon;

        public ViewHolder(View view) {
            super(view);

            tickIcon = (ImageView) view.findViewById(R.id.sel_tick_icon);
            sortTypeIcon = (ImageView) view.findViewById(R.id.sort_order_icon);
            txSortByName = (TextView) view.findViewById(R.id.tx_sort_by_name);

        }
    }
}
