/*
 * Shows every child as a tile with a round thumbnail and a name, and puts a check on children
 * already chosen in the owning SmsSelChildrenParentFrag. The adapter keeps no selection of its
 * own. Each bind reads the fragment's selChildsList and matches by child id, so the fragment must
 * notify this adapter after changing that list for the marks to update. Names are capitalised
 * through the hosting MainActivity and then cut to 13 characters. setData replaces the list of all
 * children and redraws.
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
import com.lorrelix.kriyoschool.fragments.SmsSelChildrenParentFrag;
import com.lorrelix.kriyoschool.models.SummaryChiledModel;
import com.lorrelix.kriyoschool.network.AppController;

import java.util.ArrayList;

public class SmsSelChildAdapter extends RecyclerView.Adapter<SmsSelChildAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The constructor replaces this empty list with its argument, so a null argument leaves the
     * field null.
     */
    private ArrayList<SummaryChiledModel> totalChildsList = new ArrayList<>();
    private SmsSelChildrenParentFrag parentFrag;

    public SmsSelChildAdapter(Activity context,
                              ArrayList<SummaryChiledModel> totalChildsList, SmsSelChildrenParentFrag smsSelChildrenParentFrag) {
        // Stored as Context but cast back to MainActivity on every bind, so the Activity passed in
        // must be a MainActivity.
        this.mContext = context;
        this.totalChildsList = totalChildsList;
        parentFrag = smsSelChildrenParentFrag;
    }

    @Override
    public SmsSelChildAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.act_child_item_lay, parent, false);
        return new SmsSelChildAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SmsSelChildAdapter.ViewHolder holder, int position) {
        SummaryChiledModel data = totalChildsList.get(position);

        // Capitalisation runs before truncation here, the reverse of the order in
        // SelectedStaffAdaper.
        holder.name.setText(getTenCharPerLineString(((MainActivity) mContext).captilizeFirstLetter(data.getFirstname())));
        AppController.getInstance().setImageThumbNailCircle(data.getProfilepic(), R.drawable.child_face_green, holder.profilePic, 53, 53);

        // An empty selection skips the scan. Otherwise the check shows only if this child's id is
        // in the selection. Every branch sets visibility, so a recycled tile never keeps an
        // earlier mark.
        if (parentFrag.selChildsList.isEmpty())
            holder.check.setVisibility(View.GONE);
        else if (contains(parentFrag.selChildsList, data.getId()))
            holder.check.setVisibility(View.VISIBLE);
        else
            holder.check.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return totalChildsList.size();
    }

    /**
     * A linear scan that compares ids with equals, so a separate model object for the same child
     * still matches. The cost grows with the selection size for each bound row.
     */
    boolean contains(ArrayList<SummaryChiledModel> arrayList, String id) {

        for (SummaryChiledModel student : arrayList) {
            if (student.getId().equals(id)) {
                return true;
            }
        }

        return false;
    }

    //get string with max 13 characters
    private String getTenCharPerLineString(String str) {
        String strResult = "";
        if (str != null) {
            if (str.length() > 13)
                strResult = str.substring(0, 13) + "..";
            else strResult = str;
        }
        return strResult;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private ImageView profilePic, check;

        public ViewHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.grid_text);
            profilePic = (ImageView) itemView.findViewById(R.id.grid_image);
            check = (ImageView) itemView.findViewById(R.id.check);

            // The text colour is forced to black once per holder, overriding any colour set in
            // act_child_item_lay.
            name.setTextColor(Color.BLACK);
        }
    }

    /**
     * Replaces the reference without copying it and rebinds every row; the selection held in
     * parentFrag is left unchanged.
     */
    public void setData(ArrayList<SummaryChiledModel> myList) {
        this.totalChildsList = myList;
        // refresh the whole list
        notifyDataSetChanged();
    }
}
