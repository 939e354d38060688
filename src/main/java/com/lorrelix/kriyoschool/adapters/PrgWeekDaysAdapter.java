/*
 * Shows each entry of a list of weekday names as a single capital letter inside a pink circle, one
 * RecyclerView item per entry; the list is held by reference and is only read here.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;

import java.util.ArrayList;

public class PrgWeekDaysAdapter extends RecyclerView.Adapter<PrgWeekDaysAdapter.MyViewHolder> {


    private Activity mContext;
    private ArrayList<String> workDaysList;


    public PrgWeekDaysAdapter(Activity context, ArrayList<String> workDays) {
        this.mContext=context;
        this.workDaysList=workDays;

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


            View view;
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.prg_days_item_lay, parent, false);
            return new MyViewHolder(view);
       }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int i) {


    // Upper-cases the whole string and then takes its first character, so "monday" and "Monday"
    // both show "M".
    holder.txDay.setText(String.valueOf(workDaysList.get(i).toUpperCase().charAt(0)));
    }

    @Override
    public int getItemCount() {
        return workDaysList.size() ;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txDay;


        public MyViewHolder(View view) {
            super(view);
            txDay=(TextView)itemView.findViewById(R.id.day_tx);
            // Runs once per inflated view, not once per bind, so every item keeps this same pink
            // circle at any position it is recycled to; the inner class reads mContext from the
            // enclosing adapter.
            txDay.setBackground(mContext.getResources().getDrawable(R.drawable.circle_bg_selected_pink));
        }

    }
}
