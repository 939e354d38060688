/*
 * Shows a popup list of strings, marking the one equal to selString with a visible icon and pink
 * text and drawing the rest grey. Taps are reported by position through OnItemClickListener. Both
 * branches set the colour and icon visibility, because holders are recycled and would otherwise
 * keep a previous row's look.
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
import com.lorrelix.kriyoschool.interfaces.OnItemClickListener;

import java.util.ArrayList;

public class SelectItemsPopupAdapter extends RecyclerView.Adapter <SelectItemsPopupAdapter.ViewHolder>{

    private Context context;
    private ArrayList<String> name;
    /**
     * Must be non-null, since equals is called on it. Every row whose text equals it is marked, so
     * duplicate strings all show as selected.
     */
    private String selString;
    private OnItemClickListener onItemClickListener;


    public SelectItemsPopupAdapter(Context context, ArrayList<String> name, String selString, OnItemClickListener onItemClickListener) {

        this.context = context;
        this.name = name;
        this.onItemClickListener = onItemClickListener;
        this.selString = selString;
    }

    @NonNull
    @Override
    public SelectItemsPopupAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_items_poup_item, parent, false);
        return new SelectItemsPopupAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectItemsPopupAdapter.ViewHolder holder, int position) {

        holder.itemtext.setText(name.get(position));

        // The comparison is exact and case-sensitive, so "Class A" does not mark "class a".
        if (selString.equals(name.get(position))){
            holder.selIcon.setVisibility(View.VISIBLE);
            holder.itemtext.setTextColor(context.getResources().getColor(R.color.home_pink_color));
        } else {
            holder.selIcon.setVisibility(View.GONE);
            holder.itemtext.setTextColor(context.getResources().getColor(R.color.txt_color_grey_2));
        }

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time, so a list change without a rebind can
                // make it stale.
                onItemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // name must be non-null; an empty list gives an empty popup.
        return this.name.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView itemtext;
        private ImageView selIcon;
        private View view;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            itemtext = itemView.findViewById(R.id.item_txt);
            selIcon = itemView.findViewById(R.id.sel_icon);
            view = itemView;
        }
    }
}
