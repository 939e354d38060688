/*
 * Shows reward history entries, each with a date and year, a signed points value coloured by its
 * sign, a category, and a school split into name and locality. The adapter starts with no list, so
 * setData must be called before the RecyclerView asks for a count. Dates come from epoch
 * milliseconds, formatted in the device time zone with US month names.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.RewardsHistoryModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class RewardsHistoryAdapter extends RecyclerView.Adapter<RewardsHistoryAdapter.MyViewHolder>{
    /**
     * Null until setData is called, and getItemCount reads it without a check.
     */
    private ArrayList<RewardsHistoryModel> rewardsHistoryList;
    private Activity context;

    public RewardsHistoryAdapter(FragmentActivity context) {
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rewards_history_item_lay,
                parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        RewardsHistoryModel rewardsHistory = rewardsHistoryList.get(position);
        // A createdOn of 0 is treated as missing, so the date and year views keep their previous
        // text, which on a recycled row belongs to another entry.
        if (rewardsHistory.getCreatedOn()!=0) {
            holder.txDate.setText(getDate(rewardsHistory.getCreatedOn()));
            holder.txYear.setText(getYear(rewardsHistory.getCreatedOn()));
        }

        // The sign is read from the text form. For example, -20 shows "-20" in dark pink, 20 shows
        // "+20" in green, and 0 shows "0" in green.
        if (String.valueOf(rewardsHistory.getPoints()).contains("-")) {
            holder.txPoints.setText(String.valueOf(rewardsHistory.getPoints()));
            holder.txPoints.setTextColor(context.getResources().getColor(R.color.dark_pink));
            holder.date_lay.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.dark_pink)));
        }
        else {
            if (rewardsHistory.getPoints() > 0)
                holder.txPoints.setText("+"+String.valueOf(rewardsHistory.getPoints()));
            else
                holder.txPoints.setText(String.valueOf(rewardsHistory.getPoints()));
            holder.txPoints.setTextColor(context.getResources().getColor(R.color.food_green));
            holder.date_lay.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.food_green)));
        }

        // Only the text before the first underscore is shown; for example, "Referral_Bonus" shows
        // "Referral". getCategory() must not be null.
        if (rewardsHistory.getCategory().contains("_"))
            holder.txCategory.setText(rewardsHistory.getCategory().split("_")[0]);
        else
            holder.txCategory.setText(rewardsHistory.getCategory());

        // getSchool() must not be null. For example, "Hill School, North, City" gives the name
        // "Hill School" and the locality " North, City", which is trimmed to "North, City".
        String txt = rewardsHistory.getSchool();
        if (txt.contains(",")) {
            String[] arr = txt.split(",");
            // The length checks cover inputs such as ",", which Java splits into an empty array;
            // in that case both name and locality fall back to "".
            String name = arr.length > 0 ? arr[0] : "";
            String locality = arr.length > 1 ? arr[1] : "";
            if (arr.length > 2) {
                for (int i=2; i<arr.length; i++)
                    locality = locality + "," +arr[i];
            }
            holder.txSchool.setText(name);
            holder.txLocality.setText(locality.trim());
            holder.txLocality.setVisibility(View.VISIBLE);
        } else {
            holder.txSchool.setText(txt);
            holder.txLocality.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return rewardsHistoryList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txDate,txYear, txPoints, txCategory, txSchool, txLocality;
        private LinearLayout date_lay;
        public MyViewHolder(View view) {
            super(view);
            date_lay = (LinearLayout) view.findViewById(R.id.date_lay);
            txDate = (TextView)view.findViewById(R.id.tx_date);
            txYear = (TextView)view.findViewById(R.id.tx_year);
            txPoints = (TextView)view.findViewById(R.id.tx_coins);
            txCategory = (TextView)view.findViewById(R.id.tx_category);
            txSchool = (TextView)view.findViewById(R.id.tx_school_name);
            txLocality = (TextView)view.findViewById(R.id.tx_locality);
        }
    }

    public void setData(ArrayList<RewardsHistoryModel> rewardsHistoryList) {
        this.rewardsHistoryList = rewardsHistoryList;
        notifyDataSetChanged();
    }

    private String getDate(long milliSeconds)
    {
        // "dd MMM" gives text such as "05 Mar". Calendar.getInstance uses the default time zone,
        // so the shown day follows the device zone.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    private String getYear(long milliSeconds)
    {
        // Same conversion as getDate but yields only the four-digit year.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

}
