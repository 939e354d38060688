/*
 * Shows staff members for selection, each with a round photo, a capitalized and shortened first
 * name, a crown for admins, and a check mark when the member's id is in the selected list. The
 * caller supplies the selected list and replaces it through setSelectList, which redraws all rows;
 * this adapter only reads it. The context must be a MainActivity for name capitalization. Each
 * view holder also uses it for the text color.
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
import com.lorrelix.kriyoschool.fragments.AddProgramStaffFragment;
import com.lorrelix.kriyoschool.models.StaffModel;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.shardpreferences.Shared;

import java.util.ArrayList;
import java.util.List;

public class ProgramStaffAdapter extends RecyclerView.Adapter<ProgramStaffAdapter.RecyclerViewHolders> {
private Context context;
private List<StaffModel> itemList;
AddProgramStaffFragment frg;
    /**
     * The current selection, matched against each row by get_id and replaced as a whole by
     * setSelectList.
     */
    List<StaffModel> selected;
    Shared s;
    ArrayList<StaffModel> arry=new ArrayList<>();
    public ProgramStaffAdapter(Context context, List<StaffModel> itemList, List<StaffModel> selected, AddProgramStaffFragment programStaffFragment) {
        this.itemList = itemList;
        this.context = context;
        this.frg=programStaffFragment;
        this.selected=selected;
    }

    @Override
    public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so layout parameters set on the root of the XML layout are not
        // applied inside the RecyclerView.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.program_staff_select, null);
        RecyclerViewHolders rcv = new RecyclerViewHolders(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolders holder, int position) {
        StaffModel staffModel = itemList.get(position);
        holder.staffName.setText(getTenCharPerLineString(((MainActivity)context).captilizeFirstLetter(staffModel.getFirstname())));
        AppController.getInstance().setImageThumbNailCircle(staffModel.getProfilepic(),
                R.drawable.staff_profile_image, holder.staffPhoto,60,60);
        // INVISIBLE keeps the crown's space in the layout, unlike the GONE used for the check
        // mark.
        if(staffModel.isAdmin()) {
            holder.crownImage.setVisibility(View.VISIBLE);

        } else {
            holder.crownImage.setVisibility(View.INVISIBLE);

        }
        // With no selection every check is hidden; otherwise the list is scanned. It is cast to
        // ArrayList here, so callers must pass an ArrayList.
        if(selected.size()>0) {
            if (contains((ArrayList<StaffModel>) selected, staffModel.get_id())) {
                holder.check.setVisibility(View.VISIBLE);
            }else {
                holder.check.setVisibility(View.GONE);
            }
        }else{
            holder.check.setVisibility(View.GONE);
        }

    }
    /**
     * Returns true at the first member whose get_id equals the given id, and false for an empty
     * list.
     */
    boolean contains(ArrayList<StaffModel> list, String name) {
        for (StaffModel item : list) {
            if (item.get_id().equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Also replaces the stored context, which view holders created later use for their text color.
     */
    public void setSelectList(ArrayList<StaffModel> selectedStaffList, Context context) {
        this.context=context;
        this.selected = selectedStaffList;
        notifyDataSetChanged();
    }

    public class RecyclerViewHolders extends RecyclerView.ViewHolder {
        public TextView staffName;
        public ImageView staffPhoto;
        public ImageView check;
        private ImageView crownImage;

        public RecyclerViewHolders(View itemView) {
            super(itemView);
            staffName =  itemView.findViewById(R.id.grid_text);
            staffPhoto = itemView.findViewById(R.id.grid_image);
            check=itemView.findViewById(R.id.check);
            crownImage=itemView.findViewById(R.id.crown);
            staffName.setTextColor(context.getResources().getColor(R.color.black));
        }
    }

    public String getTenCharPerLineString(String sourceStr) {
        // Names longer than 13 characters keep their first 13 plus "..", so a 16-character name
        // becomes 15 characters.
        return sourceStr.length() > 13 ? sourceStr.substring(0, 13) + ".." : sourceStr;

    }
}
