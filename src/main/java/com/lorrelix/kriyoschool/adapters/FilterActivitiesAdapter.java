/*
 * Shows a list of strings as RecyclerView rows and marks those that also appear in a separate
 * selection list. A marked row has primary-colour text and a visible check icon. Every other row
 * has ash-coloured text and no check. The strings passed at construction decide the row count and
 * order. The selection list is read again on every bind, so setSelData swaps in a new selection
 * and triggers a full rebind to repaint all rows.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;

import java.util.ArrayList;

public class FilterActivitiesAdapter  extends RecyclerView.Adapter<FilterActivitiesAdapter.MyViewHolder>{
    private Context context;
    /**
     * permission supplies the row labels by position, and selActList holds the chosen labels,
     * matched by string equality.
     */
    private ArrayList<String> permission,selActList;


    public FilterActivitiesAdapter(Context context, ArrayList<String> permission, ArrayList<String> selAct) {
        this.permission = permission;
        this.context=context;
        this.selActList=selAct;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView programName;
        ImageView check;

        public MyViewHolder(View itemView) {
            super(itemView);
            programName=itemView.findViewById(R.id.programText);
            check=itemView.findViewById(R.id.check);
        }
    }
    @NonNull
    @Override
    public FilterActivitiesAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_filter, parent, false);
        return new FilterActivitiesAdapter.MyViewHolder(itemView);
    }
    @Override
    public void onBindViewHolder(@NonNull final FilterActivitiesAdapter.MyViewHolder holder, int position) {
        String program=permission.get(position);
        holder.programName.setText(program);

        // Every branch sets both the colour and the check visibility, because RecyclerView reuses
        // holders. For example, a holder last bound to a ticked "Art" row and reused for an
        // unselected "Music" row would otherwise keep its tick.
        if (selActList.size()>0){
            if (selActList.contains(program)){
                holder.programName.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                holder.check.setVisibility(View.VISIBLE);
            }
            else {
                holder.programName.setTextColor(context.getResources().getColor(R.color.ash));
                holder.check.setVisibility(View.GONE);
            }
        }else {
            holder.programName.setTextColor(context.getResources().getColor(R.color.ash));
            holder.check.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return permission.size();
    }

    /**
     * The caller's list reference is stored rather than copied, so the caller's later edits appear
     * on the next rebind.
     */
    public void setSelData(ArrayList<String> programs) {
       selActList = programs;
        notifyDataSetChanged();
    }
}
