/*
 * Shows one option row per item, and a mode string fixed at construction decides how each item is
 * read. In "enqSort" mode each item is a "count-tag" string, shown as the tag, the count in
 * parentheses and a star for "Important". In "stockCategorySelect" mode items are
 * InventoryCategoryModel objects, and each row shows the item's name. Any other mode casts each
 * item to String. The view holder reads the same mode once at creation to show or hide the count
 * and star views.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.InventoryCategoryModel;

import java.util.ArrayList;

public class EnqSortOptionsDialogAdapter extends RecyclerView.Adapter<EnqSortOptionsDialogAdapter.ViewHolder> {

    /**
     * Held by reference, so the caller's later edits change getItemCount. This adapter never calls
     * a notify method itself.
     */
    private ArrayList<?> itemsList = new ArrayList<>();
    /**
     * Compared with equals in both binding and holder creation, so it must not be null.
     */
    private String stType;
    private Context context;

    public EnqSortOptionsDialogAdapter(Context context, ArrayList<?> itemsList,
                                       String stType){
        this.context = context;
        this.itemsList = itemsList;
        this.stType = stType;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.enq_sort_options_item_lay, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Object itemName = itemsList.get(position);
        if(stType.equals("enqSort")){

            // Items come as "count-tag"
            String[] parts = ((String)itemName).split("-");
            // split runs on every "-". "12-Important" gives part1 "12" and part2 "Important".
            // "5-Follow-up" gives part2 "Follow". A string with no "-" has only parts[0], and
            // reading parts[1] throws ArrayIndexOutOfBoundsException.
            String part1 = parts[0];
            String part2 = parts[1];

            // Visibility is set in both branches because holders are recycled. Without the GONE
            // branch, a star from an earlier "Important" row would stay on a reused row.
            if (part2.equals("Important")) {
                holder.starImage.setVisibility(View.VISIBLE);
            }else {
                holder.starImage.setVisibility(View.GONE);
            }

            holder.txTag.setText(part2);
            holder.txCount.setText("("+part1+")");
        }else if(stType.equals("stockCategorySelect")){
            // In this mode, items of any other type leave txTag holding whatever it showed before.
            if(itemName instanceof InventoryCategoryModel){
                holder.txTag.setText(((InventoryCategoryModel)itemName).getName());
            }
        }else {
            holder.txTag.setText((String)itemName);
        }


    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView txTag;
        private TextView txCount;
        private ImageView starImage;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            txTag = itemView.findViewById(R.id.tag_text);
            txCount = itemView.findViewById(R.id.tx_count);
            starImage = itemView.findViewById(R.id.icon_star);
            // stType is set only in the constructor. Choosing visibility once per holder therefore
            // matches every later bind in the same mode.
            if(stType.equals("enqSort")) {
                txCount.setVisibility(View.VISIBLE);
                starImage.setVisibility(View.VISIBLE);
            }else {
                txCount.setVisibility(View.GONE);
                starImage.setVisibility(View.GONE);
            }
        }

    }
}
