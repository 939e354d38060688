/*
 * Lists schools as cards showing the name and a "locality , city" line. The school whose _id
 * equals the selected school's _id gets a pink card and white text. setSelectedSchool swaps the
 * selection and rebinds every row, which moves the highlight; the adapter itself does not react to
 * taps.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.SignUpSchoolModel;

import java.util.ArrayList;

public class DisplayExistingSchoolAdapter extends RecyclerView.Adapter<DisplayExistingSchoolAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<SignUpSchoolModel> schoolsList;
    private SignUpSchoolModel selectedSchoolModel;

    public DisplayExistingSchoolAdapter(Context context, ArrayList<SignUpSchoolModel> schoolsList,SignUpSchoolModel selectedSchoolModel) {
        this.context = context;
        this.schoolsList = schoolsList;
        this.selectedSchoolModel = selectedSchoolModel;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.display_existing_school_item_lay, parent, false);
        return new MyViewHolder(view);

    }



    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        SignUpSchoolModel model = schoolsList.get(position);
        holder.schoolName.setText(model.getSchoolname());
        // For locality "Adyar" and city "Chennai", the line reads "Adyar , Chennai".
        holder.schoolAddress.setText(model.getLocality()+" , "+model.getCity());

        // A null selection leaves every card plain. A non-null selection must carry a non-null
        // _id, because equals is called on it.
        if(selectedSchoolModel != null && selectedSchoolModel.get_id().equals(model.get_id())) {
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.home_pink_color));
            holder.schoolName.setTextColor(context.getResources().getColor(R.color.white));
            holder.schoolAddress.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.card_view_color));
            holder.schoolName.setTextColor(context.getResources().getColor(R.color.black));
            holder.schoolAddress.setTextColor(context.getResources().getColor(R.color.black));
        }
    }

    @Override
    public int getItemCount() {
        return schoolsList.size();
    }

    /**
     * Passing null clears the highlight. A full refresh is used because both the old and the new
     * selected rows must be redrawn.
     */
    public void setSelectedSchool(SignUpSchoolModel model) {
        selectedSchoolModel = model;
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView schoolName, schoolAddress;
        private CardView cardView;

        public MyViewHolder(View itemView) {
            super(itemView);
            schoolName = (TextView) itemView.findViewById(R.id.school_name);
            schoolAddress = (TextView) itemView.findViewById(R.id.address);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
        }
    }
}
