/*
 * Lists selected programs, binding each ProgramsModel's name and its first timing's start and end
 * times into one selected_program_timings row.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.Prog;
import com.lorrelix.kriyoschool.models.ProgramsModel;

import java.util.ArrayList;

public class SelectedChildProgramTimingsAdapter extends RecyclerView.Adapter<SelectedChildProgramTimingsAdapter.ViewHolder> {
    ArrayList<ProgramsModel> programsModels;

    Context context;

    public SelectedChildProgramTimingsAdapter(Context activity, int timings, ArrayList<ProgramsModel> selecte_timing){
        // Keeps the caller's list itself, so rows show whatever that list holds when they are
        // bound.
        this.programsModels=selecte_timing;
        this.context=activity;

    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater=LayoutInflater.from(parent.getContext());
        View view=inflater.inflate(R.layout.selected_program_timings,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ProgramsModel model =programsModels.get(position);
        String program_name =model.getProgramname();

        // Only index 0 of getTimings is read, so each model needs at least one timing or binding
        // throws IndexOutOfBoundsException; any further timings are not shown.
        String fromtime=model.getTimings().get(0).getFrom();
        String totime=model.getTimings().get(0).getTo();
        holder.mselectedprogramtext.setText(program_name);
        holder.mselectedfromtime.setText(fromtime);
        holder.mselectedtotime.setText(totime);

    }

    @Override
    public int getItemCount() {
        return programsModels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView mselectedprogramtext;
        /**
         * Times are placed in EditText fields; the adapter only writes to them and never reads
         * their text back.
         */
        EditText mselectedfromtime;
        EditText mselectedtotime;

        public ViewHolder(View itemView) {
            super(itemView);
            mselectedprogramtext=(TextView)itemView.findViewById(R.id.selected_programtexts);
            mselectedfromtime=(EditText) itemView.findViewById(R.id.selectedfromtime);
            mselectedtotime=(EditText)itemView.findViewById(R.id.selectedtotime);
        }
    }
}
