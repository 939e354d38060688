/*
 * Shows each string of the caller's list as a tag chip, one tags_item_lay row per string.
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

public class SelectedPermissionAdapter extends RecyclerView.Adapter<SelectedPermissionAdapter.MyViewHolder>{
    /**
     * Overwritten on every bind with the current row's text, so it only ever holds the last bound
     * value.
     */
    String programName;
    private ArrayList<String> permission;
    private Context context;

    public SelectedPermissionAdapter(Context context,ArrayList<String> permission){
        this.permission=permission;
        this.context=context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tags_item_lay,parent,false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Rows show the string as given, with no shortening.
        programName = permission.get(position);
        holder.programname.setText(programName);

    }

    @Override
    public int getItemCount() {
        // Row count follows the list, so an empty list shows no rows.
        return permission.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        TextView programname;

        public MyViewHolder(View itemView) {
            super(itemView);
            programname =(TextView)itemView.findViewById(R.id.tag_text);
        }
    }
}
