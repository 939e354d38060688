/*
 * Displays a compact row of children from a list that may hold either SummaryChiledModel or
 * AssessmentSummaryModel.StudentsArray items. Each gets a 36 by 36 round thumbnail and a
 * shortened, capitalized first name. Items of any other type are still counted by getItemCount,
 * but onBindViewHolder sets nothing on their views.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.models.AssessmentSummaryModel;
import com.lorrelix.kriyoschool.models.SummaryChiledModel;
import com.lorrelix.kriyoschool.network.AppController;

import java.util.ArrayList;
import java.util.List;

public class ProgramChiledAdapter extends RecyclerView.Adapter<ProgramChiledAdapter.RecyclerViewHolders> {

    /**
     * Declared as a wildcard list so that both model types can share one adapter; onBindViewHolder
     * picks a branch with instanceof.
     */
    private List<?> itemList;
    private Context mContext;


    public ProgramChiledAdapter(Context context, List<?> itemList) {
        this.itemList = itemList;
        this.mContext = context;
    }

    /**
     * Replaces the list with one of either supported model type and redraws everything.
     */
    public void setData(ArrayList<?> program_names) {
        this.itemList = program_names;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so layout parameters set on the root of the XML layout are
        // not applied inside the RecyclerView.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sel_child_display_item_lay, null);
        RecyclerViewHolders rcv = new RecyclerViewHolders(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolders holder, int position) {
        Object chiledModel = itemList.get(position);
        if(chiledModel instanceof SummaryChiledModel) {
            SummaryChiledModel item = (SummaryChiledModel) chiledModel;
            // Here the name is shortened before it is capitalized, the reverse of the order in
            // ProfileSelChildAdapter.
            holder.name.setText(((MainActivity) mContext).captilizeFirstLetter(getTenCharPerLineString(item.getFirstname())));
            AppController.getInstance().setImageThumbNailCircle(item.getProfilepic(),
                    R.drawable.child_face_green, holder.profileImage, 36, 36);
        }else  if(chiledModel instanceof AssessmentSummaryModel.StudentsArray){
            AssessmentSummaryModel.StudentsArray item = (AssessmentSummaryModel.StudentsArray) chiledModel;
            holder.name.setText(((MainActivity) mContext).captilizeFirstLetter(getTenCharPerLineString(item.getFirstname())));
            AppController.getInstance().setImageThumbNailCircle(item.getProfilepic(),
                    R.drawable.child_face_green, holder.profileImage, 36, 36);
        }
    }


    @Override
    public int getItemCount() {
        return this.itemList.size();
    }

    public class RecyclerViewHolders extends RecyclerView.ViewHolder {

        private ImageView profileImage;
        private TextView name;

        public RecyclerViewHolders(View view) {
            super(view);
            profileImage = (ImageView) itemView.findViewById(R.id.profile_image);
            name = (TextView) itemView.findViewById(R.id.name);

        }

    }

    public String getTenCharPerLineString(String sourceStr) {

       // Strings of up to 13 characters are kept as they are; longer ones become their first 13
       // characters plus "..", so a 20-character name becomes 15 characters.
       return sourceStr.length() > 13 ? sourceStr.substring(0, 13) + ".." : sourceStr;
    }

}
