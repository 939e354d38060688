/*
 * Shows each help category as one row of text and, when a row is tapped, opens a QueriesFragment
 * for that category. The adapter keeps the list it is given rather than a copy, so getItemCount
 * and onBindViewHolder see any change the caller makes to it. The context must be a MainActivity,
 * because the click handler casts it to one to swap fragments.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.fragments.QueriesFragment;
import com.lorrelix.kriyoschool.models.HelpModel;
import com.lorrelix.kriyoschool.views.CustomFontTextView;

import java.util.ArrayList;

public class HelpListAdapter extends RecyclerView.Adapter<HelpListAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<HelpModel> programs;

    public HelpListAdapter(Context context, ArrayList<HelpModel> programs) {
        this.programs = programs;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_notice_results, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // The model is captured as final so the click listener below, which runs later, hands over
        // the item bound now instead of looking up the position again.
        final HelpModel helpModel = programs.get(position);
        holder.programName.setText(helpModel.getCategory());

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                QueriesFragment queriesFragment=new QueriesFragment();
                Bundle bundle=new Bundle();
                // The category reaches QueriesFragment as a Parcelable under the key "help", so
                // whatever reads the fragment's arguments needs that same key.
                bundle.putParcelable("help",helpModel);
                queriesFragment.setArguments(bundle);
                ((MainActivity)context).replaceFragment(queriesFragment);
            }
        });

    }


    @Override
    public int getItemCount() {
        return programs.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * programName is the programText view from list_notice_results, and view keeps the whole
         * row.
         */
        CustomFontTextView programName;
        View view;

        public MyViewHolder(View itemView) {
            super(itemView);
            programName = (CustomFontTextView) itemView.findViewById(R.id.programText);
            view = itemView;
        }
    }
}
