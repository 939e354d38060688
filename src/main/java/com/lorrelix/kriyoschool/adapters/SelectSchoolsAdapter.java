/*
 * Shows a school picker list, choosing one of three row layouts purely by position: index 0 is the
 * favourite school, index 1 the current school and every later index a plain entry. The current
 * school is read once from Shared when the adapter is built, and the second row compares its ID
 * against it to show or hide a selected hint. Tapping any row's name or locality hands that school
 * to the SchoolSelListener. The favourite row's extra layout opens MakeFavouriteSchoolFrag through
 * MainActivity instead, so the activity passed in must be a MainActivity.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.fragments.MakeFavouriteSchoolFrag;
import com.lorrelix.kriyoschool.interfaces.SchoolSelListener;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.shardpreferences.Shared;

import java.util.ArrayList;

public class SelectSchoolsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held as an Activity and cast to MainActivity only when the favourite row's layout is tapped.
     */
    private Activity context;
    private ArrayList<Userdata.Details> schoolsList;
    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder; the three
     * values must stay distinct for the right layout to be inflated.
     */
    private int DEFAULT_SCHOOL = 0;
    private int CURRENT_SCHOOL = 1;
    private int NORMAL_SCHOOL = 2;
    /**
     * Receives the chosen school whenever a row's name or locality text is tapped.
     */
    private SchoolSelListener mListener;

    /**
     * Snapshot taken in the constructor; if the stored current school changes later, rows keep
     * comparing against this value until a new adapter is built.
     */
    private Userdata.Details currentSchool;

    public SelectSchoolsAdapter(Activity activity, ArrayList<Userdata.Details> schoolsList,SchoolSelListener schoolSelListener) {
        this.context = activity;
        this.schoolsList = schoolsList;
        this.mListener = schoolSelListener;
        currentSchool= new Shared().getCurrentSchool(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;
        View view;
        // viewType comes from getItemViewType, so position 0 lands here, position 1 in the next
        // branch and every other position in the fallback.
        if (viewType == DEFAULT_SCHOOL) {
            view = inflater.inflate(R.layout.select_school_fav_item, parent, false);
            holder = new FavSchItemViewHolder(view);
        } else if (viewType == CURRENT_SCHOOL) {
            view = inflater.inflate(R.layout.select_school_current_sch_item_lay, parent, false);
            holder = new CurrentSchItemViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.select_school_item_lay, parent, false);
            holder = new SchItemViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Declared final so the click listeners below capture the school bound at this position; a
        // recycled holder gets new listeners on each bind, replacing those set for its earlier
        // school.
        final Userdata.Details schoolModel = schoolsList.get(position);
        if (holder instanceof FavSchItemViewHolder) {
            FavSchItemViewHolder holder1 = (FavSchItemViewHolder) holder;

            holder1.schoolName.setText(schoolModel.getSchoolname());
            // Locality and city are joined with a comma, e.g. "Anna Nagar" and "Chennai" give
            // "Anna Nagar, Chennai".
            holder1.localityName.setText(schoolModel.getSchoollocality()+", "+schoolModel.getCity());

            // Only the favourite row has this layout; tapping it opens the favourite-school screen
            // rather than selecting the school.
            holder1.favLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) context).replaceFragment(new MakeFavouriteSchoolFrag());
                }
            });

            holder1.schoolName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onSchoolSel(schoolModel);
                }
            });
            holder1.localityName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onSchoolSel(schoolModel);
                }
            });

        } else if (holder instanceof CurrentSchItemViewHolder) {

            // Row 1 always uses this layout, but the hint shows only when its school ID equals the
            // stored current school's ID; both branches set visibility because the holder may be
            // reused for another row.
            if (schoolModel.getSchoolid().equals(currentSchool.getSchoolid())) {
                ((CurrentSchItemViewHolder) holder).selSchHint.setVisibility(View.VISIBLE);
            } else {
                ((CurrentSchItemViewHolder) holder).selSchHint.setVisibility(View.GONE);
            }

            CurrentSchItemViewHolder holder1 = (CurrentSchItemViewHolder) holder;

            holder1.schoolName.setText(schoolModel.getSchoolname());
            holder1.localityName.setText(schoolModel.getSchoollocality()+", "+schoolModel.getCity());

            holder1.schoolName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onSchoolSel(schoolModel);
                }
            });
            holder1.localityName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onSchoolSel(schoolModel);
                }
            });

        } else if (holder instanceof SchItemViewHolder) {
            SchItemViewHolder holder1 = (SchItemViewHolder) holder;
            holder1.schoolName.setText(schoolModel.getSchoolname());
            holder1.localityName.setText(schoolModel.getSchoollocality()+", "+schoolModel.getCity());

            holder1.schoolName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onSchoolSel(schoolModel);
                }
            });
            holder1.localityName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onSchoolSel(schoolModel);
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        // Every list entry gets a row, so a one-school list shows only the favourite row and no
        // current-school row.
        return schoolsList.size();
    }

    // First row is the favourite school, second the current one, the rest are plain entries
    @Override
    public int getItemViewType(int position) {
        // Types are fixed by index, so the list must hold the favourite at index 0 and the current
        // school at index 1; e.g. five schools give types 0, 1, 2, 2, 2.
        if (position == 0) {
            return DEFAULT_SCHOOL;
        } else if (position == 1) {
            return CURRENT_SCHOOL;
        } else {
            return NORMAL_SCHOOL;
        }
    }

    /**
     * Row for index 0, with the extra favLay area that opens MakeFavouriteSchoolFrag.
     */
    private static class FavSchItemViewHolder extends RecyclerView.ViewHolder {

        private TextView schoolName, localityName;
        private LinearLayout favLay;

        public FavSchItemViewHolder(View itemView) {
            super(itemView);

            schoolName = (TextView) itemView.findViewById(R.id.school_name_fav);
            localityName = (TextView) itemView.findViewById(R.id.locality_name_fav);
            favLay = (LinearLayout) itemView.findViewById(R.id.fav_select_lay);
        }

    }

    /**
     * Row for index 1; selSchHint is shown or hidden on each bind.
     */
    private static class CurrentSchItemViewHolder extends RecyclerView.ViewHolder {

        private TextView schoolName, localityName, selSchHint;

        public CurrentSchItemViewHolder(View itemView) {
            super(itemView);

            schoolName = (TextView) itemView.findViewById(R.id.school_name_sel);
            localityName = (TextView) itemView.findViewById(R.id.locality_name_sel);
            selSchHint = (TextView) itemView.findViewById(R.id.selected_hint);
        }

    }

    /**
     * Row for index 2 and beyond, with only the name and locality texts.
     */
    private static class SchItemViewHolder extends RecyclerView.ViewHolder {

        private TextView schoolName, localityName;

        public SchItemViewHolder(View itemView) {
            super(itemView);

            schoolName = (TextView) itemView.findViewById(R.id.school_name);
            localityName = (TextView) itemView.findViewById(R.id.locality_name);
        }

    }

}
