/*
 * Lists claim cards, each showing a coin count and a school string split into a name and an
 * address. The school string is split on commas. The first piece becomes the name, and the
 * remaining pieces are joined back with commas to form the address. The claim card colour array is
 * loaded from resources once in the constructor.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.ClaimItemModel;

import java.util.ArrayList;

public class ReferAndEarnAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<ClaimItemModel> claimItemsList;
    private Activity context;
    private int[] colorsList;

    public ReferAndEarnAdapter(Activity context, ArrayList<ClaimItemModel> referAndEarnList) {
        this.context = context;
        this.claimItemsList = referAndEarnList;
        // Reads claim_card_colors once per adapter rather than on every bind.
        colorsList = context.getResources().getIntArray(R.array.claim_card_colors);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the row's layout params apply while
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.claim_coins_item_lay,
                parent, false);
        return new RewardsInfoHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder hol, int position) {
        // The cast holds because onCreateViewHolder only ever creates RewardsInfoHolder.
        RewardsInfoHolder holder = (RewardsInfoHolder) hol;
        ClaimItemModel item = claimItemsList.get(position);

        holder.coinsVal.setText(String.valueOf(item.getClaim()));
        // getSchool() must not be null. For example, "Hill School, Road 1, Town" gives the name
        // "Hill School" and the address " Road 1, Town", which is trimmed to "Road 1, Town".
        String[] txt = item.getSchool().split(",");
        holder.schoolName.setText(txt[0]);
        if (txt.length > 1) {
            String schoolAddress = txt[1];
            if (txt.length > 2) {
                for (int i=2; i<txt.length; i++) {
                    schoolAddress = schoolAddress + ","+txt[i];
                }
            }
            holder.address.setText(schoolAddress.trim());
            holder.address.setVisibility(View.VISIBLE);
        } else
            holder.address.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return claimItemsList.size();
    }

    public class RewardsInfoHolder extends RecyclerView.ViewHolder {
        private TextView coinsVal, schoolName, address;
        private CardView cardView;

        public RewardsInfoHolder(View view) {
            super(view);
            coinsVal = (TextView) view.findViewById(R.id.coins_val);
            schoolName = (TextView) view.findViewById(R.id.school_name);
            address = (TextView) view.findViewById(R.id.address);
            cardView = (CardView) view.findViewById(R.id.cardView);
        }
    }

}
