/*
 * Renders the home-page activity tiles: each tile gets its title and icon from a
 * HomePageActsModel, plus a badge computed from the current school read once from Shared. The
 * badge shows "denied" when the school lacks a tile's permission, "locked" when the school has the
 * permission but its user-level list does not, and nothing otherwise. A typePerCheck of -1
 * replaces these checks with a subscription lookup, and a value of 1 stops after the school-level
 * check. The adapter keeps its own copy of the items, so a caller's list changes what is shown
 * only when passed through updateItems.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.HomePageActsModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.shardpreferences.Shared;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivitiesSectionsAdapter extends RecyclerView.Adapter<ActivitiesSectionsAdapter.RecyclerViewHolders>{

    private Context mcontext;
    private List<HomePageActsModel> mItemList = new ArrayList<>();
    /**
     * Loaded once in the constructor; a school switch made later is not seen by this adapter.
     */
    private Userdata.Details currentSchool;
    private Shared sp;

    public ActivitiesSectionsAdapter(Context context, List<HomePageActsModel> itemList) {
        this.mcontext = context;
        this.mItemList.clear();
        mItemList.addAll(itemList);
        sp = new Shared();
        currentSchool = sp.getCurrentSchool(mcontext);
    }

    @Override
    public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the root's layout_* attributes from the item layout
        // are not applied.
        View layoutView = LayoutInflater.from(mcontext).inflate(R.layout.activities_section1_item, null);
        RecyclerViewHolders rcv = new RecyclerViewHolders(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolders holder, int position) {

        HomePageActsModel homePageActsModel = mItemList.get(position);

        // "Enquiries" is shown as "Inquiries" when the school's country is "United States" or
        // "Canada"; every other name is shown as given.
        if(homePageActsModel.getName().equals("Enquiries")) {

            if(currentSchool.getSchoolCountry().equals("United States")||currentSchool.getSchoolCountry().equals("Canada")){
                holder.tvTitle.setText("Inquiries");
            } else {
                holder.tvTitle.setText("Enquiries");
            }

        } else{
            holder.tvTitle.setText(homePageActsModel.getName());
        }

        holder.itemImage.setImageResource(homePageActsModel.getPhoto());

        // A null or empty permissions array means the tile needs no permission, so the badge is
        // hidden (the final else).
        if(homePageActsModel.getPermissions() != null && homePageActsModel.getPermissions().length > 0){
            if(homePageActsModel.getPermissions().length == 1){
                // For typePerCheck -1 the permission lists are ignored: the badge is hidden only
                // when containsInsubscriptions finds an unexpired subscription with this name, and
                // otherwise shows "denied".
                if(homePageActsModel.getTypePerCheck() == -1){
                        if(containsInsubscriptions(homePageActsModel.getPermissions()[0])){
                            holder.perImage.setVisibility(View.GONE);
                        } else {
                            holder.perImage.setImageResource(R.drawable.permission_denied);
                            holder.perImage.setVisibility(View.VISIBLE);
                        }
                } else {
                        // Any other type first requires the school-level permission; if it is
                        // missing, the tile is denied.
                        if (!currentSchool.getSchoolPermissions().contains(homePageActsModel.getPermissions()[0])){
                            holder.perImage.setImageResource(R.drawable.permission_denied);
                            holder.perImage.setVisibility(View.VISIBLE);
                        } else {
                            
                                // Type 1 needs only the school-level permission, so passing it
                                // hides the badge.
                                if(homePageActsModel.getTypePerCheck() == 1){
                                    holder.perImage.setVisibility(View.GONE);
                                } else {
                                    // For remaining types the user-level list decides: missing
                                    // there gives the "locked" icon instead of "denied".
                                    if (!currentSchool.getPermissions().contains(homePageActsModel.getPermissions()[0])){
                                        holder.perImage.setImageResource(R.drawable.permission_locked);
                                        holder.perImage.setVisibility(View.VISIBLE);
                                    } else {
                                        holder.perImage.setVisibility(View.GONE);
                                    }
                                }
                        }
                }
            } else {
                // With two or more permissions, only the first two are checked and either one is
                // enough. For example, with {A, B} and a school holding only B, the tile passes
                // this check.
                if (!currentSchool.getSchoolPermissions().contains(homePageActsModel.getPermissions()[0])&&!currentSchool.getSchoolPermissions().contains(homePageActsModel.getPermissions()[1])){
                    holder.perImage.setImageResource(R.drawable.permission_denied);
                    holder.perImage.setVisibility(View.VISIBLE);
                } else {
                   
                        // Every value other than 1 reaches the user-level check here, including
                        // -1, which is not treated specially for multi-permission tiles.
                        if(homePageActsModel.getTypePerCheck() == 1){
                            holder.perImage.setVisibility(View.GONE);
                        } else {
                            // "Locked" appears only when the user holds neither of the first two
                            // permissions.
                            if (!currentSchool.getPermissions().contains(homePageActsModel.getPermissions()[0])&&!currentSchool.getPermissions().contains(homePageActsModel.getPermissions()[1])){
                                holder.perImage.setImageResource(R.drawable.permission_locked);
                                holder.perImage.setVisibility(View.VISIBLE);
                            } else {
                                holder.perImage.setVisibility(View.GONE);
                            }
                        }
                }
            }
        } else {
            holder.perImage.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    /**
     * Holds the title, icon and badge views of activities_section1_item.
     */
    class RecyclerViewHolders extends RecyclerView.ViewHolder {

        protected AppCompatTextView tvTitle ;
        protected ImageView itemImage;
        protected ImageView perImage;

        public RecyclerViewHolders(View itemView) {
            super(itemView);
            tvTitle = (AppCompatTextView) itemView.findViewById(R.id.activity_name);
            itemImage = (ImageView) itemView.findViewById(R.id.activity_image);
            perImage = (ImageView) itemView.findViewById(R.id.per_den);
        }
    }

    /**
     * Returns true only when a subscription named type exists and the school's expiry, read as
     * epoch milliseconds, is later than now. The expiry is one value for the whole school, not per
     * subscription. For example, an expiry of "1000" is earlier than any current time, so the
     * result is false. A missing or empty expiry gives false, and the first name match decides the
     * result.
     */
    private boolean containsInsubscriptions(String type){
        if(currentSchool.getSubscriptions() != null && currentSchool.getSubscriptions().size() > 0){
            for(int i = 0; i < currentSchool.getSubscriptions().size(); i++){
                if(currentSchool.getSubscriptions().get(i).getName().equals(type)){
                    long currentTime = new Date().getTime();
                    if(currentSchool.getExpiryDate() != null && !currentSchool.getExpiryDate().isEmpty()){
                        return Long.parseLong(currentSchool.getExpiryDate()) > currentTime;
                    }
                    else{
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Copies the elements into the adapter's own list, so the caller may reuse or clear its list
     * after this call.
     */
    public void updateItems(ArrayList<HomePageActsModel> elements){
        mItemList.clear();
        mItemList.addAll(elements);
        notifyDataSetChanged();
    }
}
