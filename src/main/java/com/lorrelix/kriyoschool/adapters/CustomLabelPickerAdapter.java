/*
 * Binds a list of labels to rows that each show a name, a colour swatch and a radio button. A
 * row's button is checked when the label's _id equals the _id of any entry in the previously
 * selected list. The adapter only reads both lists; selection changes come from outside through
 * setSelData, which swaps the selected list and rebinds every row.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.LabelModel;
import com.lorrelix.kriyoschool.views.CustomFontTextView;

import java.util.ArrayList;

public class CustomLabelPickerAdapter extends RecyclerView.Adapter<CustomLabelPickerAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<LabelModel> labelnames;
    private ArrayList<LabelModel>previouslist;



    public CustomLabelPickerAdapter(Context context, ArrayList<LabelModel> labelnames,ArrayList<LabelModel>priviesSellectedlistt) {
        this.context = context;
        this.labelnames = labelnames;
        this.previouslist=priviesSellectedlistt;


    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.label_picker_layout, parent, false);
        return new MyViewHolder(view);
    }



    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        LabelModel labelModel = labelnames.get(position);
        String name = labelModel.getName();
        holder.programName.setText(name);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so every
        // label needs a valid colour code such as "#RRGGBB".
        holder.colorimage.setColorFilter(Color.parseColor(labelModel.getColourCode()));
        // Cleared first because a recycled holder still carries the checked state of the row it
        // showed before.
        holder.selectionState.setChecked(false);
        for (int i=0 ; i<previouslist.size(); i++) {
            // The bound label's id is dereferenced, so it must be non-null. A selected entry with
            // a null id never matches, and the scan stops at the first match.
            if (labelModel.get_id().equals(previouslist.get(i).get_id())) {
                holder.selectionState.setChecked(true);
                break;
            }
        }

    }

    @Override
    public int getItemCount() {
        return labelnames.size();
    }


    /**
     * Keeps the given list reference and redraws all rows, because any row's checked state may
     * change.
     */
    public void setSelData(ArrayList<LabelModel> custompriviouslist) {
        this.previouslist = custompriviouslist;
        notifyDataSetChanged();
    }



    public class MyViewHolder extends RecyclerView.ViewHolder {
        CustomFontTextView programName;
        public RadioButton selectionState;
        ImageView colorimage;


        public MyViewHolder(View itemView) {
            super(itemView);
            programName = itemView.findViewById(R.id.programText);
            colorimage = itemView.findViewById(R.id.color_picker_swatch);
            selectionState=itemView.findViewById(R.id.offer_select);

        }
    }
}
