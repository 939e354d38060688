/*
 * Shows one icon per follow account and opens that account's link when the icon is tapped.
 * onBindViewHolder picks the icon from the account's type string. It attaches a click listener
 * that passes the account's path to goToLoadUrl. goToLoadUrl fires an ACTION_VIEW intent through
 * the adapter's context and shows a toast if starting it throws.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.SchoolModel;
import com.lorrelix.kriyoschool.network.AppController;

import java.util.ArrayList;

public class FollowUsAdapter extends RecyclerView.Adapter<FollowUsAdapter.ViewHolder> {
    private Context context;
    private ArrayList<SchoolModel.Followus> followaccounts;

    public FollowUsAdapter(Context context, ArrayList<SchoolModel.Followus> followaccounts) {
        this.context = context;
        this.followaccounts = followaccounts;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_us_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
         final SchoolModel.Followus model=followaccounts.get(position);
        // The match is exact and case-sensitive. A type outside the five listed cases leaves the
        // image unchanged, either as the layout default or whatever a recycled holder last showed.
        // A null type throws a NullPointerException, as any string switch does in Java.
        switch (model.getType()){
            case "Website":
                holder.followIcon.setImageResource(R.drawable.browser);
                break;
            case "Youtube":
                holder.followIcon.setImageResource(R.drawable.youtube);
                break;
            case "Twitter":
                holder.followIcon.setImageResource(R.drawable.twitter);
                break;
            case "Facebook":
                holder.followIcon.setImageResource(R.drawable.facebook);
                break;
            case "Instagram":
                holder.followIcon.setImageResource(R.drawable.instagram);
                break;
        }

        // The listener is set again on every bind, so a recycled holder always opens the link of
        // the account it currently shows.
        holder.followIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               goToLoadUrl(model.getPath());
            }
        });

    }

    @Override
    public int getItemCount() {
        return followaccounts.size();
    }

    public  class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView followIcon;
        public ViewHolder(@NonNull View itemView)
        {
            super(itemView);
            followIcon=itemView.findViewById(R.id.follow_icon);
        }
    }

    /**
     * Uri.parse does not validate the link. If no app can handle the intent, startActivity throws,
     * and the catch turns that into a toast instead of a crash.
     */
    private void goToLoadUrl(String htmLlink) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(htmLlink));
        try {
            context.startActivity(intent);
        }
        catch (Exception e)
        {
            AppController.getInstance().setToast("No app is found to load url");
        }
    }

}
