/*
 * Shows program rows in a RecyclerView, each with its name and a circular badge counting its
 * students. A row is painted as selected when any entry in the selected list has the same program
 * name. The adapter keeps the caller's two lists by reference rather than copying them. The
 * hosting fragment swaps the selection through setSelData, which rebinds every row.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.fragments.AddChildProgramFragment;
import com.lorrelix.kriyoschool.models.ProgramsModel;
import com.lorrelix.kriyoschool.views.CircularTextView;

import java.util.ArrayList;

public class ChildProgramAdapter extends RecyclerView.Adapter<ChildProgramAdapter.ViewHolder> {
    ArrayList<ProgramsModel> programnames;
    Context context;
    AddChildProgramFragment frag;
    ArrayList<ProgramsModel> selectedPrograms;

    public ChildProgramAdapter(FragmentActivity context, AddChildProgramFragment frag, ArrayList<ProgramsModel> programnames, ArrayList<ProgramsModel> selectedPrograms) {
        this.context = context;
        this.programnames = programnames;
        this.selectedPrograms = selectedPrograms;
        this.frag = frag;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.child_programs_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Selection is matched on program name with equals, not on object identity, so a selected
        // list built from separate model instances still marks the row.
        ProgramsModel programsModel = programnames.get(position);

        boolean selected = false;
        for (ProgramsModel model : selectedPrograms) {
            if (model.getProgramname().equals(programsModel.getProgramname())) {
                selected = true;
                break;
            }
        }

        // Selected rows get the filled rounded background with white text, and other rows get the
        // outlined shape with ash text. Both branches set both properties because a recycled
        // holder keeps whatever the previous row set.
        if (selected) {
            holder.layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_round_radius_20));
            holder.wordName.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.back_shape_20));
            holder.wordName.setTextColor(context.getResources().getColor(R.color.ash));
        }

        holder.wordName.setText(programnames.get(position).getProgramname());
        // The badge shows the size of the program's student list, so three students give "3".
        // String.valueOf is needed because an int passed to setText is read as a string resource
        // id.
        holder.childCount.setText(String.valueOf(programnames.get(position).getStudents().size()));
    }


    @Override
    public int getItemCount() {
        return programnames.size();
    }

    /**
     * Replaces the selection list reference and redraws all rows, since any row may change its
     * selected state.
     */
    public void setSelData(ArrayList<ProgramsModel> lst) {
        this.selectedPrograms = lst;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView wordName;
        RelativeLayout layout;
        CircularTextView childCount;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.lay);
            wordName = itemView.findViewById(R.id.programText);
            childCount = itemView.findViewById(R.id.child_count);
            // Badge styling is fixed once per holder at creation, and only its text changes on
            // each bind.
            childCount.setStrokeWidth(1);
            childCount.setStrokeColor(context.getResources().getColor(R.color.ash));
            childCount.setSolidColor(context.getResources().getColor(R.color.white));
        }
    }

    /**
     * Converts density-independent pixels using the system display density and truncates toward
     * zero, so 3 dp at density 1.5 gives 4.5 and returns 4.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int px = (int) (dp * (displayMetrics.density));
        return px;
    }

}
