/*
 * Shows labels for choosing, in one of three modes picked by the type argument. In type 0 the
 * first row shows the total enquiry count, the second row a fixed priority icon, and every other
 * row a tinted label icon with a per-label count looked up in a map keyed by label id. In type 1
 * each row shows a tinted tick and no count. Any other type shows a tinted label icon and no
 * count.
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
import com.lorrelix.kriyoschool.views.CircularTextView;
import com.lorrelix.kriyoschool.views.CustomFontTextView;

import java.util.ArrayList;
import java.util.Map;

public class LabelSelectListAdapter extends RecyclerView.Adapter<LabelSelectListAdapter.MyViewHolder> {

    private ArrayList<LabelModel> labels;
    private Context context;
    int type;
    int enquiries;
    Map<String,Integer> labelmap;

    /**
     * Inner, non-static class so its constructor can read the adapter's context. The count
     * circle's stroke and fill are set there once per holder, and binding only changes its text
     * and visibility.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        CustomFontTextView programName;
        public ImageView colorimage;
        public CircularTextView Count;

        public MyViewHolder(View view) {
            super(view);
            programName = (CustomFontTextView) view.findViewById(R.id.programText);
            colorimage = (ImageView) view.findViewById(R.id.color_picker_swatch);
            Count =(CircularTextView)view.findViewById(R.id.child_count);
            Count.setStrokeWidth(1);
            Count.setStrokeColor(context.getResources().getColor(R.color.ash));
            Count.setSolidColor(context.getResources().getColor(R.color.white));
        }


    }

    public LabelSelectListAdapter(Context context, ArrayList<LabelModel> labels,
                                  Map<String, Integer> labelmap,
                                  int enquiries, int type) {
        this.labels = labels;
        this.context=context;
        // labelmap stays null when none is passed; it is read only for type 0 rows other than
        // position 0.
        if(labelmap!=null) {
            this.labelmap = labelmap;
        }
        this.enquiries = enquiries;
        this.type=type;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        LabelModel label = labels.get(position);
        String msg=label.getName();
        holder.programName.setText(msg);

        if(type==0) {

            if(position==1)
                holder.colorimage.setImageResource(R.drawable.priority_yellow);
            else {
                holder.colorimage.setImageResource(R.drawable.label);
                holder.colorimage.setColorFilter(Color.parseColor(label.getColourCode()));
            }


            if (position == 0) {
                holder.Count.setVisibility(View.VISIBLE);
                holder.Count.setText(String.valueOf(enquiries));
            } else {
                holder.Count.setVisibility(View.VISIBLE);
                // A label absent from the map shows "0". For example, a map {"a": 3} gives 3 for
                // the label with id "a" and 0 for every other label.
                if (labelmap.containsKey(label.get_id())) {
                    holder.Count.setText(String.valueOf(labelmap.get(label.get_id())));
                } else {
                    holder.Count.setText("0");
                }

            }
        }else{
            if(type==1)
                holder.colorimage.setImageResource(R.drawable.green_tick_mark);
            else
                holder.colorimage.setImageResource(R.drawable.label);

            holder.colorimage.setColorFilter(Color.parseColor(label.getColourCode()));
            holder.Count.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        return labels.size();
    }
}
