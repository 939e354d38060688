/*
 * Renders home-page activity cards, each with a title, an icon and a permission badge, and reports
 * taps by title. The val given to the constructor picks one of three size modes, and
 * onBindViewHolder applies that mode on every bind. The badge compares each item's required
 * permissions with the current school. That school is read once from Shared in the constructor, so
 * a change of school needs a new adapter. Taps go through the holder's click listener to
 * OnHomePageItemSelected.
 */
package com.lorrelix.kriyoschool.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.interfaces.OnHomePageItemSelected;
import com.lorrelix.kriyoschool.models.HomePageActsModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.shardpreferences.Shared;

import java.util.ArrayList;

public class SectionListDataAdapter extends RecyclerView.Adapter<SectionListDataAdapter.SingleItemRowHolder> {

    /**
     * May be null; getItemCount then reports 0 and nothing is bound.
     */
    private ArrayList<HomePageActsModel> itemModels;
    private Context mContext;
    /**
     * Mode 1 gives the small card, mode 2 keeps the inflated container width, and any other value
     * gives the large card.
     */
    private int val;
    private Shared sp;
    /**
     * Must be non-null whenever an item lists permissions, since both permission sets are read
     * from it.
     */
    private Userdata.Details currentSchool;
    private OnHomePageItemSelected listener;

    public SectionListDataAdapter(ArrayList<HomePageActsModel> itemModels, Context context, int val, OnHomePageItemSelected listener) {
        this.itemModels = itemModels;
        this.mContext = context;
        this.val = val;
        sp = new Shared();
        currentSchool = sp.getCurrentSchool(context);
        this.listener = listener;
    }

    @NonNull
    @Override
    public SectionListDataAdapter.SingleItemRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_single_card, null);
        SingleItemRowHolder mh = new SingleItemRowHolder(v);
        return mh;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull SectionListDataAdapter.SingleItemRowHolder holder, int position) {
        HomePageActsModel singleItem = itemModels.get(position);
        holder.tvTitle.setText(singleItem.getName());
        holder.itemImage.setImageResource(itemModels.get(position).getPhoto());

        LinearLayout.LayoutParams layoutParams;

        // Icon size in dp scaled by screen density: at density 2.0, mode 1 gives 35dp = 70px and
        // every other mode 55dp = 110px.
        if (val == 1)
            layoutParams = new LinearLayout.LayoutParams((int) convertDpToPx(35), (int) convertDpToPx(35));
        else
            layoutParams = new LinearLayout.LayoutParams((int) convertDpToPx(55), (int) convertDpToPx(55));

        holder.itemImage.setLayoutParams(layoutParams);

        // Modes other than 2 replace the container params with a fixed width and height, while
        // mode 2 only changes the height of the existing params.
        if (val != 2) {
            if (val == 1) {
                layoutParams = new LinearLayout.LayoutParams((int) convertDpToPx(60), (int) convertDpToPx(70));
                // Only the first card gets a 15-pixel left margin. Other positions build new
                // params with zero margins, so a holder recycled from position 0 does not keep it.
                if (position == 0)
                    layoutParams.setMargins(15, 0, 0, 0);
                holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.ash));
            } else {
                layoutParams = new LinearLayout.LayoutParams((int) convertDpToPx(65), (int) convertDpToPx(87));
                if (position == 0)
                    layoutParams.setMargins(15, 0, 0, 0);
                holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.black));
            }
            holder.linearLayout.setLayoutParams(layoutParams);
            holder.tvTitle.setTypeface(holder.tvTitle.getTypeface(), Typeface.BOLD);

        } else {
            holder.tvTitle.setTypeface(holder.tvTitle.getTypeface(), Typeface.NORMAL);
            // The cast assumes the container's parent is a LinearLayout.
            layoutParams = (LinearLayout.LayoutParams) holder.linearLayout.getLayoutParams();
            layoutParams.height = (int) convertDpToPx(87);
            holder.linearLayout.setLayoutParams(layoutParams);
            holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.black));
        }

        // denied: the school lacks the feature; locked: the user lacks the permission
        if (singleItem.getPermissions() == null || singleItem.getPermissions().length<=0){
            holder.perImage.setVisibility(View.GONE);
        }
        else if (singleItem.getPermissions().length == 1){
            if (!currentSchool.getSchoolPermissions().contains(singleItem.getPermissions()[0])){
                holder.perImage.setImageResource(R.drawable.permission_denied);
                holder.perImage.setVisibility(View.VISIBLE);
            }else if (!currentSchool.getPermissions().contains(singleItem.getPermissions()[0])){
                holder.perImage.setImageResource(R.drawable.permission_locked);
                holder.perImage.setVisibility(View.VISIBLE);
            }
            else {
                holder.perImage.setVisibility(View.GONE);
            }
        }else {
            if (!currentSchool.getSchoolPermissions().contains(singleItem.getPermissions()[0]) && !currentSchool.getSchoolPermissions().contains(singleItem.getPermissions()[1])){
                holder.perImage.setImageResource(R.drawable.permission_denied);
                holder.perImage.setVisibility(View.VISIBLE);
            }else if (!currentSchool.getPermissions().contains(singleItem.getPermissions()[0]) && !currentSchool.getPermissions().contains(singleItem.getPermissions()[1])){
                holder.perImage.setImageResource(R.drawable.permission_locked);
                holder.perImage.setVisibility(View.VISIBLE);
            }
            else {
                holder.perImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return (null != itemModels ? itemModels.size() : 0);
    }

    public class SingleItemRowHolder extends RecyclerView.ViewHolder {

        protected ImageView itemImage;
        protected TextView tvTitle;
        protected LinearLayout linearLayout;
        protected ImageView perImage;

        public SingleItemRowHolder(final View view) {
            super(view);

            this.tvTitle = view.findViewById(R.id.activity_name);
            this.itemImage = view.findViewById(R.id.activity_image);
            this.perImage = view.findViewById(R.id.per_den);
            this.linearLayout = view.findViewById(R.id.linear);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title text is the value passed back, so two items with the same name
                    // look identical to the listener.
                    listener.selectedActivity(tvTitle.getText().toString());
                }
            });

        }
    }

    /**
     * Multiplies by display density. Callers cast the result to int, which truncates: 55dp at
     * density 1.5 is 82.5 and becomes 82px.
     */
    private float convertDpToPx(float dp) {
        return dp * mContext.getResources().getDisplayMetrics().density;
    }
}
