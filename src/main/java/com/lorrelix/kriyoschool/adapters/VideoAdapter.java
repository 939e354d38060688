/*
 * Lists help videos by name. Tapping a row opens a WebviewFragment with that video's address and
 * an orientation value of 2, through the hosting MainActivity's replaceFragment. setData swaps in
 * a new list, such as search results, and redraws every row.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.fragments.WebviewFragment;
import com.lorrelix.kriyoschool.models.HelpVideoModel;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter {

    private Context mContext;
    ArrayList<HelpVideoModel> list;


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_video_item, parent, false);
        return new MyViewHolder(v);
    }

    public VideoAdapter(Context mContext, ArrayList<HelpVideoModel> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        HelpVideoModel model = list.get(position);
        ((MyViewHolder) holder).titles.setText(model.getName());

        // The listener is replaced on every bind, so a recycled row opens the video at its current
        // position, not the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                args.putString("url", list.get(position).getVideourl());
                // The context is cast to MainActivity on tap, so this adapter must be created
                // with, or given through setData, a MainActivity context.
                args.putInt("orientation", 2);
                WebviewFragment webviewFragment = new WebviewFragment();
                webviewFragment.setArguments(args);
                ((MainActivity) mContext).replaceFragment(webviewFragment);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Both the list and the context are replaced, and the list is held by reference.
     * notifyDataSetChanged rebinds all rows from the new list.
     */
    public void setData(Context mContext, ArrayList<HelpVideoModel> searchList) {
        this.mContext = mContext;
        this.list=searchList;
        notifyDataSetChanged();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView titles;

        private MyViewHolder(@NonNull View itemView) {
            super(itemView);
            // The view is cached once per holder, so binding only sets the name.
            titles = itemView.findViewById(R.id.Title);
        }
    }
}
