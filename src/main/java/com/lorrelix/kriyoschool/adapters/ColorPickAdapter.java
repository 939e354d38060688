/*
 * Shows a palette of color swatches, each a card tinted with a color string parsed by
 * Color.parseColor. The swatch whose string equals the selected one gets an elevated check mark.
 * setdata swaps the palette and the selection together and rebinds every swatch.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;

import java.util.ArrayList;

public class ColorPickAdapter extends RecyclerView.Adapter<ColorPickAdapter.MyViewHolder> {
    private ArrayList<String> labels;
    private Context context;
    String selcolor;

    public ColorPickAdapter(Context context, ArrayList<String> data, String tagsItemsSelected) {
        this.labels = data;
        this.context = context;
        this.selcolor = tagsItemsSelected;
    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent,int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.color_picker_layout,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {

        // The comparison is exact string equality, so "#FF0000" and "#ff0000" don't match even
        // though they parse to the same color. A string that Color.parseColor can't read throws
        // IllegalArgumentException.
        if (labels.get(position).equals(selcolor)) {
            holder.colorimage.setCardBackgroundColor(Color.parseColor(labels.get(position)));
            holder.selectimage.setVisibility(View.VISIBLE);
            holder.selectimage.setElevation(8);
        } else {
            holder.colorimage.setCardBackgroundColor(Color.parseColor(labels.get(position)));
            holder.selectimage.setVisibility(View.GONE);
        }



    }


    @Override
    public int getItemCount() {
        return labels.size();
    }

    /**
     * Stores the caller's list itself, not a copy, so the caller's later edits reach the adapter.
     */
    public void setdata(ArrayList<String> remaincolorlist, String tagsItemsSelected) {
        this.labels=remaincolorlist;
        this.selcolor=tagsItemsSelected;
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        CardView colorimage;
        ImageView selectimage;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            colorimage = itemView.findViewById(R.id.color_picker_swatch);
            selectimage = itemView.findViewById(R.id.color_picker_checkmark);
        }
    }
}
