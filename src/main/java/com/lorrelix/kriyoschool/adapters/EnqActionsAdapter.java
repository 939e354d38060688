/*
 * Shows a list of action tiles, each with an image and a title taken from a HomePageActsModel. The
 * constructor copies the given items into the adapter's own list, so later changes to the caller's
 * list do not appear here. It also reads the current school from Shared into a field when built.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.HomePageActsModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.shardpreferences.Shared;

import java.util.ArrayList;
import java.util.List;

public class EnqActionsAdapter  extends RecyclerView.Adapter<EnqActionsAdapter.RecyclerViewHolders>{
    /**
     * The adapter's own list, filled once in the constructor; there is no method to replace it
     * afterwards.
     */
    private List<HomePageActsModel> mItemList = new ArrayList<>();
    private Context mcontext;
    private Shared sp;
    private Userdata.Details currentSchool;

    public EnqActionsAdapter(Context context, List<HomePageActsModel> itemList){
        mcontext = context;
        mItemList.clear();
        mItemList.addAll(itemList);
        sp = new Shared();
        currentSchool = sp.getCurrentSchool(mcontext);
    }

    @NonNull
    @Override
    public EnqActionsAdapter.RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent view, so the item root is not given layout params from the
        // RecyclerView during inflation.
        View layoutView = LayoutInflater.from(mcontext).inflate(R.layout.enq_action_item_lay, null);
        RecyclerViewHolders rcv = new RecyclerViewHolders(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(@NonNull EnqActionsAdapter.RecyclerViewHolders holder, int position) {
        HomePageActsModel data = mItemList.get(position);

        // The model's photo value is used as a drawable resource id, not as a URL or file.
        holder.itemImage.setImageResource(data.getPhoto());
        holder.tvTitle.setText(data.getName());
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    public class RecyclerViewHolders extends RecyclerView.ViewHolder {
        protected ImageView itemImage;
        protected TextView tvTitle;

        public RecyclerViewHolders(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.activity_name);
            itemImage = itemView.findViewById(R.id.activity_image);

        }

    }
}
