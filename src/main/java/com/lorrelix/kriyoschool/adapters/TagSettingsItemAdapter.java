/*
 * Lists tool entries with image, name and description. When fromType is 1, each row also shows a
 * lock icon based on the school's permissions and the user's permissions, both read from Shared in
 * the constructor. The entry named by issue_to_parents unlocks with either the inventory
 * management or the limited-access permission, and every other entry needs the management
 * permission. A school without the permission shows permission_denied; a school with it but a user
 * without it shows permission_locked; when both have it the icon is hidden.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.ToolModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.shardpreferences.Shared;

import java.util.ArrayList;

public class TagSettingsItemAdapter extends RecyclerView.Adapter<TagSettingsItemAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<ToolModel> toolModels;
    /**
     * Loaded only once, so permission changes show only in a newly built adapter.
     */
    private Userdata.Details currentUser;
    private int fromType;

    public TagSettingsItemAdapter(Context context, ArrayList<ToolModel> toolModels, int fromType) {
        this.context = context;
        this.toolModels = toolModels;
        this.fromType = fromType;
        currentUser = new Shared().getCurrentSchool(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_settings_items_lay, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ToolModel toolModel = toolModels.get(position);

        holder.toolImage.setImageResource(toolModel.getImage());
        holder.toolName.setText(toolModel.getName());
        holder.toolDesc.setText(toolModel.getDescription());
        // Any fromType other than 1 never shows a lock. For example, if the school and the user
        // both hold only limited access, the issue-to-parents row shows no icon while the other
        // rows show permission_denied.
        if (fromType == 1) {
            // The tool's name must exactly equal the text of the issue_to_parents string resource.
            if (toolModel.getName().equals(context.getString(R.string.issue_to_parents))) {
                if (currentUser.getSchoolPermissions().contains(context.getString(R.string.inventory_management_per))
                        || currentUser.getSchoolPermissions().contains(context.getString(R.string.inventory_limited_access_per))) {

                    if (currentUser.getPermissions().contains(context.getString(R.string.inventory_management_per))
                            || currentUser.getPermissions().contains(context.getString(R.string.inventory_limited_access_per))) {
                        // INVISIBLE rather than GONE keeps the icon's space in the row.
                        holder.imgLock.setVisibility(View.INVISIBLE);
                    } else {
                        holder.imgLock.setImageResource(R.drawable.permission_locked);
                        holder.imgLock.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.imgLock.setImageResource(R.drawable.permission_denied);
                    holder.imgLock.setVisibility(View.VISIBLE);
                }
            } else {
                if (currentUser.getSchoolPermissions().contains(context.getString(R.string.inventory_management_per))) {
                    if (currentUser.getPermissions().contains(context.getString(R.string.inventory_management_per))) {
                        holder.imgLock.setVisibility(View.INVISIBLE);
                    } else {
                        holder.imgLock.setImageResource(R.drawable.permission_locked);
                        holder.imgLock.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.imgLock.setImageResource(R.drawable.permission_denied);
                    holder.imgLock.setVisibility(View.VISIBLE);
                }
            }
        } else {
            holder.imgLock.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return toolModels.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView toolImage, imgLock;
        private TextView toolName, toolDesc;

        public MyViewHolder(View itemView) {
            super(itemView);

            toolImage = itemView.findViewById(R.id.tool_image);
            toolName = itemView.findViewById(R.id.tool_name);
            toolDesc = itemView.findViewById(R.id.setting_description);
            imgLock = itemView.findViewById(R.id.per_den);
        }
    }
}
