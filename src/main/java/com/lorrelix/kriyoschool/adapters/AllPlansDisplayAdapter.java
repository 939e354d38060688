/*
 * Shows a plain list of plan feature names, each next to a tick icon. A single type flag, set when
 * the adapter is created, picks the colour scheme: type 1 colours the tick and text white, and any
 * other value colours them black. The colours are applied once when a holder is created, not on
 * each bind, because the flag never changes for the adapter's lifetime.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;

import java.util.ArrayList;

public class AllPlansDisplayAdapter extends RecyclerView.Adapter<AllPlansDisplayAdapter.MyViewHolder> {
    private Activity mContext;
    private ArrayList<String> proFeaturesList;
    private int type;

    public AllPlansDisplayAdapter(Activity mContext, ArrayList<String> proFeaturesAdapterList, int type) {
        this.mContext = mContext;
        this.proFeaturesList = proFeaturesAdapterList;
        this.type = type;
    }

    @Override
    public AllPlansDisplayAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_plans_display_item_lay, parent, false);
        return new AllPlansDisplayAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AllPlansDisplayAdapter.MyViewHolder myViewHolder, int position) {
        String proFeature = proFeaturesList.get(position);
        myViewHolder.txFeatureName.setText(proFeature);
    }

    @Override
    public int getItemCount() {
        return proFeaturesList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txFeatureName;
        private ImageView imgTick;

        public MyViewHolder(View view) {
            super(view);

            txFeatureName = (TextView) view.findViewById(R.id.tx_plan_name);
            imgTick = (ImageView) view.findViewById(R.id.img_tick);

            // Tints the tick with SRC_IN, so the icon's shape is kept and its colour is replaced
            // by white or black.
            if (type == 1) {
                imgTick.setColorFilter(ContextCompat.getColor(mContext, R.color.white), PorterDuff.Mode.SRC_IN);
                txFeatureName.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                imgTick.setColorFilter(ContextCompat.getColor(mContext, R.color.black), PorterDuff.Mode.SRC_IN);
                txFeatureName.setTextColor(mContext.getResources().getColor(R.color.black));
            }
        }
    }
}
