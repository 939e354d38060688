/*
 * Lists staff members as RecyclerView rows. Each row shows a first name and a circular profile
 * thumbnail, and a check plus primary-colour text when that staff member is selected. The
 * selection is a list of staff id strings held by reference. It is compared against each
 * StaffModel's id whenever a row is bound. setSelData swaps the selection, clearSelectedList
 * empties it in place, and both call notifyDataSetChanged so that every visible row repaints.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.StaffModel;
import com.lorrelix.kriyoschool.network.AppController;

import java.util.ArrayList;

public class FilterStaffAdapter  extends RecyclerView.Adapter<FilterStaffAdapter.MyViewHolder> {

    private Context context;
    /**
     * This holds the staff rows, where the position gives the display order and getItemCount
     * returns the size.
     */
    private ArrayList<StaffModel> permission;
    private int status;
    ArrayList<String> selected;

    public FilterStaffAdapter(Context context, ArrayList<StaffModel> permission, ArrayList<String> selectedList) {
        this.permission = permission;
        this.context=context;
        this.selected=selectedList;
    }


    @NonNull
    @Override
    public FilterStaffAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.staff_list_filter_lay, parent, false);
        return new FilterStaffAdapter.MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(@NonNull FilterStaffAdapter.MyViewHolder holder, int position) {
        String fName=permission.get(position).getFirstname();
        holder.programName.setText(fName);
        // Loads the profile picture through the app-wide helper. The call passes the default staff
        // drawable and a 60 by 60 size for the round thumbnail.
        AppController.getInstance().setImageThumbNailCircle(permission.get(position).getProfilepic(),R.drawable.staff_profile_image,holder.staffImage,60,60);

        // Selection is matched by staff id, not by name
        if (selected.size()==0){
            holder.check.setVisibility(View.GONE);
            holder.programName.setTextColor(context.getResources().getColor(R.color.ash));

        }else {
            // For example, with a selection of ["s2"], only the row whose id is "s2" is ticked,
            // even when another staff member has the same first name.
            if(selected.contains(permission.get(position).get_id())){
                holder.check.setVisibility(View.VISIBLE);
                holder.programName.setTextColor(context.getResources().getColor(R.color.colorPrimary));

            } else{
                holder.check.setVisibility(View.GONE);
                holder.programName.setTextColor(context.getResources().getColor(R.color.ash));

            }
        }

    }

    @Override
    public int getItemCount() {
        return permission.size();
    }

    public void setSelData(ArrayList<String> staffSelList) {
       selected = staffSelList;
        notifyDataSetChanged();
    }


    /**
     * Clearing in place also empties the list object the caller handed in, and every row then
     * rebinds unselected.
     */
    public void clearSelectedList() {
        selected.clear();
        notifyDataSetChanged();
    }


    /**
     * Walks the list and returns true at the first equal string. It returns false for an empty
     * list, and for a null name, because String.equals(null) is false.
     */
    boolean contains(ArrayList<String> list , String name)
    {
        for (String str: list) {
            if(str.equals(name))
                return true;
        }

        return false;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView programName;
        ImageView check;
        View view;
        /**
         * This is the round thumbnail view that is filled by the helper call in onBindViewHolder.
         */
        private ImageView staffImage;

        public MyViewHolder(View itemView) {
            super(itemView);
            programName=itemView.findViewById(R.id.programText);
            check= itemView.findViewById(R.id.check);
            view =itemView;
            staffImage = itemView.findViewById(R.id.staff_image);
        }
    }
}
