/*
 * Binds labels with a name, a colour swatch and a radio button per row, and matches the previously
 * selected list in two ways: by _id when the selected entry has one, and by name when it does not.
 * A name match writes the label's id into the selected entry. That changes the caller's list
 * during binding, and later binds of that entry match by id.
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

public class DefaultLabelPickerAdapter extends RecyclerView.Adapter<DefaultLabelPickerAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<LabelModel> labelnames;
    private ArrayList<LabelModel>previouslist;




    public DefaultLabelPickerAdapter(Context context, ArrayList<LabelModel> labelnames,ArrayList<LabelModel>priviesSellectedlistt) {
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
        holder.colorimage.setColorFilter(Color.parseColor(labelModel.getColourCode()));
        // Cleared first because a recycled holder keeps the checked state of its previous row.
        holder.selectionState.setChecked(false);
        for (int i=0 ; i<previouslist.size(); i++) {


            // The branch depends only on the selected entry's id. The bound label's id or name is
            // then dereferenced and must be non-null.
            if (previouslist.get(i).get_id() != null) {
                if (labelModel.get_id().equals(previouslist.get(i).get_id())) {
                    holder.selectionState.setChecked(true);
                    break;
                }

            } else {


                // Selected labels without an id are matched by name and take this label's id
                if (labelModel.getName().equals(previouslist.get(i).getName())) {
                    // Example: a selected entry named "Art" with no id, bound against label "Art"
                    // with id "a1", gets id "a1" and its row is checked. Because the entry object
                    // is shared with the caller, every later lookup of it goes by id.
                    previouslist.get(i).set_id(labelModel.get_id());
                    holder.selectionState.setChecked(true);
                    break;
                }
            }

        }


    }



    @Override
    public int getItemCount() {
        return labelnames.size();
    }


    public void setSelData(ArrayList<LabelModel> defaultpriviouslist) {
        // Rebinds all rows, which can again fill in ids for entries of the new list that match by
        // name.
        this.previouslist = defaultpriviouslist;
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
