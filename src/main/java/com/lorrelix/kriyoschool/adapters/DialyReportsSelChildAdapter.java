/*
 * Shows a row of children, each with a capitalised, length-capped first name and a 53 by 53
 * circular profile thumbnail. Holders hide the check mark and set black text once, at creation.
 * setData swaps the list and rebinds every row.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.models.SummaryChiledModel;
import com.lorrelix.kriyoschool.network.AppController;

import java.util.ArrayList;

public class DialyReportsSelChildAdapter extends RecyclerView.Adapter<DialyReportsSelChildAdapter.ViewHolder>{
    private Context mContext;
    private ArrayList<SummaryChiledModel> totalChildsList = new ArrayList<>();

    /**
     * The context must be a MainActivity, because binding casts it to call captilizeFirstLetter.
     * The list reference is kept, not copied.
     */
    public DialyReportsSelChildAdapter(Activity con , ArrayList<SummaryChiledModel> childsList){
        mContext = con;
        totalChildsList = childsList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.act_child_item_lay, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final SummaryChiledModel childObj = totalChildsList.get(position);
        holder.name.setText(getTenCharPerLineString(((MainActivity)mContext).captilizeFirstLetter(childObj.getFirstname())));
        // Passes the profile picture, the child_face_green drawable and a 53 by 53 size to
        // AppController for the round thumbnail.
        AppController.getInstance().setImageThumbNailCircle(childObj.getProfilepic(), R.drawable.child_face_green,
                holder.profilePic, 53, 53);

    }

    @Override
    public int getItemCount() {
        return totalChildsList.size();
    }

    /**
     * Returns "" for null. A name over 13 characters keeps its first 13 and gets "..", so a
     * 14-character name becomes 15 characters; names of 13 or fewer pass unchanged.
     */
    private String getTenCharPerLineString(String str) {
        if(str == null){
            return  "";
        }
        if(str.length() > 13){
            str = str.substring(0,13)+"..";
        }
        return  str;
    }
    public void setData(ArrayList<SummaryChiledModel> totalChildsList) {
        this.totalChildsList = totalChildsList;
        notifyDataSetChanged();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private ImageView profilePic,check;
        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.grid_text);
            profilePic = (ImageView)itemView.findViewById(R.id.grid_image);
            check=itemView.findViewById(R.id.check);

            // Set here rather than in binding because no bind changes the colour or the check
            // mark's visibility.
            name.setTextColor(Color.BLACK);
            check.setVisibility(View.GONE);

        }
    }

}
