/*
 * Lists expense tags with their name and description, and marks the tag whose name equals selTag
 * with a tick. selTag is fixed at construction, and the caller's list is held without copying. No
 * method here changes either the selection or the list, so showing a different selection needs a
 * new adapter.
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
import com.lorrelix.kriyoschool.models.ExpenseTagModel;

import java.util.ArrayList;

public class ExpenseTagsAdapter extends RecyclerView.Adapter<ExpenseTagsAdapter.ViewHolder> {

    private Context context;
    private String selTag;

    private ArrayList<ExpenseTagModel> tagsList;

    public ExpenseTagsAdapter(Context context, ArrayList<ExpenseTagModel> tagsList, String selTag) {
        this.context = context;
        this.tagsList = tagsList;
        this.selTag = selTag;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.expense_tag_item_lay, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ExpenseTagModel model = tagsList.get(position);

        holder.tagName.setText(model.getName());
        // Set to "" when the description is absent, so a recycled row does not keep an earlier
        // tag's text.
        if (model.getDescription() != null && !model.getDescription().isEmpty()) {
            holder.tagDescription.setText(model.getDescription());

        } else {
            holder.tagDescription.setText("");

        }

        // The match is by exact, case-sensitive name. A null selTag ticks no row, and tags with
        // the same name would all be ticked.
        if (selTag != null && selTag.equals(model.getName())) {
            holder.greenTick.setVisibility(View.VISIBLE);
        } else {
            holder.greenTick.setVisibility(View.GONE);

        }

    }


    @Override
    public int getItemCount() {
        return tagsList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tagName, tagDescription;
        private ImageView greenTick;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tagName = itemView.findViewById(R.id.tag_name);
            tagDescription = itemView.findViewById(R.id.description);
            greenTick = itemView.findViewById(R.id.tick_mark);
        }


    }
}
