/*
 * Lists subscription packages as cards showing the name and price, plus the GST share for INR
 * schools, and highlights the card that matches the selected package. Taps go back to the host
 * through ClickedItemListener: the info icon asks for the feature list by position, and a tap
 * elsewhere on the card passes the package to pay for. The current school is read once from shared
 * preferences in the constructor, so its currency decides pricing for the adapter's whole
 * lifetime.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.PakageModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.shardpreferences.Shared;

import java.util.ArrayList;

public class PkgDisplayAdapter extends RecyclerView.Adapter<PkgDisplayAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<PakageModel> packagesList;
    private ClickedItemListener listener;
    /**
     * The package whose card is highlighted. Null leaves every card in the plain style, and a
     * match is decided by _id, not by object reference.
     */
    private PakageModel selPkgModel;
    private Shared sp;
    private Userdata.Details currentUser;

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView pkgName;
        private TextView pkgExp, gst;
        private ImageView info;
        private CardView card;

        public MyViewHolder(View view) {
            super(view);

            pkgName = view.findViewById(R.id.pkg_name);
            pkgExp = view.findViewById(R.id.pkg_exp);
            info = view.findViewById(R.id.info_image);
            card = view.findViewById(R.id.card);
            gst = view.findViewById(R.id.gst);

            // The whole item and the info icon share this holder as their listener, and onClick
            // tells them apart by view id.
            view.setOnClickListener(this);
            info.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // A tap on the info icon sends only the position. A tap anywhere else looks up the
            // package at the holder's current adapter position and sends that.
            if (view.getId() == info.getId())//for features
            {
                listener.displayFeatures(getAdapterPosition());
            } else//for gotopay
            {
                listener.gotoPay(packagesList.get(getAdapterPosition()));
            }
        }
    }

    //clicked item listener
    public interface ClickedItemListener {

        public void displayFeatures(int pos);
        public void gotoPay(PakageModel selPkgId);
    }

    public PkgDisplayAdapter(Context context, ArrayList<PakageModel> packagesList, ClickedItemListener listener,
                             PakageModel selPkgId) {
        this.context = context;
        this.packagesList = packagesList;
        this.listener = listener;
        this.selPkgModel = selPkgId;

        // The school is fetched once here. A currency change after construction is not seen until
        // a new adapter is built.
        sp = new Shared();
        currentUser = sp.getCurrentSchool(context);
    }

    @Override
    public PkgDisplayAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pkg_item, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PkgDisplayAdapter.MyViewHolder holder, int position) {

        PakageModel pakageModel = packagesList.get(position);
        holder.pkgName.setText("Upgrade to: " + pakageModel.getPackage_());

        // INR prices are stored with 18% GST included. The net price is the total divided by 1.18
        // and truncated to whole rupees, and the GST is the remainder: "1000" gives 847 net and
        // 153 GST. The price string must parse as a long.
        if (currentUser.getCurrency().equals("INR")) {
            // Indian price includes 18% GST
            long priceGST = (long) (Long.parseLong(pakageModel.getIndianPrice()) / 1.18);
            holder.pkgExp.setText("Price : " + context.getResources().getString(R.string.Rs) + " " + priceGST
                    + " per Slot per Year");

            long gstVal = Long.parseLong(pakageModel.getIndianPrice()) - priceGST;
            holder.gst.setText("GST  : " + context.getResources().getString(R.string.Rs) + " " + gstVal
                    + " (18%)");

            holder.gst.setVisibility(View.VISIBLE);
        } else {
            // Any other currency shows otherPrice unchanged after a dollar sign and hides the GST
            // line.
            holder.pkgExp.setText("Price : $ " + pakageModel.getOtherPrice()
                    + " per Slot per Year");
            holder.gst.setVisibility(View.GONE);
        }

        // The selected card gets the select border and white text and icon. Every other card is
        // set back to the grey-stroke background and primary colour, because a reused holder may
        // have been the highlighted one.
        if (selPkgModel != null) {

            if (pakageModel.get_id().equals(selPkgModel.get_id())) {

                holder.card.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.card_select_border));
                holder.pkgName.setTextColor(Color.WHITE);
                holder.pkgExp.setTextColor(Color.WHITE);
                holder.gst.setTextColor(Color.WHITE);
                holder.info.setColorFilter(ContextCompat.getColor(context, R.color.white));// White Tint
            } else {
                holder.card.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_white_rectangle_corner_gray_stroke_r20));
                holder.pkgName.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                holder.pkgExp.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                holder.gst.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                holder.info.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary));
            }

        } else {
            holder.card.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_white_rectangle_corner_gray_stroke_r20));
            holder.pkgName.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            holder.pkgExp.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            holder.gst.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            holder.info.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary));
        }


    }

    @Override
    public int getItemCount() {
        return packagesList.size();
    }

    /**
     * Replaces the highlighted package and redraws all cards, so the previously highlighted card
     * goes back to the plain style.
     */
    public void setSelModel(PakageModel selModel)
    {
        this.selPkgModel = selModel;
        notifyDataSetChanged();
    }
}
