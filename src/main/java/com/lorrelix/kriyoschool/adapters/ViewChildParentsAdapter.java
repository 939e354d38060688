/*
 * Shows a child's parents as read-only detail rows, with photo, names, mobile, email, relation and
 * a country picker. Empty text fields show "-". Tapping any field only shows a toast pointing the
 * user to the Edit button, so nothing can be changed from this list. The first and last names are
 * capitalised through MainActivity, so the hosting activity must be one.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.ccp.CountryCodePicker;
import com.lorrelix.kriyoschool.models.ChiledModel;
import com.lorrelix.kriyoschool.network.AppController;

import java.util.ArrayList;

/**
 * Adapter over the caller's list of parents. It never changes the list.
 */
public class ViewChildParentsAdapter extends RecyclerView.Adapter<ViewChildParentsAdapter.ViewHolder> {


    private Activity context;
    private ArrayList<ChiledModel.Parents> childParentsArray;

    public ViewChildParentsAdapter(Activity context, ArrayList<ChiledModel.Parents> childParentsArray) {
        this.context = context;
        this.childParentsArray = childParentsArray;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_child_parent_item_lay, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ChiledModel.Parents model = childParentsArray.get(position);

        // Unlike the other fields, the first name gets no "-" fallback and is always passed to the
        // capitaliser.
        holder.firstName.setText(((MainActivity)context).captilizeFirstLetter(model.getFirstname()));
        if(model.getLastname() != null && !model.getLastname().isEmpty()){
            holder.lastName.setText(((MainActivity)context).captilizeFirstLetter(model.getLastname()));
        }else{
            holder.lastName.setText("-");
        }
        if(model.getMobile() != null && !model.getMobile().isEmpty()) {
            holder.mobilenumber.setText(model.getMobile());
        }else{
            holder.mobilenumber.setText("-");
        }
        if(model.getEmail() != null && !model.getEmail().isEmpty()) {
            holder.email.setText(model.getEmail());
        }else{
            holder.email.setText("-");
        }
        if(model.getRelation() != null && !model.getRelation().isEmpty())
        {
            holder.relation.setText(model.getRelation());
        }else{
            holder.relation.setText("-");
        }
        // The country is set only when a name code is present.
        if(model.getCountry_name_code() != null){
            holder.ccp.setCountryForNameCode(model.getCountry_name_code());
        }

        // The profile picture is loaded only when a URL is present, with the default parent image
        // as placeholder.
        if(model.getProfilepic() != null )
            AppController.getInstance().setImageCircle(model.getProfilepic(), R.drawable.parent, holder.imgPic, 110,110);

        // Every field gets a listener on each bind, and all of them lead to the same toast.
        holder.firstName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setToast();
            }
        });
        holder.lastName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setToast();
            }
        });
        holder.mobilenumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setToast();
            }
        });
        holder.email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setToast();
            }
        });
        holder.relation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setToast();
            }
        });
        holder.ccp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setToast();
            }
        });

    }

    @Override
    public int getItemCount() {
        return childParentsArray.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder{


        private ImageView imgPic;
        private TextView relation,  firstName, lastName, mobilenumber, email;
        private CountryCodePicker ccp;

        public ViewHolder(View itemView) {
            super(itemView);
            imgPic = (ImageView) itemView.findViewById(R.id.parent_pic);
            relation = (TextView) itemView.findViewById(R.id.relation_val);
            firstName = (TextView) itemView.findViewById(R.id.first_name_val);
            lastName = (TextView) itemView.findViewById(R.id.last_name_val);
            mobilenumber = (TextView) itemView.findViewById(R.id.mobile_number_val);
            email = (TextView) itemView.findViewById(R.id.email_val);
            ccp = (CountryCodePicker) itemView.findViewById(R.id.ccp);
            // The picker is made non-clickable once when the holder is created, because rows are
            // display-only.
            ccp.setCcpClickable(false);

        }


    }

    /**
     * Shared by every field's click listener.
     */
    private void setToast(){
        AppController.getInstance().setToast("Click on Edit button to update any details");
    }

}
