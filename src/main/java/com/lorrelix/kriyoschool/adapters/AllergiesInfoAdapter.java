/*
 * Shows one row per child, each with a name, an allergy description and a profile picture. A child
 * with a null or empty allergy value gets a fixed placeholder message instead. Picture loading
 * goes through AppController's shared thumbnail helper rather than being done here.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.AllergiesInfo;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.views.CustomFontTextView;

import java.util.ArrayList;

public class AllergiesInfoAdapter extends RecyclerView.Adapter<AllergiesInfoAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<AllergiesInfo> infoList;

    public AllergiesInfoAdapter(Context mContext, ArrayList<AllergiesInfo> infoList) {
        this.mContext = mContext;
        this.infoList = infoList;
    }

    @Override
    public AllergiesInfoAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's stored context instead of the parent's context.
        View view = LayoutInflater.from(mContext).inflate(R.layout.allergie_info_item_lay, parent, false);
        return new AllergiesInfoAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AllergiesInfoAdapter.MyViewHolder myViewHolder, int position) {
        AllergiesInfo allergiesInfo = infoList.get(position);
        myViewHolder.childName.setText(allergiesInfo.getChildName());
        // Checks for null before isEmpty, so a missing value shows the placeholder rather than
        // throwing.
        if (allergiesInfo.getAllergies() != null && !allergiesInfo.getAllergies().isEmpty()) {
            myViewHolder.allergieInfo.setText(allergiesInfo.getAllergies());
        } else {
            myViewHolder.allergieInfo.setText("Allergy info not added!");
        }
        // Passes the profile picture, the child_face_green drawable, the target view and a 60 by
        // 60 size to AppController's thumbnail helper.
        AppController.getInstance().setImageThumbNailCircle(allergiesInfo.getProfilePic(), R.drawable.child_face_green, myViewHolder.childPic, 60, 60);
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView childPic;
        private CustomFontTextView childName, allergieInfo;

        public MyViewHolder(View view) {
            super(view);
            childPic = (ImageView) view.findViewById(R.id.grid_image);
            childName = (CustomFontTextView) view.findViewById(R.id.child_name);
            allergieInfo = (CustomFontTextView) view.findViewById(R.id.allergy_text);
        }
    }
}
