/*
 * Feeds a carousel that appears endless: it reports Integer.MAX_VALUE rows and maps each position
 * back onto the demo list with a modulo, so the same items repeat as the user scrolls. Each row
 * shows one of two things. If the item has an image, it is loaded through AppController with
 * photos_background as the placeholder. If it has none, the row shows the item's display name and
 * short summary in a text layout.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.GetStartedModel;
import com.lorrelix.kriyoschool.network.AppController;

import java.util.ArrayList;

public class HomeDemoAdapter extends RecyclerView.Adapter<HomeDemoAdapter.ViewHolder> {

    private Activity mContext;
    private ArrayList<GetStartedModel> demoList;

    public HomeDemoAdapter(Activity context, ArrayList<GetStartedModel> getDemoList){
        mContext = context;
        demoList = getDemoList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_demo_item_lay, null);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        GetStartedModel demoModel;
        // Wraps the position into the list. With 3 demos, position 7 gives 7 % 3 = 1, the second
        // demo. getItemCount returns 0 for an empty list, so this line never runs with a zero
        // divisor.
        int i=position%demoList.size();
        demoModel = demoList.get(i);

        if (demoModel.getImage() != null && !demoModel.getImage().isEmpty()) {
            AppController.getInstance()
                    .setImage(demoModel.getImage(), R.drawable.photos_background, holder.image);
            holder.image.setVisibility(View.VISIBLE);
            holder.valuesLay.setVisibility(View.GONE);
        } else {
            // Holders are recycled, so a row that showed an image earlier would keep that drawable
            // while hidden unless it is cleared here.
            holder.image.setImageDrawable(null);
            holder.image.setVisibility(View.GONE);
            holder.valuesLay.setVisibility(View.VISIBLE);
            holder.txMain.setText(demoModel.getDisplayname());
            holder.txHint.setText(demoModel.getShortsummary());
        }

    }

    @Override
    public int getItemCount() {
        return demoList.size() == 0 ? 0 : Integer.MAX_VALUE;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txMain, txHint;
        private ImageView image;
        private LinearLayout valuesLay;

        public ViewHolder(View view) {
            super(view);

            txMain = (TextView) view.findViewById(R.id.tx_main);
            txHint = (TextView) view.findViewById(R.id.tx_hint);
            valuesLay = (LinearLayout) view.findViewById(R.id.tx_values_lay);
            image = (ImageView) view.findViewById(R.id.img);

        }
    }
}
