/*
 * Lists feature permissions as rows, each with a display label, a description and a switch. The
 * switch is checked when the feature's raw name appears in the previes list. Labels depend on the
 * current school from Shared: for schools in the United States or Canada the two enquiry features
 * are shown as "Inquiries", and "Billing & Receipts" is always shown as "Invoices & Receipts".
 * updateSelection swaps in a new list of enabled names and rebinds every row.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.FeatureModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.shardpreferences.Shared;

import java.util.ArrayList;

public class StaffPermissionAdapter extends RecyclerView.Adapter<StaffPermissionAdapter.MyViewHolder> {
    private static final String TAG = "SettingsAdapter";
    Fragment fragment;
    private Context context;
    /**
     * Names of the enabled features; a switch is checked only when its raw featureName is in this
     * list, not its display label.
     */
    ArrayList<String> previes;
    ArrayList<String> permission=new ArrayList<>();
    Boolean status;
    private ArrayList<FeatureModel.Features> settingsNames;
    Shared sp=new Shared();
    private Userdata.Details currentUser;

    public StaffPermissionAdapter(ArrayList<FeatureModel.Features> settingsNames, ArrayList<String> previes, Fragment activity, Context context) {
        this.settingsNames = settingsNames;
        this.context = context;
        this.previes = previes;
        fragment = activity;
        // Read once here, so a school change after construction is not picked up until a new
        // adapter is created.
        this.currentUser = sp.getCurrentSchool(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_settings, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        String featureName = settingsNames.get(position).getFeatureName();

        // Only the two enquiry features get country-specific labels. The comparison uses the
        // string resources, so the match follows the app's current locale strings.
        if (featureName.equals(context.getResources().getString(R.string.EnquiresSummary)) || featureName.equals(context.getResources().getString(R.string.EnquiresNew))) {
            if (currentUser != null) {
                if (currentUser.getSchoolCountry().equals("United States") || currentUser.getSchoolCountry().equals("Canada")) {
                    if (featureName.equals(context.getResources().getString(R.string.EnquiresSummary)))
                        holder.switchName.setText("Inquiries Summary");
                    else
                        holder.switchName.setText("Inquiries - New");
                } else {
                    holder.switchName.setText(featureName);
                }
            } else {
                holder.switchName.setText(featureName);
            }
        } else {
            if (featureName.equals("Billing & Receipts"))
                holder.switchName.setText("Invoices & Receipts");
            else
                holder.switchName.setText(featureName);
        }

        holder.featDes.setText(settingsNames.get(position).getDescription());


        // Every branch sets the checked state explicitly, so a recycled switch never keeps the
        // previous row's value; an empty list leaves all switches off.
        if(previes.size()>0){
            if(previes.contains(featureName)){
                holder.settingSwitch.setChecked(true);
            }else {
                holder.settingSwitch.setChecked(false);
            }
        }else{
            holder.settingSwitch.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return settingsNames.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView switchName;
        private SwitchMaterial settingSwitch;
        private TextView featDes;

        public MyViewHolder(View view) {
            super(view);
            switchName = (TextView) view.findViewById(R.id.setting_name);
            settingSwitch = (SwitchMaterial) view.findViewById(R.id.setting_switch);
            featDes = (TextView) view.findViewById(R.id.setting_description);
        }
    }

    /**
     * Replaces the reference rather than copying it, then rebinds every row so each switch
     * reflects the new list.
     */
    public void updateSelection(ArrayList<String> previes) {
        this.previes = previes;
        notifyDataSetChanged();
    }
}
