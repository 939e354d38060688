/*
 * Shows selected people as rows of a round profile picture and a shortened, capitalised first
 * name. The list is untyped and each entry's class is checked at bind time: StaffModel,
 * SummaryChiledModel and StaffComSummaryModel.Staff each have a branch. Names pass through
 * getTenCharPerLineString and then MainActivity's captilizeFirstLetter, so the context must be a
 * MainActivity.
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
import com.lorrelix.kriyoschool.models.StaffComSummaryModel;
import com.lorrelix.kriyoschool.models.StaffModel;
import com.lorrelix.kriyoschool.models.SummaryChiledModel;
import com.lorrelix.kriyoschool.network.AppController;

import java.util.ArrayList;

public class SelectedPersonsAdapter extends RecyclerView.Adapter<SelectedPersonsAdapter.MyViewHolder> {

    private Context context;
    /**
     * Wildcard list so one adapter can show staff and child models together; an entry of any other
     * type leaves the row's views as they were.
     */
    ArrayList<?> selPersonsList;

    public SelectedPersonsAdapter(Context mContext, ArrayList<?> selPersonsList) {
        this.context = mContext;
        this.selPersonsList = selPersonsList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sel_person_item_lay, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Object personObject = selPersonsList.get(position);
        if (personObject instanceof StaffModel) {
            StaffModel staffModel = (StaffModel) personObject;
            holder.txPersonName.setText(((MainActivity) context).captilizeFirstLetter(getTenCharPerLineString(staffModel.getFirstname())));
            // Loads the picture as a 50 by 50 circle through AppController; the drawable argument
            // is staff_profile_image for both staff types and child_face_green for children.
            AppController.getInstance().setImageCircle(staffModel.getProfilepic(), R.drawable.staff_profile_image, holder.imgPersonPic, 50, 50);
        } else if (personObject instanceof SummaryChiledModel) {
            SummaryChiledModel childModel = (SummaryChiledModel) personObject;
            holder.txPersonName.setText(((MainActivity) context).captilizeFirstLetter(getTenCharPerLineString(childModel.getFirstname())));
            AppController.getInstance().setImageCircle(childModel.getProfilepic(), R.drawable.child_face_green, holder.imgPersonPic, 50, 50);
        } else if (personObject instanceof StaffComSummaryModel.Staff) {
            StaffComSummaryModel.Staff staffModel = (StaffComSummaryModel.Staff) personObject;
            holder.txPersonName.setText(((MainActivity) context).captilizeFirstLetter(getTenCharPerLineString(staffModel.getFirstname())));
            AppController.getInstance().setImageCircle(staffModel.getProfilepic(), R.drawable.staff_profile_image, holder.imgPersonPic, 50, 50);
        }
    }


    @Override
    public int getItemCount() {
        return selPersonsList.size();
    }

    /**
     * Shortens a name to at most 13 characters plus "..": a 16-character name keeps its first 13
     * and becomes 15 long, a 13-character name is returned unchanged, and null becomes an empty
     * string.
     */
    public String getTenCharPerLineString(String str) {

        if (str != null) {
            if (str.length() > 13) {
                return String.format("%s..", str.substring(0, 13));
            } else {
                return str;
            }
        } else {

            return "";
        }

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgPersonPic;
        private TextView txPersonName;

        public MyViewHolder(View itemView) {
            super(itemView);

            imgPersonPic = (ImageView) itemView.findViewById(R.id.person_pic);
            txPersonName = (TextView) itemView.findViewById(R.id.person_name);
        }
    }
}
