/*
 * Shows a checklist of program tags. Each row shows the tag text, a count looked up by that text
 * in prgChildCount, and a checked or unchecked icon with pink or grey text depending on whether
 * tempList contains the tag. Callers replace the tags or the selected list through setData and
 * setSelectedData, which refresh the rows, while setCountMap only swaps the map and shows up on
 * the next bind.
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class EditPrgrmTagSelectionAdapter extends RecyclerView.Adapter<EditPrgrmTagSelectionAdapter.ViewHolder>{

    private ArrayList<String> items;
    /**
     * The context is held weakly; drawables and colours are read through it on every bind.
     */
    private WeakReference<Context> mWRContext;
    private ArrayList<String> tempList;
    /**
     * Maps tag text to a display count string; empty until setCountMap is called.
     */
    private HashMap<String,String> prgChildCount=new HashMap<>();

    public EditPrgrmTagSelectionAdapter(Context mcontext, ArrayList<String> items, ArrayList<String> tempList) {
        this.items = items;
        this.mWRContext = new WeakReference<>(mcontext);
        this.tempList=tempList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_prgrm_tag_item_lay, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        String tag_text=items.get(position);
        holder.tagText.setText(tag_text);

        // A tag missing from the map, or an empty map, shows "0"; e.g. with {"Art": "4"} the "Art"
        // row shows 4 and a "Music" row shows 0.
        if (!prgChildCount.isEmpty()){

            if (prgChildCount.containsKey(tag_text)){

                String count=prgChildCount.get(tag_text);
                holder.txPrgChildCount.setText(count);
            }else {
                holder.txPrgChildCount.setText("0");
            }

        }else {

            holder.txPrgChildCount.setText("0");
        }

        // Selection is by string equality on the tag text, so duplicate tag strings share one
        // checked state.
        if (tempList.contains(tag_text)){

            holder.tagCheckBox.setImageDrawable(mWRContext.get().getResources().getDrawable(R.drawable.ic_check_square));
            holder.tagText.setTextColor(mWRContext.get().getResources().getColor(R.color.home_pink_color));

        }else {

            holder.tagCheckBox.setImageDrawable(mWRContext.get().getResources().getDrawable(R.drawable.ic_square_uncheck));
            holder.tagText.setTextColor(mWRContext.get().getResources().getColor(R.color.txt_color_grey_2));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setData(ArrayList<String> items){

        this.items=items;
        notifyDataSetChanged();
    }

    public void setSelectedData(ArrayList<String> tagsItemsSelected){
        this.tempList=tagsItemsSelected;
        notifyDataSetChanged();
    }

    /**
     * Does not notify the adapter, so visible rows keep their old counts until the next refresh.
     */
    public void setCountMap(HashMap<String, String > prgChildCount){

        this.prgChildCount=prgChildCount;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView tagCheckBox;
        private TextView tagText,txPrgChildCount;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tagCheckBox = itemView.findViewById(R.id.item_switch);
            tagText = itemView.findViewById(R.id.tag_text);
            txPrgChildCount = itemView.findViewById(R.id.tx_count);
        }
    }
}
