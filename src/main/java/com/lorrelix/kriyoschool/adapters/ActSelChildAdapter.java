/*
 * Shows children as a grid of cards, each colored by the child's attendance status, with a check
 * mark on any child listed in the parent fragment's selection map under this adapter's program
 * name. The fragment owns that map, and the adapter only reads it while binding, so a change to
 * the selection appears on screen only after the rows are rebound, for example through setData or
 * notifyDataSetChanged. The Context must be a MainActivity, because binding casts it to capitalize
 * names.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.fragments.ActivitiesSelChildParentFrag;
import com.lorrelix.kriyoschool.models.SummaryChiledModel;
import com.lorrelix.kriyoschool.network.AppController;

import java.util.ArrayList;
import java.util.HashMap;

public class ActSelChildAdapter extends RecyclerView.Adapter<ActSelChildAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The empty list is replaced in the constructor; the constructor and setData keep the caller's
     * list by reference rather than copying it.
     */
    private ArrayList<SummaryChiledModel> totalChildsList = new ArrayList<>();
    private ActivitiesSelChildParentFrag parentFrag;
    private String programName;

    /**
     * mContext must be a MainActivity; any other Context throws ClassCastException on the first
     * bind, at the cast in onBindViewHolder.
     */
    public ActSelChildAdapter(Context mContext, ArrayList<SummaryChiledModel> totalPersonsList, ActivitiesSelChildParentFrag parentFrag, String programName) {
        this.mContext = mContext;
        this.totalChildsList = totalPersonsList;
        this.parentFrag = parentFrag;
        this.programName = programName;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.act_child_item_lay, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        SummaryChiledModel reportChiledModel = totalChildsList.get(position);
        // The first name is capitalized first and then cut to 13 characters, so the ".." suffix is
        // counted after capitalization.
        holder.name.setText(getTenCharPerLineString(((MainActivity) mContext).captilizeFirstLetter(reportChiledModel.getFirstname())));
        // Loads a round 53x53 thumbnail, with child_face_green as the fallback image.
        AppController.getInstance().setImageThumbNailCircle(reportChiledModel.getProfilepic(), R.drawable.child_face_green, holder.profilePic, 53, 53);

        // A null status and "UNMARK" get the same look: no tint, a transparent card and black
        // text.
        if(reportChiledModel.getStatus() != null){
            if(reportChiledModel.getStatus().equals("UNMARK")){
                holder.profilePic.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
                holder.cardView.setCardBackgroundColor(Color.TRANSPARENT);
                holder.name.setTextColor(Color.BLACK);
            } else {
                // White text is set for every status except "UNMARK"; a status matching none of
                // the four cases below changes only the text color.
                holder.name.setTextColor(mContext.getResources().getColor(R.color.white));
                switch (reportChiledModel.getStatus()) {
                    case "IN":
                        holder.profilePic.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.in)));
                        holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.in));
                        break;
                    case "OUT":
                        holder.profilePic.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.out)));
                        holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.out));
                        break;
                    case "LEAVE":
                        holder.profilePic.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.leave)));
                        holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.leave));
                        break;
                    case "ABSENT":
                        holder.profilePic.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.not_in)));
                        holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.not_in));
                        break;
                }
            }

        } else {
            holder.profilePic.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
            holder.cardView.setCardBackgroundColor(Color.TRANSPARENT);
            holder.name.setTextColor(Color.BLACK);
        }

        // An empty selection map hides the check on every row.
        if(parentFrag.stdSelForMap.isEmpty()){
            holder.check.setVisibility(View.GONE);
        } else {
            // The key check runs first so that containsId is called only for a program that has an
            // entry in the map.
            if(parentFrag.stdSelForMap.containsKey(programName)){
                if (containsId(parentFrag.stdSelForMap,
                        reportChiledModel.getId(),programName)) {
                    holder.check.setVisibility(View.VISIBLE);
                } else {
                    holder.check.setVisibility(View.GONE);
                }
            } else {
                holder.check.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return totalChildsList.size();
    }

    /**
     * Swaps in the new list reference and redraws every row.
     */
    public void setData(ArrayList<SummaryChiledModel> summaryChiledModels) {

        this.totalChildsList = summaryChiledModels;
        notifyDataSetChanged();

    }

    /**
     * Names longer than 13 characters keep their first 13 and get "..": a 16-character name
     * becomes 15 characters. Names of 13 or fewer are returned unchanged, and null becomes "".
     */
    private String getTenCharPerLineString(String name){
        if(name != null){
            if (name.length()>13){
                return name.substring(0,13)+"..";
            } else {
                return  name;
            }
        } else {
            return "";
        }
    }

    /**
     * Caches the four views of act_child_item_lay so binding does no lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        private TextView name;
        private ImageView check;
        private ImageView profilePic;
        private CardView cardView;

        public ViewHolder(View itemView) {
            super(itemView);

            name = (TextView)itemView.findViewById(R.id.grid_text);
            profilePic = (ImageView)itemView.findViewById(R.id.grid_image);
            cardView = (CardView)itemView.findViewById(R.id.imagecard);
            check = itemView.findViewById(R.id.check);
        }


    }
    /**
     * Scans the program's selected list in order and returns true on the first model whose id
     * equals the given id; each bind costs one pass over that list.
     */
    private boolean containsId(HashMap<String, ArrayList<SummaryChiledModel>> items, String id,String programName) {
        for (SummaryChiledModel surveyQuestionModel : items.get(programName)) {
            if (surveyQuestionModel.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }
}
