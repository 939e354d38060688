/*
 * Shows children as grid cells, each with a truncated, capitalised first name, a circular
 * thumbnail and a check mark when the child is selected. The constructor decides where selection
 * comes from. The first form reads the parent fragment's selectedChildList live at each bind, and
 * the second uses a private copy that setSelChildsList replaces. Both constructors copy the
 * children list, so the caller's later edits to it only show after updateSelChidlist. The context
 * must be a MainActivity, because bind casts to it for the name helper.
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
import com.lorrelix.kriyoschool.fragments.ChildrenProfilesParentFragment;
import com.lorrelix.kriyoschool.models.SummaryChiledModel;
import com.lorrelix.kriyoschool.network.AppController;

import java.util.ArrayList;

public class ChildrenProfilesAdapter extends RecyclerView.Adapter<ChildrenProfilesAdapter.ViewHolder> {

    private ArrayList<SummaryChiledModel> totalChildsList = new ArrayList<>();
    private ArrayList<SummaryChiledModel> selChildsList = new ArrayList<>();
    private Context mContext;
    private ChildrenProfilesParentFragment parentFrag;

    /**
     * Fragment-backed form: selChildsList stays empty and is ignored, since bind checks parentFrag
     * first.
     */
    public ChildrenProfilesAdapter(Activity mContext, ArrayList<SummaryChiledModel> totalChildsList, ChildrenProfilesParentFragment parentFrag) {
        this.mContext = mContext;
        this.totalChildsList.clear();
        this.totalChildsList.addAll(totalChildsList);
        this.parentFrag = parentFrag;
    }

    /**
     * Standalone form: parentFrag stays null, so bind uses the copied selection list instead.
     */
    public ChildrenProfilesAdapter(Activity mContext, ArrayList<SummaryChiledModel> totalChildsList, ArrayList<SummaryChiledModel> selChildsList) {
        this.mContext = mContext;
        this.totalChildsList.clear();
        this.totalChildsList.addAll(totalChildsList);
        this.selChildsList.clear();
        this.selChildsList.addAll(selChildsList);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.act_child_item_lay, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {


        SummaryChiledModel model = totalChildsList.get(position);
        // Because of this cast, only MainActivity can host the adapter; any other activity throws
        // ClassCastException at the first bind.
        holder.name.setText(getTenCharPerLineString(((MainActivity) mContext).captilizeFirstLetter(model.getFirstname())));
        AppController.getInstance().setImageThumbNailCircle(model.getProfilepic(), R.drawable.child_face_green, holder.profilePic, 53, 53);


        // The empty-list checks only short-circuit, since contains on an empty list would also
        // hide the check mark.
        if (parentFrag != null) {
            if (parentFrag.selectedChildList.size() == 0) {
                holder.check.setVisibility(View.GONE);
            } else {
                if (contains(parentFrag.selectedChildList, model.getId())) {
                    holder.check.setVisibility(View.VISIBLE);
                } else {
                    holder.check.setVisibility(View.GONE);
                }
            }
        } else {
            if (selChildsList.size() == 0) {
                holder.check.setVisibility(View.GONE);
            } else {
                if (contains(selChildsList, model.getId())) {
                    holder.check.setVisibility(View.VISIBLE);
                } else {
                    holder.check.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        return totalChildsList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private ImageView profilePic;
        private ImageView check;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.grid_text);
            profilePic = itemView.findViewById(R.id.grid_image);
            check = itemView.findViewById(R.id.check);
            name.setTextColor(Color.BLACK);
            check.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the whole children list, not the selection, and redraws every row.
     */
    public void updateSelChidlist(ArrayList<SummaryChiledModel> lst) {
        this.totalChildsList.clear();
        this.totalChildsList.addAll(lst);
        notifyDataSetChanged();
    }


    /**
     * Names longer than 13 characters are cut to the first 13 plus "..", so a 15-character name
     * still shows 15 characters. A null name becomes an empty string.
     */
    private String getTenCharPerLineString(String data) {

        if (data != null) {
            if (data.length() > 13)

                data = data.substring(0, 13) + "..";
        } else {
            data = "";
        }
        return data;

    }

    /**
     * Does not notify the adapter, so the caller must trigger a redraw before the new check marks
     * appear.
     */
    public void setSelChildsList(ArrayList<SummaryChiledModel> selChildsList) {
        this.selChildsList.clear();
        this.selChildsList.addAll(selChildsList);
    }

    /**
     * Matches children on id with equals and returns at the first hit.
     */
    boolean contains(ArrayList<SummaryChiledModel> list, String id) {
        for (SummaryChiledModel model : list) {
            if (model.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }
}
