/*
 * Binds each image string in the list to a thumbnail row and keeps one selected index, which
 * starts at 0. itemSelected only stores a new index, so the highlight moves on the next bind. A
 * tap hands the row's position to the listener.
 */
package com.lorrelix.kriyoschool.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.network.AppController;

import java.util.List;

/**
 * Strip of thumbnails under the image pager; the thumbnail of the page on screen is highlighted
 * and tapping a thumbnail tells the listener which position was picked.
 */
public class ImageShowAdapter extends RecyclerView.Adapter<ImageShowAdapter.ViewHolder> {
    private FragmentActivity activity;
    private List<String> images;
    private OnItemClickListener onItemClickListener;
    /**
     * The one index drawn as selected; it is not checked against the list size, so an index past
     * the end highlights no row.
     */
    private int selectedPosition = 0;

    public ImageShowAdapter(FragmentActivity activity, List<String> images, OnItemClickListener onItemClickListener) {
        this.activity = activity;
        this.images = images;
        this.onItemClickListener = onItemClickListener;
    }

    //Marks the thumbnail of the page on screen; the caller refreshes the list
    public void itemSelected(int position) {
        selectedPosition = position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_show_item_lay, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Passes the image string, the placeholder drawable and the row's ImageView to
        // AppController's setImage.
        AppController.getInstance().setImage(images.get(position), R.drawable.placeholder, holder.image);
        // Sets false as well as true, so a recycled row that was highlighted before loses its
        // stale highlight.
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at tap time instead of using the bound position, so the
                // reported index follows rows that moved after binding.
                onItemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
