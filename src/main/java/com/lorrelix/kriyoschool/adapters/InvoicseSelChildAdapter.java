/*
 * Shows children as grid cells with a truncated, capitalized first name and a circular thumbnail.
 * A check icon marks each child whose id also appears in a second, selected list. Both lists are
 * kept by reference from the caller, so changes the caller makes appear at the next bind, and
 * setData swaps both references and redraws. Binding casts the context to MainActivity for
 * capitalization, so the adapter needs an instance of that activity.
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
import com.lorrelix.kriyoschool.fragments.InvoicesSelChildParentFrag;
import com.lorrelix.kriyoschool.models.SummaryChiledModel;
import com.lorrelix.kriyoschool.network.AppController;

import java.util.ArrayList;

public class InvoicseSelChildAdapter extends RecyclerView.Adapter<InvoicseSelChildAdapter.ViewHolder> {

    private ArrayList<SummaryChiledModel> totalChildsList = new ArrayList<>();
    /**
     * Membership is tested by id only; when this list is empty, every check icon is hidden.
     */
    private ArrayList<SummaryChiledModel> selChildsList = new ArrayList<>();
    private Context mContext;
    private String programName;
    private InvoicesSelChildParentFrag parentFrag;

    public InvoicseSelChildAdapter(Activity activity, ArrayList<SummaryChiledModel> totalChildsList, ArrayList<SummaryChiledModel> selChildsList, String programName){
        this.mContext = activity;
        this.totalChildsList = totalChildsList;
        this.selChildsList = selChildsList;
        this.programName = programName;
    }

    @Override
    public InvoicseSelChildAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.act_child_item_lay, viewGroup, false);
        InvoicseSelChildAdapter.ViewHolder rcv = new InvoicseSelChildAdapter.ViewHolder(layoutView);
        return rcv;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private ImageView profilePic, check;

        public ViewHolder(View view) {
            super(view);
            this.name = view.findViewById(R.id.grid_text);
            this.profilePic = view.findViewById(R.id.grid_image);
            this.check = view.findViewById(R.id.check);
            // The name color is set once when the holder is created, not on every bind.
            this.name.setTextColor(Color.BLACK);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        SummaryChiledModel model = this.totalChildsList.get(i);
        // Names longer than 13 characters are cut to 13 and given "..", so a 16-character name
        // shows its first 13 characters plus two dots. If the context is not a MainActivity, the
        // cast throws ClassCastException.
        viewHolder.name.setText(getTenCharPerLineString(((MainActivity) this.mContext).captilizeFirstLetter(model.getFirstname())));
        // The thumbnail request passes child_face_green and a 53 by 53 size to AppController.
        AppController.getInstance().setImageThumbNailCircle(model.getProfilepic(), R.drawable.child_face_green, viewHolder.profilePic, 53, 53);
        // Every branch sets the icon's visibility explicitly, so a recycled holder never keeps the
        // check from its previous child.
        if (selChildsList.isEmpty()) {
            viewHolder.check.setVisibility(View.GONE);
        } else if (contains(selChildsList, model.getId())) {
            viewHolder.check.setVisibility(View.VISIBLE);
        } else {
            viewHolder.check.setVisibility(View.GONE);
        }
    }



    /**
     * A linear scan comparing ids with equals runs on every bind; a selected item with a null id
     * throws NullPointerException.
     */
    boolean contains(ArrayList<SummaryChiledModel> items, String id) {
        for (SummaryChiledModel item : items) {
            if (item.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Strings over 13 characters become 13 characters plus "..", at most 15 characters in all;
     * null becomes an empty string.
     */
    private String getTenCharPerLineString(String str) {
        if (str != null) {
            return str.length() > 13 ? str.substring(0, 13)+"..": str;
        }
        return "";
    }

    /**
     * Swaps both list references rather than copying them, and then rebinds all cells.
     */
    public void setData(ArrayList<SummaryChiledModel> totalchildsList, ArrayList<SummaryChiledModel> selChildsList) {
        this.totalChildsList = totalchildsList;
        this.selChildsList = selChildsList;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return this.totalChildsList.size();
    }
}
