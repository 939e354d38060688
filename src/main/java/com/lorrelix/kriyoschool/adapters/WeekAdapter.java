/*
 * Shows each weekday as a circle holding its first letter in upper case, and highlights the days
 * found in the selected list. Selection is tested by exact, case-sensitive string match against
 * that list, and setSelList swaps the list and redraws every row.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;

import java.util.ArrayList;
import java.util.List;

public class WeekAdapter extends RecyclerView.Adapter<WeekAdapter.ViewHolder> {

    private ArrayList<String> weekDays;
    private List<String> selWeekDaysList;
    private Context context;

    public WeekAdapter(Context ctx, ArrayList<String> weekDays, ArrayList<String> selWeekDaysList) {
        this.context = ctx;
        this.weekDays = weekDays;
        this.selWeekDaysList = selWeekDaysList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.prg_days_item_lay, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String day = weekDays.get(position);
        // Both branches set the text and the full styling because a recycled holder may still
        // carry the other state; for example "monday" shows "M". An empty day string would make
        // charAt(0) throw.
        if (selWeekDaysList.contains(day)) {
            holder.tv.setText(String.valueOf(day.toUpperCase().charAt(0)));
            changeColor(holder.tv);
        } else {
            holder.tv.setText(String.valueOf(day.toUpperCase().charAt(0)));
            defaultcolor(holder.tv);
        }
    }

    /**
     * Unselected look: pink text on the plain circle, faded to 40% opacity.
     */
    private void defaultcolor(TextView tv) {
        tv.setTextColor(context.getResources().getColor(R.color.home_pink_color));
        tv.setBackground(context.getResources().getDrawable(R.drawable.circle_background));
        tv.setAlpha(0.4f);
    }

    /**
     * Selected look: white text on the filled pink circle at full opacity, which undoes the fade
     * set by defaultcolor.
     */
    private void changeColor(TextView tv) {
        tv.setTextColor(Color.WHITE);
        tv.setBackground(context.getResources().getDrawable(R.drawable.circle_bg_selected_pink));
        tv.setAlpha(1);
    }

    /**
     * The list is stored by reference, so later changes to it show up on the next bind.
     */
    public void setSelList(ArrayList<String> selWeekDaysList) {
        this.selWeekDaysList = selWeekDaysList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return weekDays.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.day_tx);
        }
    }
}
