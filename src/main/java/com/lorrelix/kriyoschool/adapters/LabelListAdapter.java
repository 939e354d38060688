/*
 * Lists labels. Each row shows the label name, a swatch tinted with the label's colour and an
 * arrow that is shown for every label whose type is not "Default". Rows are bound straight from
 * the LabelModel list passed in, and there is no click handling here.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.LabelModel;
import com.lorrelix.kriyoschool.views.CustomFontTextView;

import java.util.ArrayList;

public class LabelListAdapter extends RecyclerView.Adapter<LabelListAdapter.MyViewHolder> {

    private ArrayList<LabelModel> labels;
    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        CustomFontTextView programName;
        public ImageView colorimage;
        public ImageView arrow;

        public MyViewHolder(View view) {
            super(view);
            programName = (CustomFontTextView) view.findViewById(R.id.programText);
            colorimage = (ImageView) view.findViewById(R.id.color_picker_swatch);
            arrow=(ImageView)view.findViewById(R.id.arrowvisible) ;
        }


    }

    public LabelListAdapter(Context context,ArrayList<LabelModel> labels) {
        this.labels = labels;
        this.context=context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_label_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        LabelModel label = labels.get(position);
        String msg=label.getName();
        holder.programName.setText(msg);
        // Color.parseColor accepts a string such as "#RRGGBB", "#AARRGGBB" or a known colour name
        // and throws IllegalArgumentException otherwise, so each label's colour code must be in
        // one of those forms.
        holder.colorimage.setColorFilter(Color.parseColor(label.getColourCode()));

            // Both branches set the visibility because holders are reused; setting it in only one
            // case would leave a recycled row with the previous label's arrow state.
            if (label.getType().equals("Default")) {
                holder.arrow.setVisibility(View.GONE);
            } else {
                holder.arrow.setVisibility(View.VISIBLE);
            }
    }


    @Override
    public int getItemCount() {
        return labels.size();
    }
}
