/*
 * Shows each HomePageActsModel in favList as a fav_item_lay row with its name and icon, and wires
 * the remove icon to OnFavDeleteListener.onFavDelete. The adapter never edits favList itself.
 * Removal and reordering happen through the same list reference the owning screen holds, and rows
 * only change once the adapter is notified.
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
import com.lorrelix.kriyoschool.interfaces.OnFavDeleteListener;
import com.lorrelix.kriyoschool.models.HomePageActsModel;

import java.util.ArrayList;

/**
 * Lists the chosen favourites in the user's order (MakeFavouriteScreen drags them to reorder). The
 * remove icon hands the item back to the listener, which moves it to the other list.
 */
public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.ViewHolder> {
    private Activity context;
    private OnFavDeleteListener deleteListener;

    /**
     * Package-visible and held by reference, so the owner's reorders and removals act on this very
     * list.
     */
    ArrayList<HomePageActsModel> favList;

    public FavoritesAdapter(Activity context, ArrayList<HomePageActsModel> favList, OnFavDeleteListener deleteListener) {
        this.context = context;
        this.favList = favList;
        this.deleteListener = deleteListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fav_item_lay, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final HomePageActsModel hm = favList.get(position);
        holder.actName.setText(hm.getName());
        // getPhoto supplies a drawable resource id, not a URL or bitmap.
        holder.actIcon.setImageResource(hm.getPhoto());
        // The click captures the bound item rather than a position. After a drag that only moves
        // rows without rebinding, the click still reports the item that row shows.
        holder.removeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any null listener would fail here at tap time; the constructor does not check
                // it.
                deleteListener.onFavDelete(hm);
            }
        });
    }

    @Override
    public int getItemCount() {
        return favList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView actIcon, removeIcon;
        private TextView actName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            actIcon = itemView.findViewById(R.id.act_icon);
            actName = itemView.findViewById(R.id.act_name);
            removeIcon = itemView.findViewById(R.id.icon_fav_minus);
        }
    }
}
