/*
 * Lists home-page activities with a name, an icon and an add button that hands the row's model to
 * OnFavAddListener.onFavAdd. The current school is read once from Shared in the constructor and
 * drives both the wording of the enquiries entry and a permission badge on each row. The badge
 * shows a denied icon when the school's permission or active subscription is missing. It shows a
 * locked icon when the permission is in getSchoolPermissions but not in getPermissions.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.interfaces.OnFavAddListener;
import com.lorrelix.kriyoschool.models.HomePageActsModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.shardpreferences.Shared;

import java.util.ArrayList;
import java.util.Date;

public class FavActsAdapter extends RecyclerView.Adapter<FavActsAdapter.ViewHolder> {
    private Activity context;
    private OnFavAddListener addListener;
    private Shared sp;
    private Userdata.Details currentSchool;


    /**
     * Package-private and holding the caller's list without copying.
     */
    ArrayList<HomePageActsModel> unFavList;

    public FavActsAdapter(Activity context, ArrayList<HomePageActsModel> unFavList, OnFavAddListener addListener) {
        this.context = context;
        this.unFavList = unFavList;
        this.addListener = addListener;
        sp = new Shared();
        currentSchool = sp.getCurrentSchool(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fav_act_item_lay, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        final HomePageActsModel hm = unFavList.get(position);

        // Only the "Enquiries" entry is renamed, to "Inquiries", and only for a school country of
        // exactly "United States" or "Canada".
        if(hm.getName().equals("Enquiries")) {
            if (currentSchool.getSchoolCountry().equals("United States") || currentSchool.getSchoolCountry().equals("Canada")) {
                holder.actName.setText("Inquiries");
            } else {
                holder.actName.setText("Enquiries");
            }
        } else {
            holder.actName.setText(hm.getName());

        }
        holder.actIcon.setImageResource(hm.getPhoto());


        // Hides the separator under the last row only.
        if (position == unFavList.size() - 1) {
            holder.sepearator.setVisibility(View.GONE);
        } else {
            holder.sepearator.setVisibility(View.VISIBLE);
        }

        // With getTypePerCheck of -1, only active subscriptions are checked. Otherwise a
        // permission missing from getSchoolPermissions gives the denied icon, type 1 stops there,
        // and any other type shows the locked icon when getPermissions lacks it.
        if (hm.getPermissions() != null && hm.getPermissions().length > 0) {

            // Example: permission "X" with type 0, present in getSchoolPermissions but absent from
            // getPermissions, shows the locked icon.
            if (hm.getPermissions().length == 1) {
                if (hm.getTypePerCheck() == -1) {
                    if (!containsInsubscriptions(hm.getPermissions()[0])) {
                        holder.perIcon.setImageResource(R.drawable.permission_denied);
                        holder.perIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.perIcon.setVisibility(View.GONE);
                    }
                } else {
                    if (!currentSchool.getSchoolPermissions().contains(hm.getPermissions()[0])) {
                        holder.perIcon.setImageResource(R.drawable.permission_denied);
                        holder.perIcon.setVisibility(View.VISIBLE);
                    } else if (hm.getTypePerCheck() == 1) {
                        holder.perIcon.setVisibility(View.GONE);
                    } else if (!currentSchool.getPermissions().contains(hm.getPermissions()[0])) {
                        holder.perIcon.setImageResource(R.drawable.permission_locked);
                        holder.perIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.perIcon.setVisibility(View.GONE);
                    }
                }
            } else {
                // With two or more permissions only the first two are checked, and a match in
                // either one is enough to pass each test.
                if (!currentSchool.getSchoolPermissions().contains(hm.getPermissions()[0]) && !currentSchool.getSchoolPermissions().contains(hm.getPermissions()[1])) {
                    holder.perIcon.setImageResource(R.drawable.permission_denied);
                    holder.perIcon.setVisibility(View.VISIBLE);
                } else if (hm.getTypePerCheck() == 1) {
                    holder.perIcon.setVisibility(View.GONE);
                } else if (!currentSchool.getPermissions().contains(hm.getPermissions()[0]) && !currentSchool.getPermissions().contains(hm.getPermissions()[1])) {
                    holder.perIcon.setImageResource(R.drawable.permission_locked);
                    holder.perIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.perIcon.setVisibility(View.GONE);
                }
            }
        } else {
            holder.perIcon.setVisibility(View.GONE);
        }

        // Captures this row's model, so a tap adds the item shown at bind time.
        holder.addIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position != RecyclerView.NO_POSITION) {
                    addListener.onFavAdd(hm);
                }
            }
        });


    }


    @Override
    public int getItemCount() {
        return unFavList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView actIcon;
        private TextView actName;
        private ImageView addIcon, perIcon;
        private View sepearator;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            actIcon = itemView.findViewById(R.id.act_icon);
            actName = itemView.findViewById(R.id.act_name);
            addIcon = itemView.findViewById(R.id.icon_fav_plus);
            sepearator = itemView.findViewById(R.id.sep_line);
            perIcon = itemView.findViewById(R.id.per_den);
        }
    }

    /**
     * True only when a subscription named exactly perName exists and the school's expiry, parsed
     * as epoch milliseconds, is later than now. The first name match decides the result, and null
     * or empty subscriptions or expiry give false. An expiry one hour ahead returns true; an
     * expiry equal to now returns false.
     */
    private boolean containsInsubscriptions(String perName) {
        if (currentSchool.getSubscriptions() != null && currentSchool.getSubscriptions().size() > 0) {
            for (int i = 0; i < currentSchool.getSubscriptions().size(); i++) {
                if (currentSchool.getSubscriptions().get(i).getName().equals(perName)) {
                    //check expiry
                    Date date = new Date();

                    long millis = date.getTime();

                    if (currentSchool.getExpiryDate() != null && !currentSchool.getExpiryDate().isEmpty() && Long.parseLong(currentSchool.getExpiryDate()) > millis) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }

        return false;
    }
}
