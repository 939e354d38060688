/*
 * Shows image references as thumbnails, one per string, inflating whichever layout resource the
 * caller supplies. The list is held by reference, not copied, so the caller must notify the
 * adapter after changing it.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.network.AppController;

import java.util.ArrayList;

public class PhotoTagImagesAdapter extends RecyclerView.Adapter<PhotoTagImagesAdapter.ViewHolder> {

    private Context context;
    private ArrayList<String> selImagesList;
    /**
     * The layout resource id used for every item. That layout must contain a view with the id
     * seleted_image.
     */
    private int layout;

    public PhotoTagImagesAdapter(Context context, ArrayList<String> selImagesList, int layout) {
        this.context = context;
        this.selImagesList = selImagesList;
        this.layout = layout;
    }

    public class ViewHolder extends RecyclerView.ViewHolder  {

        private ImageView selImage;

        public ViewHolder(View itemView) {
            super(itemView);

            selImage = itemView.findViewById(R.id.seleted_image);
        }
    }

    @Override
    public PhotoTagImagesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);

        return new PhotoTagImagesAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PhotoTagImagesAdapter.ViewHolder holder, int position) {

        // Each string goes to AppController's image loader, with the placeholder drawable as the
        // fallback image.
        AppController.getInstance().setImage(selImagesList.get(position), R.drawable.placeholder, holder.selImage);

    }

    @Override
    public int getItemCount() {
        return selImagesList.size();
    }
}
