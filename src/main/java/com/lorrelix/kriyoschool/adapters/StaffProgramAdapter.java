/*
 * Shows program names as tag chips, marking those in the privies list with the selected background
 * and white text and the rest with the unselected background and grey text. The display text is
 * cut by getTenCharPerLineString to keep chips short. setSelData swaps in a new selection and
 * rebinds every row. A null selection list shows every program as unselected.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.StaffModel;
import com.lorrelix.kriyoschool.shardpreferences.Shared;

import java.util.ArrayList;

public class StaffProgramAdapter extends RecyclerView.Adapter<StaffProgramAdapter.ViewHolder> {
    private static final String TAG = "StaffProgramsAdapter";
    Context context;
    /**
     * Public counter starting at 1.
     */
    public int count=1;
    ArrayList<String> programnames;
    ArrayList<String> privies;
    Shared s;

    public StaffProgramAdapter(Activity context, ArrayList<String> ProgramsList, ArrayList<String> privies) {
        this.context = context;
        this.programnames= ProgramsList;
        this.privies = privies;
    }

    @Override
    public StaffProgramAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tags_item_lay, parent, false);

        return new StaffProgramAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(StaffProgramAdapter.ViewHolder holder, int position) {
        String programname = programnames.get(position);
        // Membership is checked against the full program name, so truncating the display text does
        // not affect which chip is selected.
        if(privies != null) {
            if(privies.contains(programname)) {
                holder.wordName.setText(getTenCharPerLineString(programname));
                holder.wordName.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.text_round_corners_selected));
                holder.wordName.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                holder.wordName.setText(getTenCharPerLineString(programname));
                holder.wordName.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.text_round_corners_unselected));
                holder.wordName.setTextColor(context.getResources().getColor(R.color.txt_color_grey_2));
            }
        } else {
            holder.wordName.setText(getTenCharPerLineString(programname));
            holder.wordName.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.text_round_corners_unselected));
            holder.wordName.setTextColor(context.getResources().getColor(R.color.txt_color_grey_2));
        }
    }
    /**
     * Linear scan that returns true at the first StaffModel whose id equals name; an empty list
     * returns false.
     */
    boolean contains(ArrayList<StaffModel> list, String name) {
        for (StaffModel item : list) {
            if (item.get_id().equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return programnames.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView wordName;

        public ViewHolder(View view) {
            super(view);
            wordName = (TextView) view.findViewById(R.id.tag_text);
        }
    }

    /**
     * Replaces the selection reference and rebinds all rows, so the chip styles follow the new
     * list.
     */
    public void setSelData(ArrayList<String> ProgramsList) {
        this.privies = ProgramsList;
        notifyDataSetChanged();
    }

    /**
     * Names longer than 13 characters keep their first 13 and get ".." appended, despite the
     * method's name. For example, "Afternoon Program" (17 characters) becomes "Afternoon Pro..",
     * and names of 13 characters or fewer are returned unchanged. A null name throws
     * NullPointerException.
     */
    public String getTenCharPerLineString(String name){
        String programname = "";
        if(name.length()>13) {
            programname = name.substring(0, 13) + "..";
        } else {
            programname = name;
        }
        return programname;
    }

}
