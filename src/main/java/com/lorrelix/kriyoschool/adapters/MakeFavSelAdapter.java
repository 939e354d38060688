/*
 * Lists schools for picking a favourite, with a fixed header row at position 0 and one row per
 * school after it. Each school row shows the name, "locality, city" and a selected or outline
 * favourite icon, depending on whether the school id equals the stored selected id. Tapping a
 * row's favourite area hands that school to the listener. The shown selection changes only when
 * setSelSchID is called, which stores the new id and redraws every row.
 */
package com.lorrelix.kriyoschool.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.interfaces.OnFavSchSelListener;
import com.lorrelix.kriyoschool.models.Userdata;

import java.util.ArrayList;

public class MakeFavSelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity context;
    private ArrayList<Userdata.Details> schoolsList;
    private OnFavSchSelListener listener;
    private String selSchID;
    /**
     * View type constants: 0 is the header and 1 a school row, as returned by getItemViewType.
     */
    private int DEFAULT_SCHOOL = 0;
    private int NORMAL_SCHOOL = 1;
    private int type = 0;

    public MakeFavSelAdapter(Activity context, ArrayList<Userdata.Details> schoolsList, String selSchID, OnFavSchSelListener listener) {
        this.context = context;
        this.schoolsList = schoolsList;
        this.listener = listener;
        this.selSchID = selSchID;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        //Inflate the layout according to the view type
        if (viewType == DEFAULT_SCHOOL) {
            View v = inflater.inflate(R.layout.header_text_layout, parent, false);
            return new HeaderViewHolder(v);
        } else {
            View v = inflater.inflate(R.layout.make_fav_school_item_lay, parent, false);
            return new SchItemViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final @SuppressLint("RecyclerView") int position) {
        // Header rows are not bound here.
        if (holder instanceof SchItemViewHolder) {
            // Positions are shifted by one for the header, so position 1 shows schoolsList index 0
            // and the last position, schoolsList.size(), shows the last school.
            final Userdata.Details schoolModel = schoolsList.get(position-1);

            SchItemViewHolder schHolder = (SchItemViewHolder) holder;
            schHolder.schoolName.setText(schoolModel.getSchoolname());
            schHolder.localityName.setText(schoolModel.getSchoollocality() + ", " + schoolModel.getCity());

            // equals is called on the school's id, so a null selSchID means no row shows as
            // selected.
            if (schoolModel.getSchoolid().equals(selSchID)) {
                schHolder.favIcon.setImageResource(R.drawable.ic_fav_select_new);
            } else {
                schHolder.favIcon.setImageResource(R.drawable.ic_fav_outline);
            }

            // A new listener is set on every bind, so a click always reports the school currently
            // bound to this reused row.
            schHolder.favLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onFavSelected(schoolModel);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header at position 0, so an empty school list still shows the
        // header.
        return schoolsList.size() + 1;
    }

    public void setSelSchID(String selSchID) {
        this.selSchID = selSchID;

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return DEFAULT_SCHOOL;
        } else {
            return NORMAL_SCHOOL;
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView mHeader;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            mHeader = itemView.findViewById(R.id.hint_header);
        }
    }

    private static class SchItemViewHolder extends RecyclerView.ViewHolder {
        private TextView schoolName;
        private TextView localityName;
        private ImageView favIcon;
        private LinearLayout favLay;

        public SchItemViewHolder(@NonNull View itemView) {
            super(itemView);

            schoolName = itemView.findViewById(R.id.school_name);
            localityName = itemView.findViewById(R.id.locality_name);
            favIcon = itemView.findViewById(R.id.fav_icon);
            favLay = itemView.findViewById(R.id.fav_lay);
        }
    }
}
