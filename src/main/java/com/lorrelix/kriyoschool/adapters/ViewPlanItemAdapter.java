/*
 * Binds a list of plan feature strings, one per row, as plain text. It inflates the rows with the
 * activity's layout inflater.
 */
package com.lorrelix.kriyoschool.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;

import java.util.ArrayList;

/**
 * The feature names of one plan, a tick before each, in the plan's "view features" sheet.
 */
public class ViewPlanItemAdapter extends RecyclerView.Adapter<ViewPlanItemAdapter.ViewHolder> {
    private final FragmentActivity activity;
    /**
     * Kept by reference: edits to the caller's list show only after the adapter is notified.
     */
    private final ArrayList<String> featuresList;

    public ViewPlanItemAdapter(FragmentActivity activity, ArrayList<String> featuresList) {
        this.activity = activity;
        this.featuresList = featuresList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is passed
        // only so the row's layout params are applied.
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.all_plans_display_item_lay, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Plain setText, so any markup in a feature string is shown literally. The view named
        // tx_plan_name holds the feature name.
        holder.txFeatureName.setText(featuresList.get(position));
    }

    @Override
    public int getItemCount() {
        return featuresList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txFeatureName;

        ViewHolder(View view) {
            super(view);
            // The id comes from the shared item layout and is read once per holder.
            txFeatureName = view.findViewById(R.id.tx_plan_name);
        }
    }
}
