/*
 * Lists schools with name, locality and city, and checks the radio button of the one whose _id
 * matches the selected school passed in. The selection can be swapped with setModel; no tap
 * handling is attached to the rows here.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.SignUpSchoolModel;

import java.util.ArrayList;

public class SchoolsDisplayAdapter extends RecyclerView.Adapter<SchoolsDisplayAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<SignUpSchoolModel> schoolsList;
    /**
     * May be null, meaning no school is selected and every radio button is cleared.
     */
    private SignUpSchoolModel selectedSchool;

    public SchoolsDisplayAdapter(Context context, ArrayList<SignUpSchoolModel> schoolsList,SignUpSchoolModel selectedSchool) {
        this.context = context;
        this.schoolsList = schoolsList;
        this.selectedSchool=selectedSchool;

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView schoolName;
        private TextView schoolAddress;
        private RadioButton radioButton;

        public MyViewHolder(View itemView) {
            super(itemView);

            schoolName = (TextView) itemView.findViewById(R.id.school_name);
            schoolAddress = (TextView) itemView.findViewById(R.id.school_address);
            radioButton = (RadioButton) itemView.findViewById(R.id.radio_button);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.school_item_lay, parent, false);
        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final SignUpSchoolModel schoolItem = schoolsList.get(position);
        holder.schoolName.setText(schoolItem.getSchoolname());
        holder.schoolAddress.setText(schoolItem.getLocality() + " , " + schoolItem.getCity());

        // Each branch sets the radio state, because a recycled holder may still be checked from
        // another school. Matching is by _id, not by object identity.
        if(selectedSchool!=null){
            if(selectedSchool.get_id().equals(schoolItem.get_id())){
                holder.radioButton.setChecked(true);
            }else{
                holder.radioButton.setChecked(false);
            }

        }else{
            holder.radioButton.setChecked(false);
        }

    }

    @Override
    public int getItemCount() {
        return schoolsList.size();
    }

    /**
     * Only stores the new selection; the rows show it after the caller notifies the adapter of a
     * change.
     */
    public void setModel(SignUpSchoolModel model) {
        this.selectedSchool=model;
    }

}
