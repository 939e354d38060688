/*
 * Binds a list of strings to RecyclerView rows and shows which ones are selected. A row whose
 * string is in the selected list gets a check icon and primary-colour text. Other rows get
 * ash-coloured text with the icon hidden. The selected list is held by reference. setSelData can
 * replace it, and clearSelectedList empties it in place. Both then call notifyDataSetChanged, so
 * every visible row is rebound against the current selection.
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

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<String> permission;
    private int status;
    /**
     * This holds the same list object the caller supplied, so changes made through either side are
     * shared.
     */
    ArrayList<String> selected;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView programName;
        ImageView check;
        View view;

        public MyViewHolder(View itemView) {
            super(itemView);
            programName=itemView.findViewById(R.id.programText);
            check=itemView.findViewById(R.id.check);
            view =itemView;
        }
    }

    public FilterAdapter(Context context, ArrayList<String> permission, ArrayList<String> selectedList) {
        this.permission = permission;
        this.context=context;
        this.selected=selectedList;
    }


    @Override
    public FilterAdapter.MyViewHolder  onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_filter, parent, false);
        return new FilterAdapter.MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(@NonNull final FilterAdapter.MyViewHolder holder, int position) {
        String program=permission.get(position);
    holder.programName.setText(program);
    // An empty selection and a non-matching row lead to the same unselected look. Each path still
    // resets both properties so that recycled holders drop the earlier row's state.
    if (selected.size()==0){
        holder.check.setVisibility(View.GONE);
        holder.programName.setTextColor(context.getResources().getColor(R.color.ash));

    }else {
        if (selected.contains(program)) {
            holder.check.setVisibility(View.VISIBLE);
            holder.programName.setTextColor(context.getResources().getColor(R.color.colorPrimary));

        } else {
            holder.check.setVisibility(View.GONE);
            holder.programName.setTextColor(context.getResources().getColor(R.color.ash));

        }
    }

    }

    @Override
    public int getItemCount() {
        return permission.size();
    }

    public void setSelData(ArrayList<String> programs) {
        selected =programs;
        notifyDataSetChanged();

    }

    /**
     * The list is emptied in place, so the caller's list object that was passed in is cleared as
     * well, and every row redraws as unselected.
     */
    public void clearSelectedList() {
        selected.clear();
        notifyDataSetChanged();
    }
}
