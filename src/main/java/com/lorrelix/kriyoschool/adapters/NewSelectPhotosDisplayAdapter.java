/*
 * Shows attached photos as thumbnails in two modes chosen by the listener passed in. With a
 * listener, each thumbnail shows a delete icon that hands its AttachModel to the listener; without
 * one, the delete icon is hidden and tapping any thumbnail opens ImageExtractFragment through
 * MainActivity with the adapter's images.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.fragments.ImageExtractFragment;
import com.lorrelix.kriyoschool.interfaces.AttachmentsDeleteListener;
import com.lorrelix.kriyoschool.models.AttachModel;
import com.lorrelix.kriyoschool.network.AppController;

import java.util.ArrayList;

public class NewSelectPhotosDisplayAdapter extends RecyclerView.Adapter<NewSelectPhotosDisplayAdapter.ViewHolder> {
    private ArrayList<AttachModel> attachList;
    private Activity context;
    /**
     * Null means view-only mode; a non-null listener enables deletion and turns off tap-to-view.
     */
    private AttachmentsDeleteListener mListener;

    public NewSelectPhotosDisplayAdapter(Activity context, ArrayList<AttachModel> attachPdfList, AttachmentsDeleteListener listener) {
        this.context = context;
        this.attachList = attachPdfList;
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        view = inflater.inflate(R.layout.attach_photo_sel_new_lay, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AttachModel attach = attachList.get(position);
        // The placeholder drawable fills the thumbnail until the image at the attachment path
        // loads.
        AppController.getInstance().setImage(attach.getPath(), R.drawable.placeholder, holder.image);

        if (mListener == null) {
            holder.deleteIcon.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToDisplayImages();
                }
            });
        } else {
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The model itself is passed rather than its position, so the listener removes
                    // it from its own list and refreshes the adapter.
                    mListener.onDelete(attach);
                }
            });
        }


    }

    /**
     * The context must be a MainActivity, since the fragment is shown through its replaceFragment.
     */
    private void goToDisplayImages() {
        // One image goes under the "image" key as a single path; two or more go under "images" as
        // a list in adapter order, and the tapped position is not passed.
        if (attachList.size() == 1) {
            ImageExtractFragment fragment = new ImageExtractFragment();
            Bundle bundle = new Bundle();
            bundle.putString("image", attachList.get(0).getPath());
            fragment.setArguments(bundle);
            ((MainActivity) context).replaceFragment(fragment);

        } else {
            ArrayList<String> strList = new ArrayList<>();
            for (AttachModel model : attachList)
                strList.add(model.getPath());

            ImageExtractFragment fragment = new ImageExtractFragment();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("images", strList);
            fragment.setArguments(bundle);
            ((MainActivity) context).replaceFragment(fragment);
        }
    }

    @Override
    public int getItemCount() {
        return attachList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private ImageView deleteIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            deleteIcon = itemView.findViewById(R.id.delete_icon);
        }
    }
}
