/*
 * Lists admin tools as rows with an icon and a name, and overlays a badge on some rows based on
 * the current school's permissions. The school details are read once from Shared when the adapter
 * is built. Binding sets the icon and name, then picks a permission key by row position and checks
 * it in two steps. If the school-level set lacks the key, the row shows permission_denied; if the
 * school-level set has it but getPermissions lacks it, the row shows permission_locked; if both
 * have it, the badge is hidden.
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
import com.lorrelix.kriyoschool.models.ToolModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.shardpreferences.Shared;

import java.util.ArrayList;

public class ToolsAdapter extends RecyclerView.Adapter<ToolsAdapter.MyViewHolder> {
    private static final String TAG = "Tools Adapter";

    private Context context;
    private ArrayList<ToolModel> toolModels;
    private Shared sp = new Shared();
    /**
     * The snapshot taken in the constructor is never refreshed, so a permission change after the
     * adapter is built is not shown until a new adapter is created.
     */
    private Userdata.Details currentSchool;

    public ToolsAdapter(Context context, ArrayList<ToolModel> toolModels) {
        this.context = context;
        this.toolModels = toolModels;
        // Needs a current school whose permission collections are non-null, because binding
        // dereferences them without checks.
        currentSchool = sp.getCurrentSchool(context);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.admin_tools_new_item_lay, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // getImage supplies a drawable resource id, so it must be a valid resource.
        ToolModel tool = toolModels.get(position);
        holder.toolImage.setImageResource(tool.getImage());
        holder.toolName.setText(tool.getName());

        // Lock icon per tool position: denied if the school lacks the permission, locked if the user lacks it
        holder.perDen.setVisibility(View.VISIBLE);
        // The permission key is chosen by position, not read from the ToolModel, so the order of
        // toolModels must match these cases. Moving a tool in the list makes its row check the
        // permission written for its new index.
        switch (position) {

            case 0:
                // The school-level set is checked first, so a school that lacks a key always shows
                // permission_denied, whatever the user-level set holds.
                if (!currentSchool.getSchoolPermissions().contains(context.getResources().getString(R.string.PackageDetails))) {
                    // Recycled holders keep earlier visibility, so the badge is reset to
                    // VISIBLE before the switch and a row hidden earlier still shows its
                    // badge when the view is reused for a denied row.
                    holder.perDen.setImageResource(R.drawable.permission_denied);
                } else {
                    if (!currentSchool.getPermissions().contains(context.getResources().getString(R.string.PackageDetails)))
                        holder.perDen.setImageResource(R.drawable.permission_locked);
                    else
                        holder.perDen.setVisibility(View.GONE);
                }

                break;
            case 1:
                if (!currentSchool.getSchoolPermissions().contains(context.getResources().getString(R.string.FeeTemplates))) {
                    holder.perDen.setImageResource(R.drawable.permission_denied);
                } else {
                    // Worked case at position 1: the school set holds the FeeTemplates key but
                    // getPermissions does not, so the badge switches to permission_locked. With
                    // the key in both sets, the badge is hidden.
                    if (!currentSchool.getPermissions().contains(context.getResources().getString(R.string.FeeTemplates)))
                        holder.perDen.setImageResource(R.drawable.permission_locked);
                    else
                        holder.perDen.setVisibility(View.GONE);
                }

                break;
            case 2:
                if (!currentSchool.getSchoolPermissions().contains(context.getResources().getString(R.string.TagSettings))) {
                    holder.perDen.setImageResource(R.drawable.permission_denied);
                } else {
                    if (!currentSchool.getPermissions().contains(context.getResources().getString(R.string.TagSettings)))
                        holder.perDen.setImageResource(R.drawable.permission_locked);
                    else
                        holder.perDen.setVisibility(View.GONE);
                }

                break;
            case 3:
                if (!currentSchool.getSchoolPermissions().contains(context.getResources().getString(R.string.TagSettings))) {
                    holder.perDen.setImageResource(R.drawable.permission_denied);
                } else {
                    if (!currentSchool.getPermissions().contains(context.getResources().getString(R.string.TagSettings)))
                        holder.perDen.setImageResource(R.drawable.permission_locked);
                    else
                        holder.perDen.setVisibility(View.GONE);
                }

                break;
            case 4:
                // Position 4 checks the TransportTracking key with the same denied, locked, or
                // hidden outcome as the other cases.
                if (!currentSchool.getSchoolPermissions().contains(context.getResources().getString(R.string.TransportTracking))) {
                    holder.perDen.setImageResource(R.drawable.permission_denied);
                } else {
                    if (!currentSchool.getPermissions().contains(context.getResources().getString(R.string.TransportTracking)))
                        holder.perDen.setImageResource(R.drawable.permission_locked);
                    else
                        holder.perDen.setVisibility(View.GONE);
                }

                break;
            case 5:
                // Position 5 checks the sms key.
                if (!currentSchool.getSchoolPermissions().contains(context.getResources().getString(R.string.sms))) {
                    holder.perDen.setImageResource(R.drawable.permission_denied);
                } else {
                    if (!currentSchool.getPermissions().contains(context.getResources().getString(R.string.sms)))
                        holder.perDen.setImageResource(R.drawable.permission_locked);
                    else
                        holder.perDen.setVisibility(View.GONE);
                }

                break;
            case 6:
                // Position 6 checks the QRSettings key.
                if (!currentSchool.getSchoolPermissions().contains(context.getResources().getString(R.string.QRSettings))) {
                    holder.perDen.setImageResource(R.drawable.permission_denied);
                } else {
                    if (!currentSchool.getPermissions().contains(context.getResources().getString(R.string.QRSettings)))
                        holder.perDen.setImageResource(R.drawable.permission_locked);
                    else
                        holder.perDen.setVisibility(View.GONE);
                }

                break;
            case 7:
                // Position 7 checks the ChildrenProfiles key.
                if (!currentSchool.getSchoolPermissions().contains(context.getResources().getString(R.string.ChildrenProfiles))) {
                    holder.perDen.setImageResource(R.drawable.permission_denied);
                } else {
                    if (!currentSchool.getPermissions().contains(context.getResources().getString(R.string.ChildrenProfiles)))
                        holder.perDen.setImageResource(R.drawable.permission_locked);
                    else
                        holder.perDen.setVisibility(View.GONE);
                }

                break;
            case 8:
                // Positions 8 and 9 both check the ParentAccessStatus key, so those two rows
                // always show the same badge.
                if (!currentSchool.getSchoolPermissions().contains(context.getResources().getString(R.string.ParentAccessStatus))) {
                    holder.perDen.setImageResource(R.drawable.permission_denied);
                } else {
                    if (!currentSchool.getPermissions().contains(context.getResources().getString(R.string.ParentAccessStatus)))
                        holder.perDen.setImageResource(R.drawable.permission_locked);
                    else
                        holder.perDen.setVisibility(View.GONE);
                }

                break;
            case 9:
                if (!currentSchool.getSchoolPermissions().contains(context.getResources().getString(R.string.ParentAccessStatus))) {
                    holder.perDen.setImageResource(R.drawable.permission_denied);
                } else {
                    if (!currentSchool.getPermissions().contains(context.getResources().getString(R.string.ParentAccessStatus)))
                        holder.perDen.setImageResource(R.drawable.permission_locked);
                    else
                        holder.perDen.setVisibility(View.GONE);
                }
                break;
            case 10:
                // Position 10 checks the cctv_view key, the last position that has a permission
                // check.
                if (!currentSchool.getSchoolPermissions().contains(context.getResources().getString(R.string.cctv_view))) {
                    holder.perDen.setImageResource(R.drawable.permission_denied);
                } else {
                    if (!currentSchool.getPermissions().contains(context.getResources().getString(R.string.cctv_view)))
                        holder.perDen.setImageResource(R.drawable.permission_locked);
                    else
                        holder.perDen.setVisibility(View.GONE);
                }

                break;
            // Rows at index 11 and above have no permission check and never show a badge.
            default:
                holder.perDen.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    public int getItemCount() {
        // The row count comes only from toolModels; the switch does not limit how many rows
        // appear.
        return toolModels.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView toolImage;
        private TextView toolName;
        /**
         * This is the badge view. Its visibility is set again on every bind because recycled rows
         * keep the state of the row they last showed.
         */
        private ImageView perDen;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            toolImage = itemView.findViewById(R.id.tool_image);
            toolName = itemView.findViewById(R.id.tool_name);
            perDen = itemView.findViewById(R.id.per_den);
        }
    }

}
