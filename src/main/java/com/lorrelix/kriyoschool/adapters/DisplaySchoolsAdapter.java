/*
 * Shows schools as cards with the school name, a "locality, city" address and a favourite icon,
 * and reports favourites and selection to the SchoolSelectionFragment passed in. During binding, a
 * school whose favourite flag is "1" gets the filled icon and a favSelectd call. The card whose
 * school id equals currentSchool's id is raised and given the selected border, and selectedSchool
 * is called for it. Taps go through the ViewHolder: the fav icon marks the school as favourite and
 * calls favClicked, and any other tap selects that school and highlights its card. No notify call
 * follows a tap, so another card's look changes only when it is bound again.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.fragments.SchoolSelectionFragment;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.shardpreferences.Shared;

import java.util.ArrayList;

public class DisplaySchoolsAdapter extends RecyclerView.Adapter<DisplaySchoolsAdapter.ViewHolder> {

    /**
     * Declares three callbacks whose names match the methods this adapter calls on the fragment:
     * favClicked for a fav-icon tap, favSelectd for an already-favourite row while binding, and
     * selectedSchool for the highlighted or tapped school.
     */
    public interface RecyclerViewClickListener{
        public void favClicked(View v, int position);
        public void favSelectd(View v, int position);
        public void selectedSchool(View v, Userdata.Details details);
    }

    private Context context;
    private ArrayList<Userdata.Details> schoolsList;
    private Shared sp;
    private SchoolSelectionFragment frag;
    /**
     * Holds the school currently highlighted, compared by id in onBindViewHolder and replaced on a
     * card tap; getSchoolid is called on it for every non-null row, so it must not be null.
     */
    private Userdata.Details currentSchool;
    public DisplaySchoolsAdapter(Context context, ArrayList<Userdata.Details> schoolsArray, SchoolSelectionFragment frag, Userdata.Details currentSchool) {
        this.context = context;
        this.schoolsList = schoolsArray;
        this.currentSchool = currentSchool;
        this.frag = frag;
    }

    @NonNull
    @Override
    public DisplaySchoolsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_school_item_layout,parent,false);
        return new DisplaySchoolsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DisplaySchoolsAdapter.ViewHolder holder, int position) {
        Userdata.Details details = schoolsList.get(position);
        // A null entry leaves the recycled holder's previous text and styling in place.
        if(details!=null) {
            holder.mSchoolName.setText(details.getSchoolname());
            holder.mAddress.setText(details.getSchoollocality() + ", " + details.getCity());

            // The favourite flag is compared as the string "1", and equals is called on it, so
            // every non-null school needs a non-null flag.
            if(details.getFavouriteSchool().equals("1")){
                frag.favSelectd(holder.itemView, position);
                holder.mFav.setImageDrawable(context.getResources().getDrawable(R.drawable.favorite));
            }else {
                holder.mFav.setImageDrawable(context.getResources().getDrawable(R.drawable.favorite_border));
            }

            if(currentSchool.getSchoolid().equals(details.getSchoolid())){
                frag.selectedSchool(holder.itemView, details);

                // An elevation of 30 with the selected border marks the chosen card; 0 with the
                // unselected border resets a recycled card.
                holder.mainCard.setCardElevation(30);
                holder.mainLay.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.card_view_select_border));
            }else {
                holder.mainCard.setCardElevation(0);
                holder.mainLay.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.card_view_unselect_border));
            }
        }
    }

    @Override
    public int getItemCount() {
        return schoolsList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mSchoolName, mAddress;
        private ImageView mFav;
        private RelativeLayout mainLay;
        private CardView mainCard;
        private View itemView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mSchoolName = (TextView) itemView.findViewById(R.id.school_name);
            mAddress = (TextView) itemView.findViewById(R.id.address);
            mFav = (ImageView) itemView.findViewById(R.id.fav);
            mainLay = (RelativeLayout) itemView.findViewById(R.id.main_layout);
            mainCard = (CardView) itemView.findViewById(R.id.main_card);
            // The whole item and the fav icon share one onClick, which tells them apart by view
            // id.
            itemView.setOnClickListener(this);
            mFav.setOnClickListener(this);

            this.itemView = itemView;

        }

        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.fav){
                // A fav tap only ever sets the flag to "1"; nothing here clears it.
                schoolsList.get(getAdapterPosition()).setFavouriteSchool("1");
                frag.favClicked(itemView, getAdapterPosition());
            }else {
                Userdata.Details tapped = schoolsList.get(getAdapterPosition());
                frag.selectedSchool(itemView, tapped);
                // The fragment is told even when the entry is null, but currentSchool is replaced
                // only by a non-null school.
                if(tapped != null) currentSchool = tapped;
                mainCard.setCardElevation(30);
                mainLay.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.card_view_select_border));
            }
        }
    }
}
