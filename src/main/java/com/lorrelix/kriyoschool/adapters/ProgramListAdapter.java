/*
 * Lists programs, showing each program's name with counts of its enrolled children and staff, and
 * opens a ViewProgramFragment for a program when its row is tapped. The hosting context is held
 * through a weak reference and must be a MainActivity, which performs the fragment replacement.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.fragments.ViewProgramFragment;
import com.lorrelix.kriyoschool.models.ProgramsModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ProgramListAdapter extends RecyclerView.Adapter<ProgramListAdapter.MyViewHolder> {

    private ArrayList<ProgramsModel> programs;
    /**
     * A weak reference, so the adapter does not by itself keep the activity alive; get() returns
     * null once the activity has been collected.
     */
    private WeakReference<Context> mWRContext;

    public ProgramListAdapter(Context context, ArrayList<ProgramsModel> programs) {
        this.programs = programs;
        mWRContext = new WeakReference<>(context);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.programs_summary_item_lay, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        final ProgramsModel programsModel = programs.get(position);
        String progname = programsModel.getProgramname();
        holder.programName.setText(progname);
        // Both counts are list sizes, so 12 students and 2 staff give "12 Children  |  2 Staff".
        holder.prgDetails.setText(String.valueOf(programsModel.getStudents().size()) + " Children" + "  |  " + String.valueOf(programsModel.getStaff().size()) + " Staff");

        // A new listener is set on every bind, so a recycled row always opens the program it
        // currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadView(programsModel);
            }
        });

    }

    private void loadView(ProgramsModel programsModel) {
        ViewProgramFragment fragment = new ViewProgramFragment();
        Bundle bundle = new Bundle();
        // The program is passed as a Parcelable under the key "progobje", and the receiving
        // fragment has to read that same key.
        bundle.putParcelable("progobje", programsModel);
        fragment.setArguments(bundle);
        ((MainActivity) mWRContext.get()).replaceFragment(fragment);
    }


    @Override
    public int getItemCount() {
        return programs.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView programName, prgDetails;
        View view;

        public MyViewHolder(View itemView) {
            super(itemView);
            programName = itemView.findViewById(R.id.prg_name);
            prgDetails = itemView.findViewById(R.id.prg_details);
            view = itemView;
        }
    }
}
