/*
 * Shows selectable tags whose items may be plain Strings, StaffModel or LabelModel objects. Each
 * row shows a name and a checked or unchecked icon, and the text is highlighted when the item is
 * in tempList. Both lists are held as given: setData replaces the items, setSelectedData replaces
 * the selection, and each redraws every row. Strings match through List.contains, staff match by
 * id, and labels match by id, or by name when the selected label has no id.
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
import com.lorrelix.kriyoschool.models.LabelModel;
import com.lorrelix.kriyoschool.models.StaffModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TagSelectionAdapter extends RecyclerView.Adapter<TagSelectionAdapter.ViewHolder> {

    /**
     * tempList holds the current selection and must hold the same element kind as items, because
     * contains and contains2 cast every entry.
     */
    private ArrayList<?> items, tempList;

    private int type;

    /**
     * Binding dereferences this reference, so the context must still be alive whenever rows are
     * bound.
     */
    private WeakReference<Context> mWRContext;

    public TagSelectionAdapter(Context context, ArrayList<?> items, ArrayList<?> TempList, int type) {
        this.items = items;
        this.mWRContext = new WeakReference<>(context);
        this.tempList = TempList;
        this.type = type;
    }

    @NonNull
    @Override
    public TagSelectionAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.new_act_tag_item_lay, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        Object tagsModel = items.get(position);

        if (tagsModel instanceof String) {
            String tag = (String) tagsModel;
            holder.tagText.setText(tag);

            // For String items only, type 1 picks circle icons and any other value picks square
            // icons. Selected text uses home_pink_color and unselected text uses txt_color_grey_2,
            // and both icon and color are set so recycled rows keep no earlier state.
            if (tempList.contains(tag)) {
                if (type == 1) {
                    holder.tagCheckBox.setImageDrawable(mWRContext.get().getResources().getDrawable(R.drawable.ic_check_circle));
                } else {
                    holder.tagCheckBox.setImageDrawable(mWRContext.get().getResources().getDrawable(R.drawable.ic_check_square));
                }
                holder.tagText.setTextColor(mWRContext.get().getResources().getColor(R.color.home_pink_color));
            } else {
                if (type == 1) {
                    holder.tagCheckBox.setImageDrawable(mWRContext.get().getResources().getDrawable(R.drawable.ic_circle_uncheck));
                } else {
                    holder.tagCheckBox.setImageDrawable(mWRContext.get().getResources().getDrawable(R.drawable.ic_square_uncheck));
                }
                holder.tagText.setTextColor(mWRContext.get().getResources().getColor(R.color.txt_color_grey_2));
            }
        } else if (tagsModel instanceof StaffModel) {

            StaffModel tag = (StaffModel) tagsModel;
            holder.tagText.setText(tag.getFirstname());

            if (contains(tag)) {
                holder.tagCheckBox.setImageDrawable(mWRContext.get().getResources().getDrawable(R.drawable.ic_check_square));
                holder.tagText.setTextColor(mWRContext.get().getResources().getColor(R.color.home_pink_color));
            } else {
                holder.tagCheckBox.setImageDrawable(mWRContext.get().getResources().getDrawable(R.drawable.ic_square_uncheck));
                holder.tagText.setTextColor(mWRContext.get().getResources().getColor(R.color.txt_color_grey_2));
            }

        } else if (tagsModel instanceof LabelModel) {
            LabelModel tag = (LabelModel) tagsModel;
            holder.tagText.setText(tag.getName());

            if (contains2(tag)) {
                holder.tagCheckBox.setImageDrawable(mWRContext.get().getResources().getDrawable(R.drawable.ic_check_square));
                holder.tagText.setTextColor(mWRContext.get().getResources().getColor(R.color.home_pink_color));
            } else {
                holder.tagCheckBox.setImageDrawable(mWRContext.get().getResources().getDrawable(R.drawable.ic_square_uncheck));
                holder.tagText.setTextColor(mWRContext.get().getResources().getColor(R.color.txt_color_grey_2));
            }
        }

    }

    /**
     * Matches by _id, so a separate StaffModel instance with the same id counts as selected.
     */
    private boolean contains(StaffModel staffModel) {
        boolean contain = false;
        for (int i = 0; i < tempList.size(); i++) {
            if (((StaffModel) tempList.get(i)).get_id().equals(staffModel.get_id())) {
                return true;
            }
        }
        return contain;
    }

    /**
     * A selected label with an id is compared by id. One with a null id is compared by name, so a
     * selected label "Art" with no id matches an item named "Art".
     */
    private boolean contains2(LabelModel labelModel) {
        boolean contain = false;
        for (int i = 0; i < tempList.size(); i++) {
            LabelModel temp = ((LabelModel) tempList.get(i));
            if (temp.get_id() != null) {
                if (temp.get_id().equals(labelModel.get_id())) {
                    return true;
                }
            } else {
                if (temp.getName().equals(labelModel.getName())) {
                    return true;
                }
            }
        }
        return contain;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the selection by reference and redraws every row so the icons match it.
     */
    public void setSelectedData(ArrayList<?> tagsItemsSelected) {
        this.tempList = tagsItemsSelected;
        notifyDataSetChanged();
    }

    /**
     * Replaces the items by reference; the current selection stays as it is.
     */
    public void setData(ArrayList<?> tagList) {
        this.items = tagList;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView tagCheckBox;
        private TextView tagText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tagCheckBox = itemView.findViewById(R.id.item_switch);
            tagText = itemView.findViewById(R.id.tag_text);
        }
    }
}
