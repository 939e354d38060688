/*
 * Binds gallery options, each with an icon, a name and a permission badge, and reports taps by
 * position through OnItemClickListener. The list's element type is left open, and only
 * HomePageActsModel elements are bound. Other elements keep whatever the recycled holder last
 * showed and get no new click listener. The badge checks each option's required permissions
 * against the current school's feature and user permission sets, which are read once from Shared
 * in the constructor.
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
import com.lorrelix.kriyoschool.interfaces.OnItemClickListener;
import com.lorrelix.kriyoschool.models.HomePageActsModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.shardpreferences.Shared;

import java.util.ArrayList;

public class SelectGalleryOptionsAdapter extends RecyclerView.Adapter<SelectGalleryOptionsAdapter.ViewHolder> {

    private Context context;
    private ArrayList<?> list;
    private Shared sp;
    /**
     * Value from getCurrentSchool, read once. It must be non-null whenever an option lists
     * permissions.
     */
    private Userdata.Details currentuser;
    private OnItemClickListener onItemClickListener;


    public SelectGalleryOptionsAdapter(Context context, ArrayList<?> list, OnItemClickListener onItemClickListener) {
        this.list = new ArrayList<>();
        this.context = context;
        this.list = list;
        this.onItemClickListener = onItemClickListener;
        sp = new Shared();
        currentuser = sp.getCurrentSchool(context);
    }

    @NonNull
    @Override
    public SelectGalleryOptionsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_options_item_lay, parent, false);
        return new SelectGalleryOptionsAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectGalleryOptionsAdapter.ViewHolder holder, final int position) {
        Object obj = list.get(position);

        if (obj instanceof HomePageActsModel) {
            HomePageActsModel item = (HomePageActsModel) obj;
            holder.optionName.setText(item.getName());
            holder.optionIcon.setImageResource(item.getPhoto());

            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one captured at bind time, so if the list changes
                    // without a rebind the reported index can be stale.
                    onItemClickListener.onItemClick(position);
                }
            });

            // denied: the school lacks the feature; locked: the user lacks the permission
            if (item.getPermissions() == null || item.getPermissions().length <= 0) {
                // INVISIBLE rather than GONE keeps the badge's space, so rows stay aligned whether
                // or not a badge shows.
                holder.perIcon.setVisibility(View.INVISIBLE);
            } else if (item.getPermissions().length == 1) {
                // The school check runs before the user check, so a feature the school lacks shows
                // denied even when the user holds the permission.
                if (!currentuser.getSchoolPermissions().contains(item.getPermissions()[0])) {
                    holder.perIcon.setImageResource(R.drawable.permission_denied);
                    holder.perIcon.setVisibility(View.VISIBLE);
                } else if (!currentuser.getPermissions().contains(item.getPermissions()[0])) {
                    holder.perIcon.setImageResource(R.drawable.permission_locked);
                    holder.perIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.perIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                // Only the first two permissions are read, and holding either passes. For example,
                // with {A, B}, a school holding A passes the first check, and a user holding
                // neither A nor B shows locked.
                if (!currentuser.getSchoolPermissions().contains(item.getPermissions()[0]) && !currentuser.getSchoolPermissions().contains(item.getPermissions()[1])) {
                    holder.perIcon.setImageResource(R.drawable.permission_denied);
                    holder.perIcon.setVisibility(View.VISIBLE);
                } else if (!currentuser.getPermissions().contains(item.getPermissions()[0]) && !currentuser.getPermissions().contains(item.getPermissions()[1])) {
                    holder.perIcon.setImageResource(R.drawable.permission_locked);
                    holder.perIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.perIcon.setVisibility(View.INVISIBLE);
                }
            }

        }
    }

    @Override
    public int getItemCount() {
        // list must be non-null.
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView optionName;
        private ImageView optionIcon;
        private ImageView perIcon;
        private View view;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            optionIcon = itemView.findViewById(R.id.option_icon);
            optionName = itemView.findViewById(R.id.option_name);
            perIcon = itemView.findViewById(R.id.per_icon);
            view = itemView;
        }
    }

}
