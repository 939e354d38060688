/*
 * Renders a grid of children, each with a round thumbnail and a capitalized, shortened first name,
 * and shows a check mark on each child whose id also appears in the parent fragment's
 * selChildsList. The selection lives in that fragment, not here. The adapter reads it on every
 * bind, so after the fragment changes it, a notify call is needed before the check marks update;
 * setData makes one. The context must be a MainActivity, because names are capitalized through it.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.fragments.ProfilesSelChildrenParentFrag;
import com.lorrelix.kriyoschool.models.SummaryChiledModel;
import com.lorrelix.kriyoschool.network.AppController;

import java.util.ArrayList;

public class ProfileSelChildAdapter extends RecyclerView.Adapter<ProfileSelChildAdapter.ViewHolder> {
        private Context mContext;
        private ArrayList<SummaryChiledModel> totalChildsList = new ArrayList<>();
        /**
         * The fragment whose public selChildsList is read on every bind.
         */
        private ProfilesSelChildrenParentFrag parentFrag;
        public ProfileSelChildAdapter(Activity context, ArrayList<SummaryChiledModel> choosenList, ProfilesSelChildrenParentFrag profilesSelChildFrag) {
            mContext = context;
            totalChildsList = choosenList;
            parentFrag = profilesSelChildFrag;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;

            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.act_child_item_lay, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
            SummaryChiledModel chiledModel = totalChildsList.get(i);
            // Capitalizes first and then shortens, so a 15-letter name shows its first 13 letters
            // followed by "..".
            holder.name.setText(getTenCharPerLineString(((MainActivity)mContext).captilizeFirstLetter(chiledModel.getFirstname())));
            AppController.getInstance().setImageThumbNailCircle(chiledModel.getProfilepic() , R.drawable.child_face_green,
                    holder.profilePic ,53,53);

// An empty selection hides the check without scanning; otherwise the child's id decides. Every
// branch sets the visibility explicitly, so a recycled view cannot keep an earlier row's check.
if(parentFrag.selChildsList.isEmpty()){
    holder.check.setVisibility(View.GONE);
}else{
    if(contains(parentFrag.selChildsList, chiledModel.getId())) {
        holder.check.setVisibility(View.VISIBLE);
    }else {
        holder.check.setVisibility(View.GONE);
    }
}

        }
        /**
         * Linear scan that compares ids with equals; returns true at the first match and false for
         * an empty list.
         */
        boolean contains(ArrayList<SummaryChiledModel> list, String name) {
            for (SummaryChiledModel item : list) {
                if (item.getId().equals(name)) {
                    return true;
                }
            }
            return false;
        }


        @Override
        public int getItemCount() {
            return totalChildsList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView name;
            private ImageView profilePic;
            private ImageView check;

            public ViewHolder(View view) {
                super(view);

                name = (TextView)itemView.findViewById(R.id.grid_text);
                profilePic=(ImageView)itemView.findViewById(R.id.grid_image);
                check=(ImageView)itemView.findViewById(R.id.check);

                name.setTextColor(Color.parseColor("#000000"));
            }

        }

        /**
         * Swaps in the new list reference and redraws all rows.
         */
        public void setData(ArrayList<SummaryChiledModel> indexModelList) {
            this.totalChildsList = indexModelList;
            notifyDataSetChanged();
        }

        private String getTenCharPerLineString(String text)
        {

            // Null yields an empty string, and text of 13 characters or fewer is returned
            // unchanged.
            if (text != null) {
                if (text.length() > 13)
                    return text.substring(0, 13) + "..";
                else
                    return text;
            } else
                return "";

        }


}
