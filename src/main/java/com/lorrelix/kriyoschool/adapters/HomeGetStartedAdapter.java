/*
 * Lists the get-started entries as coloured tiles, one per model, each showing the entry's display
 * name. The colour comes from the model as a hex string without a leading '#'. It is applied as a
 * background tint to both the tile layout and its text.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.GetStartedModel;

import java.util.ArrayList;

public class HomeGetStartedAdapter extends RecyclerView.Adapter<HomeGetStartedAdapter.ViewHolder> {

    private Context context;
    private ArrayList<GetStartedModel> getStartedModelsList;

    public HomeGetStartedAdapter(Context activity, ArrayList<GetStartedModel> getStartedModelsList){
        context = activity;
        this.getStartedModelsList = getStartedModelsList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_getstarted_item_lay, null);
        return new ViewHolder(v);
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        GetStartedModel getStartedModel = getStartedModelsList.get(position);

        // Prefixes '#', so a value such as "1E88E5" becomes "#1E88E5" for Color.parseColor. A null
        // or malformed value makes parseColor throw IllegalArgumentException, and the bind fails.
        int displayColor = Color.parseColor("#"+getStartedModel.getDisplaycolor());

        // Both tint lists come from the same parsed colour, so the tile and its label always share
        // one shade.
        holder.mainLay.setBackgroundTintList(ColorStateList.valueOf(displayColor));
        holder.detailedText.setBackgroundTintList(ColorStateList.valueOf(displayColor));

        holder.detailedText.setText(getStartedModel.getDisplayname());

    }

    @Override
    public int getItemCount() {
        return getStartedModelsList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mainLay;
        private TextView detailedText;

        public ViewHolder(View view) {
            super(view);

            mainLay = (RelativeLayout) view.findViewById(R.id.main_lay);
            detailedText = (TextView) view.findViewById(R.id.detailed_text);

        }
    }
}
