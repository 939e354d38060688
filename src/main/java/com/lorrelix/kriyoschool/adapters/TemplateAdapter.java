/*
 * Shows a list of plain strings in a RecyclerView, one fee_templates_summary_item row per string,
 * with each string written into the row's tool_name text view.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;

import java.util.ArrayList;

public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.MyViewHolder> {
    private static final String TAG = "Tools Adapter";

    private Context context;
    /**
     * The caller's list is kept by reference, so the caller's later edits reach the rows only
     * after it notifies this adapter.
     */
    private ArrayList<String> toolModels;

    public TemplateAdapter(Context context, ArrayList<String> toolModels) {
        this.context = context;
        this.toolModels = toolModels;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fee_templates_summary_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // The position indexes straight into the list, so the list must not shrink without a
        // notify call, or this lookup goes out of range.
        String tool = toolModels.get(position);
        holder.toolName.setText(tool);

    }

    @Override
    public int getItemCount() {
        return toolModels.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView toolName;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            // The view is looked up once per holder, so each later bind only sets text.
            toolName = itemView.findViewById(R.id.tool_name);
        }
    }

}
