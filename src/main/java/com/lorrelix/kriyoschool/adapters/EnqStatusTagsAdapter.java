/*
 * Lists status labels. Each row shows the label's name and a delete icon that is hidden for labels
 * whose type is "Default". Taps on a row or its delete icon reach the holder's onClick, which
 * looks up the label at the current adapter position and passes it, with that position, to the
 * OnEnqStatusTagClickListener. A tap on the delete icon calls onDeleted, and a tap elsewhere calls
 * onTagClicked. Default labels never reach the listener; a toast is shown instead. The list is
 * held by reference and the adapter never notifies itself, so whoever changes the list must call a
 * notify method.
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
import com.lorrelix.kriyoschool.network.AppController;

import java.util.ArrayList;

public class EnqStatusTagsAdapter extends RecyclerView.Adapter<EnqStatusTagsAdapter.ViewHolder> {

    /**
     * The caller's list, not a copy. Positions passed to the listener index into this same list.
     */
    private ArrayList<LabelModel> tagsModelList;
    private Context context;
    private OnEnqStatusTagClickListener tagClickListener;

    public EnqStatusTagsAdapter(Context context, ArrayList<LabelModel> tagsModelList,
                                OnEnqStatusTagClickListener tagClickListener){
        this.context = context;
        this.tagsModelList = tagsModelList;
        this.tagClickListener = tagClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tags_item_layout, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.tagsName.setText(tagsModelList.get(position).getName());
        // getType must not be null here. Both visibility branches are needed because a recycled
        // holder may come from a non-default row.
        if(tagsModelList.get(position).getType().equals("Default")) {
            holder.delete.setVisibility(View.GONE);
        }else {
            holder.delete.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return tagsModelList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView tagsName;
        private ImageView save;
        private ImageView delete;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tagsName = itemView.findViewById(R.id.tag_name);
            delete = itemView.findViewById(R.id.delete);
            // One listener serves both the delete icon and the whole row. onClick tells them apart
            // by view id.
            delete.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION while a row is being removed or before
            // layout. Such taps are dropped, so the list is never indexed with -1.
            if(getAdapterPosition() != RecyclerView.NO_POSITION) {
                // The type check comes before the id check. A tap anywhere on a default label's
                // row gives the toast and never calls the listener.
                if (!tagsModelList.get(getAdapterPosition()).getType().equals("Default") ) {
                    if (v.getId() == R.id.delete) {
                        tagClickListener.onDeleted(tagsModelList.get(getAdapterPosition()), getAdapterPosition());
                    } else {
                        tagClickListener.onTagClicked(tagsModelList.get(getAdapterPosition()), getAdapterPosition());
                    }
                }else {
                    AppController.getInstance().setToast("You cant't edit default tags");
                }
            }
        }
    }

    /**
     * Callbacks get the tapped label and its adapter position at the moment of the tap. The
     * implementer performs the actual edit or delete.
     */
    public interface OnEnqStatusTagClickListener{
        void onDeleted(LabelModel labelModel, int adpPos);
        void onTagClicked(LabelModel labelModel, int adpPos);
    }
}
