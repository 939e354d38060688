/*
 * Shows a list of program names as tag chips, one tags_item_lay row per string.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;

import java.util.ArrayList;

public class SelectedProgramAdapter extends RecyclerView.Adapter<SelectedProgramAdapter.MyViewHolder>{
    ArrayList<String> program_names;
    private Context context;
    /**
     * Set once from the constructor and read in onCreateViewHolder to pick the row layout.
     */
    int status;

    public SelectedProgramAdapter(Context context, ArrayList<String> program_names, int sta){
        this.program_names=program_names;
        this.context=context;
        this.status = sta;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       View v;
        if(status==0){
            v=LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tags_item_lay,parent,false);
        } else {
            v=LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tags_item_lay,parent,false);
        }


        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Rows show the raw string; getTenCharPerLineString is not applied here.
        String s=program_names.get(position);
        holder.programName.setText(s);

    }

    @Override
    public int getItemCount() {
        return program_names.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView programName;

        public MyViewHolder(View itemView) {

            super(itemView);
            programName=(TextView)itemView.findViewById(R.id.tag_text);

        }
    }
    /**
     * Cuts strings longer than 13 characters to their first 13 plus "..", e.g. "Montessori
     * Playgroup" (20) becomes "Montessori Pl.."; str must be non-null, since length() is called on
     * it directly.
     */
    public  String getTenCharPerLineString(String str) {

            if (str.length()>13) {
                return String.format("%s..", str.substring(0, 13));
            } else {
                return str;
            }
        }

}
