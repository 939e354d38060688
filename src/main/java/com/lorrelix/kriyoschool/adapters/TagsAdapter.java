package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.InventoryCategoryModel;

import java.util.ArrayList;

/**
 * A list of tags, each with a delete icon. The list holds either plain tag names (the tag lists
 * of Tag Settings) or inventory categories; a tap on a row asks to edit it and the icon to delete
 * it, by name for a plain tag and by id for a category.
 */
public class TagsAdapter extends RecyclerView.Adapter<TagsAdapter.ViewHolder> {
    private Activity context;
    /**
     * The elements are either InventoryCategoryModel or anything else; anything else is shown and
     * reported through String.valueOf, so a null element reads as "null".
     */
    private ArrayList<?> tagsList;
    private OnTagClickListener listener;

    public interface OnTagClickListener {
        void onTagClicked(String tagName);

        void onTagClicked(String id, InventoryCategoryModel categoryModel);

        void onDeleted(String nameOrId);
    }

    public TagsAdapter(Activity context, ArrayList<?> tagsList, OnTagClickListener listener) {
        this.context = context;
        // Kept by reference: the screen refills this list and notifies.
        this.tagsList = tagsList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tags_list_item_lay, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Object tag = tagsList.get(position);
        // A category shows its name, while its clicks report its id.
        holder.txName.setText(tag instanceof InventoryCategoryModel ? ((InventoryCategoryModel) tag).getName() : String.valueOf(tag));
    }

    @Override
    public int getItemCount() {
        return tagsList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txName;
        private ImageView imgDelete;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txName = itemView.findViewById(R.id.tag_name);
            imgDelete = itemView.findViewById(R.id.tag_delete);
            // The row and the delete icon share one handler, and onClick tells them apart by the
            // view id.
            itemView.setOnClickListener(this);
            imgDelete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION comes while a row is being removed or laid out again. With no listener,
            // every tap is dropped.
            if (position == RecyclerView.NO_POSITION || listener == null) {
                return;
            }
            Object tag = tagsList.get(position);
            if (tag instanceof InventoryCategoryModel) {
                InventoryCategoryModel category = (InventoryCategoryModel) tag;
                // A category is deleted by its id and not by the name on screen.
                if (v.getId() == R.id.tag_delete) {
                    listener.onDeleted(category.get_id());
                } else {
                    listener.onTagClicked(category.get_id(), category);
                }
            } else if (v.getId() == R.id.tag_delete) {
                // A plain tag is deleted by its text, so two equal names are reported identically.
                listener.onDeleted(String.valueOf(tag));
            } else {
                listener.onTagClicked(String.valueOf(tag));
            }
        }
    }
}
